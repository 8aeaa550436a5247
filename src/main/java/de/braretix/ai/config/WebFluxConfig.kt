/*
 * Registers AuthContextResolver with WebFlux, so a controller method can declare an AuthContext
 * parameter and receive the caller's profile and tenant from the authenticated JWT.
 */
package de.braretix.ai.config

import de.braretix.ai.config.security.AuthContextResolver
import org.springframework.context.annotation.Configuration
import org.springframework.web.reactive.config.WebFluxConfigurer
import org.springframework.web.reactive.result.method.annotation.ArgumentResolverConfigurer

@Configuration
class WebFluxConfig : WebFluxConfigurer {

    override fun configureArgumentResolvers(configurer: ArgumentResolverConfigurer) {
        configurer.addCustomResolver(AuthContextResolver())
    }

}
