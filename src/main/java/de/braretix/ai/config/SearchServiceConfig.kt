/*
 * Turns on the internal search-service connector through its enabling annotation and does nothing
 * else.
 */
package de.braretix.ai.config

import de.braretix.search.shared.config.EnabledSearchServiceInternalConnector
import org.springframework.context.annotation.Configuration

@EnabledSearchServiceInternalConnector
@Configuration
class SearchServiceConfig
