// Stand-in for the maker's internal search service connector, which cannot be had.
package de.braretix.search.shared.config

import de.braretix.search.shared.SearchServiceInternalConnector
import org.springframework.context.annotation.Import

/**
 * Registers the SearchServiceInternalConnector bean.
 */
@Target(AnnotationTarget.CLASS)
@Import(SearchServiceInternalConnector::class)
annotation class EnabledSearchServiceInternalConnector
