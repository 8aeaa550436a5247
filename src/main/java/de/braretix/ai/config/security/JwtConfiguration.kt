/*
 * Builds one PublicKeyCache from Base64 keys held in two environment properties and shares it
 * between the encrypted JWT generator and verifier beans, so both use the same key material.
 */
package de.braretix.ai.config.security

import de.braretix.jwtfilter.generator.JwtGenerator
import de.braretix.jwtfilter.generator.JwtGenerators
import de.braretix.jwtfilter.keys.PublicKeyCache
import de.braretix.jwtfilter.verifier.JwtVerifier
import de.braretix.jwtfilter.verifier.JwtVerifiers
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Primary
import org.springframework.core.env.Environment
import java.util.Base64
import java.util.Optional

@Configuration
class JwtConfiguration(environment: Environment) {

    companion object {
        private const val ENVIRONMENT_KEY_FOR_JWT_PUBLIC_KEY = "just.common.jwt.publicKey"
        private const val ENVIRONMENT_KEY_FOR_JWT_PRIVATE_KEY = "just.common.jwt.privateKey"

        /**
         * Uses the basic Base64 alphabet, so URL-safe or line-wrapped values fail to decode.
         */
        private fun base64Decode(base64Key: String): ByteArray {
            return Base64.getDecoder()
                .decode(base64Key)
        }
    }

    /**
     * The providers read the environment each time they are called. An unset property gives an
     * empty Optional, and a set one is Base64-decoded, where invalid input throws
     * IllegalArgumentException.
     */
    private val publicKeyCache = PublicKeyCache(
        privateKeyProvider = {
            Optional.ofNullable(environment.getProperty(ENVIRONMENT_KEY_FOR_JWT_PRIVATE_KEY))
                .map(::base64Decode)
        },
        publicKeyProvider = {
            Optional.ofNullable(environment.getProperty(ENVIRONMENT_KEY_FOR_JWT_PUBLIC_KEY))
                .map(::base64Decode)
        },
    )

    @Bean
    @Primary
    internal fun jwtGenerator(): JwtGenerator = JwtGenerators.createEncryptedJwtGenerator(publicKeyCache)

    @Bean
    @Primary
    internal fun jwtVerifier(): JwtVerifier = JwtVerifiers.createEncryptedTokenVerifier(publicKeyCache)

}
