/*
 * Builds the tenantContainerFactory bean, which consumes records with TenantId keys and
 * KafkaTenant values. It starts from the base properties in KafkaConsumerConfiguration and wraps
 * both deserializers in ErrorHandlingDeserializer. It then adds a DefaultErrorHandler with a fixed
 * backoff and a per-instance consumer group.
 */
package de.braretix.ai.kafka.consumer

import de.braretix.ai.kafka.model.KafkaTenant
import de.braretix.ai.model.TenantId
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory
import org.springframework.kafka.config.KafkaListenerContainerFactory
import org.springframework.kafka.core.DefaultKafkaConsumerFactory
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer
import org.springframework.kafka.listener.DefaultErrorHandler
import org.springframework.kafka.support.serializer.ErrorHandlingDeserializer
import org.springframework.util.backoff.FixedBackOff
import tools.jackson.databind.json.JsonMapper
import java.util.UUID

@Configuration
class KafkaTenantConfig(
    private val kafkaConsumerConfiguration: KafkaConsumerConfiguration
) {
    @Bean
    fun tenantContainerFactory(
        jsonMapper: JsonMapper
    ): KafkaListenerContainerFactory<ConcurrentMessageListenerContainer<TenantId, KafkaTenant>> {
        return ConcurrentKafkaListenerContainerFactory<TenantId, KafkaTenant>().apply {
            // ErrorHandlingDeserializer turns a bad key or value into an error for the error
            // handler, rather than a poll that fails on the same record over and over.
            consumerFactory = DefaultKafkaConsumerFactory(
                kafkaConsumerConfiguration.defaultConsumerConfig(),
                ErrorHandlingDeserializer(TenantIdDeserializer()),
                ErrorHandlingDeserializer(KafkaTenantDeserializer(jsonMapper))
            )
            // With FixedBackOff(1000, 1), a failing record gets one retry after one second.
            // DefaultErrorHandler's default recoverer then logs it and moves past it.
            setCommonErrorHandler(
                DefaultErrorHandler(
                    FixedBackOff(
                        KafkaConsumerConfiguration.BACKOFF_INTERVAL,
                        KafkaConsumerConfiguration.BACKOFF_RETRY
                    )
                )
            )
            // A random group id makes every instance read all tenants
            containerProperties.groupId = "just.ai-service.tenantsConsumer_" + UUID.randomUUID()
        }
    }
}
