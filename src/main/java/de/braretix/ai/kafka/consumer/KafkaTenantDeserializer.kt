package de.braretix.ai.kafka.consumer

import de.braretix.ai.kafka.model.KafkaTenant
import org.apache.kafka.common.serialization.Deserializer
import tools.jackson.databind.json.JsonMapper

/**
 * Reads a record value as JSON; a tombstone (null value) stays null.
 */
class KafkaTenantDeserializer(
    private val jsonMapper: JsonMapper,
) : Deserializer<KafkaTenant> {

    /**
     * Invalid JSON makes readValue throw; only a tombstone (null value) gives null here.
     */
    override fun deserialize(topic: String, data: ByteArray?): KafkaTenant? =
        data?.let { jsonMapper.readValue(it, KafkaTenant::class.java) }

}
