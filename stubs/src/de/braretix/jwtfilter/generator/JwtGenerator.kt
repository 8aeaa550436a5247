// Stand-in for the maker's JWT filter library, which cannot be had: the members this service calls.
package de.braretix.jwtfilter.generator

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import de.braretix.jwtfilter.keys.PublicKeyCache
import java.time.Duration
import java.time.Instant
import java.util.Date

/**
 * Makes a token signed with the private key (RS256), then encrypted for the public key
 * (RSA-OAEP-256, A256GCM).
 */
class JwtGenerator(private val keys: PublicKeyCache) {

    fun generate(subject: String, claims: Map<String, Any>, validity: Duration): String {
        val claimsSet = JWTClaimsSet.Builder()
            .subject(subject)
            .expirationTime(Date.from(Instant.now().plus(validity)))
            .apply { claims.forEach { (name, value) -> claim(name, value) } }
            .build()
        val signed = SignedJWT(JWSHeader(JWSAlgorithm.RS256), claimsSet)
        signed.sign(RSASSASigner(keys.privateKey()))
        val header = JWEHeader.Builder(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM).contentType("JWT").build()
        return JWEObject(header, Payload(signed)).apply { encrypt(RSAEncrypter(keys.publicKey())) }.serialize()
    }
}

object JwtGenerators {
    fun createEncryptedJwtGenerator(keys: PublicKeyCache) = JwtGenerator(keys)
}
