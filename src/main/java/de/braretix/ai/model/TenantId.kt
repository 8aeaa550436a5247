package de.braretix.ai.model

import de.braretix.search.shared.model.SearchTenantId

/**
 * A numeric tenant ID; parsing a string that is no number throws IllegalStateException.
 */
data class TenantId(val value: Long) {

    /**
     * A leading minus parses, so "-3" is accepted; "3.0", blank text and overflow throw.
     */
    constructor(value: String) : this(checkNotNull(value.toLongOrNull()) { "Invalid tenant ID: '$value'" })

    fun toSearchTenantId() = SearchTenantId(value)

    override fun toString() = value.toString()
}
