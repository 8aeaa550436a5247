// Stand-in for the maker's JWT filter library, which cannot be had: the members this service calls.
package de.braretix.jwtfilter

import org.springframework.security.authentication.AbstractAuthenticationToken

/**
 * A verified token: its subject and its other claims.
 */
class JwtAuthenticationToken(
    val subject: String,
    val customJwtClaims: Map<String, Any>,
) : AbstractAuthenticationToken(emptyList()) {

    init {
        isAuthenticated = true
    }

    override fun getPrincipal() = subject

    override fun getCredentials() = null
}
