/*
 * Boots the whole service on a random port with an embedded Kafka broker that has the just.tenants
 * topic, then drives it over HTTP with encrypted bearer tokens and over Kafka with tenant records.
 * One RSA key pair is made for the test class and written into the JWT key properties before the
 * context starts. Tokens default to the subject as profile ID, tenant 7 and five minutes of
 * validity. Tenant records are consumed asynchronously, so the Kafka test polls the consumer
 * instead of checking once.
 */
package de.braretix.ai

import de.braretix.ai.kafka.consumer.KafkaTenantConsumer
import de.braretix.ai.model.LlmSettings
import de.braretix.ai.model.TenantId
import de.braretix.jwtfilter.generator.JwtGenerator
import de.braretix.jwtfilter.generator.JwtGenerators
import de.braretix.jwtfilter.keys.PublicKeyCache
import org.awaitility.Awaitility.await
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.webtestclient.autoconfigure.AutoConfigureWebTestClient
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.kafka.core.KafkaTemplate
import org.springframework.kafka.test.context.EmbeddedKafka
import org.springframework.test.context.DynamicPropertyRegistry
import org.springframework.test.context.DynamicPropertySource
import org.springframework.test.web.reactive.server.WebTestClient
import java.security.KeyPairGenerator
import java.time.Duration
import java.util.Base64
import java.util.Optional

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureWebTestClient
@EmbeddedKafka(topics = ["just.tenants"], bootstrapServersProperty = "spring.kafka.bootstrap-servers")
class AiApplicationTest(
    @Autowired private val client: WebTestClient,
    @Autowired private val generator: JwtGenerator,
    @Autowired private val kafkaTemplate: KafkaTemplate<String, String>,
    @Autowired private val tenantConsumer: KafkaTenantConsumer,
) {
    companion object {
        private fun keyPair() = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

        /**
         * Created once in the companion, so the property suppliers and every test see the same
         * pair.
         */
        private val keys = keyPair()

        @JvmStatic
        @DynamicPropertySource
        fun properties(registry: DynamicPropertyRegistry) {
            // The encoded forms are PKCS#8 DER for the private key and X.509 DER for the public
            // key, the formats PublicKeyCache decodes, sent here as Base64 text.
            registry.add("just.common.jwt.privateKey") { Base64.getEncoder().encodeToString(keys.private.encoded) }
            registry.add("just.common.jwt.publicKey") { Base64.getEncoder().encodeToString(keys.public.encoded) }
        }
    }

    private fun token(
        subject: String,
        claims: Map<String, Any> = mapOf("tenantId" to "7"),
        validity: Duration = Duration.ofMinutes(5),
        jwtGenerator: JwtGenerator = generator,
    ) = jwtGenerator.generate(subject, claims, validity)

    /**
     * A null token sends no Authorization header, so the filter passes the request on without an
     * authentication.
     */
    private fun get(uri: String, token: String?) =
        client.get().uri(uri).headers { headers -> token?.let { headers.setBearerAuth(it) } }.exchange()

    /**
     * Always authenticated as profile 42 of tenant 7, so only the body varies between calls.
     */
    private fun post(body: String) = client.post().uri("/api/test").headers { it.setBearerAuth(token("42")) }
        .contentType(MediaType.APPLICATION_JSON).bodyValue(body).exchange()

    @Test
    fun `who am I answers the caller's profile ID and denies framing`() {
        get("/api/test", token("43")).expectStatus().isOk
            .expectHeader().valueEquals("X-Frame-Options", "DENY")
            .expectBody(String::class.java).isEqualTo("\"43\"")
    }

    @Test
    fun `echo answers a profile ID given as number or string and refuses anything else`() {
        post("42").expectBody(String::class.java).isEqualTo("\"42\"")
        post("\"17\"").expectBody(String::class.java).isEqualTo("\"17\"")
        // An object, JSON null and a non-numeric string each fail to become a profile ID and must
        // answer 400.
        listOf("{}", "null", "\"abc\"").forEach { post(it).expectStatus().isBadRequest }
    }

    @Test
    fun `a missing, failing or incomplete token answers 401, but not under internal`() {
        // A token encrypted for this unrelated public key cannot be decrypted with the service's
        // private key, so verification fails.
        val otherKeys = keyPair()
        val otherGenerator = JwtGenerators.createEncryptedJwtGenerator(
            PublicKeyCache({ Optional.of(otherKeys.private.encoded) }, { Optional.of(otherKeys.public.encoded) })
        )
        // The cases are no header, an unparseable token, foreign keys, a token that expired a
        // minute ago, a non-numeric subject and a token without a tenantId claim. A garbled token
        // under /internal still answers 404 rather than 401, so token checks are skipped there.
        listOf(
            null,
            "garbled",
            token("42", jwtGenerator = otherGenerator),
            token("42", validity = Duration.ofMinutes(-1)),
            token("abc"),
            token("42", claims = emptyMap()),
        ).forEach { get("/api/test", it).expectStatus().isUnauthorized }
        get("/internal/status", "garbled").expectStatus().isNotFound
    }

    /**
     * Results must come back in descending score order, and profile 43 sees fewer chunks than 42
     * for the same tenant.
     */
    @Test
    fun `search answers the caller's matching chunks, best first`() {
        get("/api/test/search?query=Holiday requests", token("42")).expectStatus().isOk
            .expectBody().jsonPath("$[*].sourceId").isEqualTo(listOf("11", "12", "51"))
        get("/api/test/search?query=holiday", token("43")).expectBody().jsonPath("$[*].sourceId").isEqualTo(listOf("11", "12"))
        get("/api/test/search?query=nothing", token("42")).expectBody().json("[]")
        get("/api/test/search", token("42")).expectStatus().isEqualTo(HttpStatus.BAD_REQUEST)
    }

    @Test
    fun `tenant LLM settings are stored, dropped and a malformed record is passed over`() {
        kafkaTemplate.send("just.tenants", "7", """{"llmSettings":{"url":"u7","apiKey":"k7","model":"m7"}}""")
        kafkaTemplate.send("just.tenants", "8", """{"llmSettings":{"url":"u8","apiKey":"k8","model":"m8"}}""")
        awaitSettings(mapOf(TenantId(7) to LlmSettings("u7", "k7", "m7"), TenantId(8) to LlmSettings("u8", "k8", "m8")))

        // "not json" must be skipped without stopping consumption, because tenant 9 is only seen
        // if later records are still read.
        kafkaTemplate.send("just.tenants", "7", "not json")
        // An empty object has no llmSettings, so tenant 7's settings are dropped, the same as with
        // the tombstone for 8.
        kafkaTemplate.send("just.tenants", "7", "{}")
        kafkaTemplate.send("just.tenants", "8", null)
        kafkaTemplate.send("just.tenants", "9", """{"llmSettings":{"url":"u9","apiKey":"k9","model":"m9"}}""")
        awaitSettings(mapOf(TenantId(7) to null, TenantId(8) to null, TenantId(9) to LlmSettings("u9", "k9", "m9")))
    }

    private fun awaitSettings(expected: Map<TenantId, LlmSettings?>) {
        // Polls for up to 30 seconds, and every expected entry must match in the same poll.
        await().atMost(Duration.ofSeconds(30)).until { expected.all { (id, settings) -> tenantConsumer.getLlmSettings(id) == settings } }
    }
}
