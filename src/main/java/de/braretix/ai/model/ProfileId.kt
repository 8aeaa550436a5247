package de.braretix.ai.model

import de.braretix.search.shared.model.SearchProfileId

/**
 * A numeric profile ID; parsing a string that is no number throws IllegalStateException.
 */
data class ProfileId(val value: Long) {

    /**
     * Empty, non-numeric or out-of-Long-range text makes toLongOrNull null, so checkNotNull
     * throws.
     */
    constructor(value: String) : this(checkNotNull(value.toLongOrNull()) { "Invalid profile ID: '$value'" })

    fun toSearchProfileId() = SearchProfileId(value)

    override fun toString() = value.toString()
}
