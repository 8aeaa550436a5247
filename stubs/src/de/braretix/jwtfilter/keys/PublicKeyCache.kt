// Stand-in for the maker's JWT filter library, which cannot be had: the members this service calls.
package de.braretix.jwtfilter.keys

import java.security.KeyFactory
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Optional

/**
 * The RSA key pair for tokens, as DER bytes (PKCS#8 private key, X.509 public key); the providers
 * are asked again on each use, and a missing key throws IllegalStateException.
 */
class PublicKeyCache(
    private val privateKeyProvider: () -> Optional<ByteArray>,
    private val publicKeyProvider: () -> Optional<ByteArray>,
) {
    private val keyFactory = KeyFactory.getInstance("RSA")

    fun privateKey() = keyFactory.generatePrivate(PKCS8EncodedKeySpec(der(privateKeyProvider, "private"))) as RSAPrivateKey

    fun publicKey() = keyFactory.generatePublic(X509EncodedKeySpec(der(publicKeyProvider, "public"))) as RSAPublicKey

    private fun der(provider: () -> Optional<ByteArray>, name: String) =
        provider().orElseThrow { IllegalStateException("No JWT $name key is configured") }
}
