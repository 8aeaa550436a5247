package de.braretix.ai.kafka.consumer

import de.braretix.ai.model.TenantId
import org.apache.kafka.common.serialization.Deserializer

/**
 * Reads a record key, the tenant ID as UTF-8 text.
 */
class TenantIdDeserializer : Deserializer<TenantId> {

    /**
     * A key that is not a number throws IllegalStateException from TenantId.
     */
    override fun deserialize(topic: String, data: ByteArray?): TenantId? = data?.let { TenantId(String(it, Charsets.UTF_8)) }

}
