/*
 * Supplies the base Kafka consumer properties and the retry constants that KafkaTenantConfig
 * builds its listener container factory from.
 */
package de.braretix.ai.kafka.consumer

import org.apache.kafka.clients.consumer.ConsumerConfig
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Configuration
import org.springframework.kafka.annotation.EnableKafka

@Configuration
@EnableKafka
class KafkaConsumerConfiguration(
    @Value("\${spring.kafka.bootstrap-servers}")
    private val bootstrapServers: String,
) {
    fun defaultConsumerConfig(): Map<String, Any?> {
        val props: MutableMap<String, Any?> = HashMap()
        props[ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG] = bootstrapServers
        // When the group has no committed offset, "earliest" starts at the oldest record, so a
        // fresh random group replays the whole topic.
        props[ConsumerConfig.AUTO_OFFSET_RESET_CONFIG] = "earliest"
        return props
    }

    companion object {
        /**
         * FixedBackOff(BACKOFF_INTERVAL, BACKOFF_RETRY) means one retry after 1000 ms.
         */
        const val BACKOFF_RETRY: Long = 1
        const val BACKOFF_INTERVAL: Long = 1000
    }
}
