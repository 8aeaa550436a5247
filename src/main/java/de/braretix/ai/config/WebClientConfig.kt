/*
 * Applies the SSL bundle named "just" to each WebClient.Builder that Spring Boot customizes, so
 * WebClient calls use that bundle's SSL settings.
 */
package de.braretix.ai.config

import org.springframework.boot.webclient.WebClientCustomizer
import org.springframework.boot.webclient.autoconfigure.WebClientSsl
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class WebClientConfig {

    @Bean
    fun webClientCustomizer(ssl: WebClientSsl) = WebClientCustomizer {
        it.apply(ssl.fromBundle("just"))
    }

}
