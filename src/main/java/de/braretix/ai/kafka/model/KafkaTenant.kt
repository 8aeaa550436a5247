package de.braretix.ai.kafka.model

/**
 * The value of a just.tenants record; a tenant without LLM settings has none.
 */
data class KafkaTenant(
    val llmSettings: KafkaLlmSettings?,
) {
    /**
     * Field names match the keys url, apiKey and model of a just.tenants record.
     */
    data class KafkaLlmSettings(
        val url: String,
        val apiKey: String,
        val model: String,
    )
}
