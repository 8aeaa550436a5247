// Sign-in stand-in: prints a token for a profile ID and a tenant ID, valid for one hour, made by the
// service's own JwtGenerator with the key pair in the environment (stubs/local-keys.env).
package de.braretix.signin

import de.braretix.ai.config.security.JwtConfiguration
import org.springframework.core.env.StandardEnvironment
import java.time.Duration

fun main(args: Array<String>) {
    val (profileId, tenantId) = args
    val generator = JwtConfiguration(StandardEnvironment()).jwtGenerator()
    println(generator.generate(profileId, mapOf("tenantId" to tenantId), Duration.ofHours(1)))
}
