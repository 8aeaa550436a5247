/*
 * Adds a Jackson module that writes ProfileId as a JSON string and reads it from a string or an
 * integer, and makes the mapper ignore unknown properties. Spring Boot applies the customizer bean
 * to the JSON mapper it builds, so every body that holds a ProfileId is handled by these two
 * classes.
 */
package de.braretix.ai.config

import de.braretix.ai.model.ProfileId
import org.springframework.boot.jackson.autoconfigure.JsonMapperBuilderCustomizer
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import tools.jackson.core.JsonGenerator
import tools.jackson.core.JsonParser
import tools.jackson.core.JsonToken
import tools.jackson.databind.DeserializationContext
import tools.jackson.databind.DeserializationFeature
import tools.jackson.databind.SerializationContext
import tools.jackson.databind.ValueDeserializer
import tools.jackson.databind.ValueSerializer
import tools.jackson.databind.module.SimpleModule

@Configuration
class JacksonConfig {

    class ProfileIdSerializer : ValueSerializer<ProfileId>() {

        override fun serialize(
            value: ProfileId,
            gen: JsonGenerator,
            ctxt: SerializationContext,
        ) {
            // The output is always a string, even though the deserializer also accepts numbers;
            // the text comes from ProfileId.toString.
            gen.writeString(value.toString())
        }

    }

    class ProfileIdDeserializer : ValueDeserializer<ProfileId>() {

        override fun deserialize(
            p: JsonParser,
            ctxt: DeserializationContext,
        ): ProfileId {
            // Accepts a profile ID as either a JSON string or an integer; any other token,
            // including null or an object, or a string that is no profile ID, is rejected as
            // mismatched input.
            return when (p.currentToken()) {
                JsonToken.VALUE_STRING -> runCatching { ProfileId(p.string) }.getOrNull()
                // A JSON number such as 42 goes straight to the Long constructor.
                JsonToken.VALUE_NUMBER_INT -> ProfileId(p.longValue)
                else -> null
            } ?: ctxt.reportInputMismatch(this, "Invalid profile ID")
        }

    }

    @Bean
    fun jacksonCustomizer() = JsonMapperBuilderCustomizer {
        // Extra fields in JSON bodies are skipped instead of failing deserialization.
        it.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .addModule(SimpleModule().apply {
                addSerializer(ProfileId::class.java, ProfileIdSerializer())
                addDeserializer(ProfileId::class.java, ProfileIdDeserializer())
            })
    }

}
