/*
 * Resolves an AuthContext controller argument from the reactive security context, using the JWT
 * subject as the profile ID and the tenantId custom claim as the tenant. Every failure ends as an
 * UnauthorizedException error signal. A missing context or authentication asks the caller to log
 * in, while a foreign authentication type or an unparsable ID is logged and gets a generic
 * message.
 */
package de.braretix.ai.config.security

import de.braretix.ai.exception.UnauthorizedException
import de.braretix.ai.model.AuthContext
import de.braretix.ai.model.ProfileId
import de.braretix.ai.model.TenantId
import de.braretix.jwtfilter.JwtAuthenticationToken
import org.slf4j.LoggerFactory
import org.springframework.core.MethodParameter
import org.springframework.security.core.context.ReactiveSecurityContextHolder
import org.springframework.web.reactive.BindingContext
import org.springframework.web.reactive.result.method.HandlerMethodArgumentResolver
import org.springframework.web.server.ServerWebExchange
import reactor.core.publisher.Mono

class AuthContextResolver : HandlerMethodArgumentResolver {

    companion object {
        private val LOG = LoggerFactory.getLogger(AuthContextResolver::class.java)
    }

    override fun supportsParameter(parameter: MethodParameter): Boolean {
        // The classes must match exactly, so only parameters declared as AuthContext itself are
        // resolved here.
        return parameter.parameterType == AuthContext::class.java
    }

    override fun resolveArgument(
        parameter: MethodParameter,
        bindingContext: BindingContext,
        exchange: ServerWebExchange,
    ): Mono<Any> {
        return ReactiveSecurityContextHolder.getContext()
            .switchIfEmpty(Mono.error(UnauthorizedException("You must be logged in.")))
            .flatMap { ctx ->
                val auth = ctx.authentication
                if (auth is JwtAuthenticationToken) {
                    // profileId runs before tenantId, and any exception thrown by either inside
                    // flatMap becomes an error signal of the returned Mono.
                    Mono.just(AuthContext(profileId(auth), tenantId(auth)))
                } else if (auth == null) {
                    Mono.error(UnauthorizedException("You must be logged in."))
                } else {
                    LOG.warn("Unknown authentication: ${auth.javaClass.name}")
                    Mono.error(UnauthorizedException("An error occurred authorizing your request."))
                }
            }
    }

    private fun profileId(authentication: JwtAuthenticationToken): ProfileId {
        val profileId = authentication
            .subject

        return try {
            ProfileId(profileId)
        } catch (_: IllegalStateException) {
            LOG.warn("We received an unparsable profile ID: '$profileId'")
            // Only an IllegalStateException from the ProfileId constructor is mapped here; the raw
            // subject is logged and the client gets the generic message.
            throw UnauthorizedException("An error occurred authorizing your request.")
        }
    }

    private fun tenantId(authentication: JwtAuthenticationToken): TenantId {
        val tenantId = authentication
            .customJwtClaims["tenantId"] ?: throw UnauthorizedException("You must be logged in a valid tenant")

        return try {
            TenantId(tenantId.toString())
        } catch (_: IllegalStateException) {
            LOG.warn("We received an unparsable tenant ID: '$tenantId'")
            throw UnauthorizedException("An error occurred authorizing your request.")
        }
    }
}
