/*
 * Immutable value holding a tenant's LLM endpoint URL, API key and model.
 */
package de.braretix.ai.model

data class LlmSettings(
    val url: String,
    val apiKey: String,
    val model: String
)
