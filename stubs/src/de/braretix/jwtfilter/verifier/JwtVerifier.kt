// Stand-in for the maker's JWT filter library, which cannot be had: the members this service calls.
package de.braretix.jwtfilter.verifier

import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jose.crypto.RSASSAVerifier
import de.braretix.jwtfilter.JwtAuthenticationToken
import de.braretix.jwtfilter.keys.PublicKeyCache
import java.util.Date

/**
 * Decrypts a token with the private key, checks its signature with the public key and its expiry;
 * any failure throws.
 */
class JwtVerifier(private val keys: PublicKeyCache) {

    fun verify(token: String): JwtAuthenticationToken {
        val jwe = JWEObject.parse(token).apply { decrypt(RSADecrypter(keys.privateKey())) }
        val signed = checkNotNull(jwe.payload.toSignedJWT()) { "The token is not signed" }
        check(signed.verify(RSASSAVerifier(keys.publicKey()))) { "Invalid token signature" }
        val claims = signed.jwtClaimsSet
        check(claims.expirationTime?.after(Date()) == true) { "The token has expired" }
        return JwtAuthenticationToken(checkNotNull(claims.subject), claims.claims - setOf("sub", "exp"))
    }
}

object JwtVerifiers {
    fun createEncryptedTokenVerifier(keys: PublicKeyCache) = JwtVerifier(keys)
}
