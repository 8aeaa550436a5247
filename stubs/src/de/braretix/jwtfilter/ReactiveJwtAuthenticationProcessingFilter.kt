// Stand-in for the maker's JWT filter library, which cannot be had: the members this service calls.
package de.braretix.jwtfilter

import de.braretix.jwtfilter.verifier.JwtVerifier
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus
import org.springframework.security.core.context.ReactiveSecurityContextHolder
import org.springframework.security.web.server.util.matcher.ServerWebExchangeMatcher
import org.springframework.web.server.ServerWebExchange
import org.springframework.web.server.WebFilter
import org.springframework.web.server.WebFilterChain
import reactor.core.publisher.Mono

/**
 * Puts the authentication of a valid bearer token into the security context; a request without
 * one passes on, one whose token fails is answered 401, one the ignore matcher matches passes
 * untouched.
 */
class ReactiveJwtAuthenticationProcessingFilter(private val verifier: JwtVerifier) : WebFilter {

    private var ignoreMatcher = ServerWebExchangeMatcher { ServerWebExchangeMatcher.MatchResult.notMatch() }

    fun applyIgnoreFilterMatcher(matcher: ServerWebExchangeMatcher) {
        ignoreMatcher = matcher
    }

    override fun filter(exchange: ServerWebExchange, chain: WebFilterChain): Mono<Void> =
        ignoreMatcher.matches(exchange).flatMap { match ->
            val header = exchange.request.headers.getFirst(HttpHeaders.AUTHORIZATION)
            if (match.isMatch || header == null || !header.startsWith("Bearer ")) {
                return@flatMap chain.filter(exchange)
            }
            val authentication = runCatching { verifier.verify(header.removePrefix("Bearer ")) }.getOrNull()
            if (authentication == null) {
                exchange.response.statusCode = HttpStatus.UNAUTHORIZED
                exchange.response.setComplete()
            } else {
                chain.filter(exchange).contextWrite(ReactiveSecurityContextHolder.withAuthentication(authentication))
            }
        }
}
