/*
 * Starts the Spring Boot application and excludes the default user-details auto-configuration, so
 * Boot creates no generated in-memory user.
 */
package de.braretix.ai

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication
import org.springframework.boot.security.autoconfigure.UserDetailsServiceAutoConfiguration

@SpringBootApplication(exclude = [UserDetailsServiceAutoConfiguration::class])
class AiApplication

fun main(args: Array<String>) {
    runApplication<AiApplication>(*args)
}
