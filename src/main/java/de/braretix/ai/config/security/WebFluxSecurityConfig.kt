/*
 * Builds the WebFlux security chain. A JWT filter at the authentication position authenticates
 * requests, paths under /internal/ skip that filter and are open to everyone, and all other paths
 * need an authenticated caller.
 */
package de.braretix.ai.config.security

import de.braretix.jwtfilter.ReactiveJwtAuthenticationProcessingFilter
import de.braretix.jwtfilter.verifier.JwtVerifier
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.security.config.Customizer.withDefaults
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity
import org.springframework.security.config.web.server.SecurityWebFiltersOrder
import org.springframework.security.config.web.server.ServerHttpSecurity
import org.springframework.security.web.server.SecurityWebFilterChain
import org.springframework.security.web.server.header.XFrameOptionsServerHttpHeadersWriter
import org.springframework.security.web.server.util.matcher.PathPatternParserServerWebExchangeMatcher

@Configuration
@EnableWebFluxSecurity
class WebFluxSecurityConfig(
    private val jwtVerifier: JwtVerifier,
) {

    // Paths skipped by the JWT filter and open to all
    private val internalApi = "/internal/**"

    @Bean
    fun springSecurityFilterChain(http: ServerHttpSecurity): SecurityWebFilterChain {
        val jwtFilter = ReactiveJwtAuthenticationProcessingFilter(jwtVerifier)
        // The filter skips paths matching internalApi, so internal calls face no JWT check at this
        // stage.
        jwtFilter.applyIgnoreFilterMatcher(PathPatternParserServerWebExchangeMatcher(internalApi))

        return http
            .exceptionHandling(withDefaults())
            .csrf { it.disable() }
            .headers { headers ->
                headers.frameOptions { options ->
                    options.mode(XFrameOptionsServerHttpHeadersWriter.Mode.DENY)
                }
            }
            .anonymous(withDefaults())
            .authorizeExchange {
                it.pathMatchers(internalApi).permitAll()
                // Matchers are checked in order, so internalApi must stay before anyExchange.
                it.anyExchange().authenticated()
            }
            .addFilterAt(jwtFilter, SecurityWebFiltersOrder.AUTHENTICATION)
            .build()
    }

}
