// Stand-in for the maker's internal search service connector, which cannot be had.
package de.braretix.search.shared.model

data class SearchTenantId(val value: Long)

data class SearchProfileId(val value: Long)

/**
 * Asks for page [page] of [size] chunks of the tenant and profile that match [query], restricted to
 * the given source types unless [sourceTypes] is null.
 */
data class RagSearchParam(
    val tenantId: SearchTenantId,
    val profileId: SearchProfileId,
    val query: String,
    val page: Int,
    val size: Int,
    val sourceTypes: Set<String>?,
)

/**
 * A found chunk: where it comes from, its text and how well it matched.
 */
data class RagSearchChunk(
    val sourceType: String,
    val sourceId: String,
    val text: String,
    val score: Double,
)
