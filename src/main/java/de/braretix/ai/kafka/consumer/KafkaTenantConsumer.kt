package de.braretix.ai.kafka.consumer

import de.braretix.ai.kafka.model.KafkaTenant
import de.braretix.ai.model.LlmSettings
import de.braretix.ai.model.TenantId
import org.slf4j.LoggerFactory
import org.springframework.kafka.annotation.KafkaListener
import org.springframework.kafka.support.KafkaHeaders
import org.springframework.messaging.handler.annotation.Header
import org.springframework.messaging.handler.annotation.Payload
import org.springframework.stereotype.Component
import java.util.concurrent.ConcurrentHashMap

@Component
class KafkaTenantConsumer {
    /**
     * Written by the listener's consumer thread and read by [getLlmSettings] from any thread.
     */
    private val llmSettingsMap = ConcurrentHashMap<TenantId, LlmSettings>()

    /** The tenant's LLM settings last consumed, or null when there are none. */
    fun getLlmSettings(tenantId: TenantId): LlmSettings? = llmSettingsMap[tenantId]

    /**
     * Payload is optional so a tombstone record (null value) reaches this method and removes the
     * tenant's entry.
     */
    @KafkaListener(
        id = "tenantsConsumer",
        containerFactory = "tenantContainerFactory",
        topics = ["just.tenants"],
        idIsGroup = false
    )
    fun listen(
        @Header(KafkaHeaders.RECEIVED_KEY) key: TenantId,
        @Payload(required = false) payload: KafkaTenant?,
    ) {
        try {
            val llmSettings = payload?.llmSettings
            if (llmSettings != null) {
                // A copy is stored, so the map never holds the Kafka model object.
                llmSettingsMap[key] = LlmSettings(llmSettings.url, llmSettings.apiKey, llmSettings.model)
            } else {
                // No payload or no settings: drop the tenant's settings
                llmSettingsMap.remove(key)
            }
        } catch (t: Throwable) {
            // Exceptions are logged and swallowed, so the container's error handler never retries
            // these records.
            LOG.error("Unable to update LLM settings for TenantId {}.", key, t)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(KafkaTenantConsumer::class.java)
    }
}
