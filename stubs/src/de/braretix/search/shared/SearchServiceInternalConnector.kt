// Stand-in for the maker's internal search service and its connector, which cannot be had: the
// connector searches a JSON file of chunks itself (setting search.chunks-file).
package de.braretix.search.shared

import de.braretix.search.shared.model.RagSearchChunk
import de.braretix.search.shared.model.RagSearchParam
import org.springframework.beans.factory.annotation.Value
import tools.jackson.databind.json.JsonMapper
import tools.jackson.module.kotlin.readValue
import java.io.File

class SearchServiceInternalConnector(
    private val jsonMapper: JsonMapper,
    @Value("\${search.chunks-file:stubs/search-chunks.json}")
    private val chunksFile: String,
) {
    /**
     * A chunk as stored: a chunk without profileId is visible to the whole tenant.
     */
    data class StoredChunk(
        val tenantId: Long,
        val profileId: Long?,
        val sourceType: String,
        val sourceId: String,
        val text: String,
    )

    /**
     * Blocking: reads the file, keeps the caller's chunks, scores each by the share of the
     * query's words found in its text and answers the requested page, best first.
     */
    fun ragSearch(param: RagSearchParam): List<RagSearchChunk> {
        val queryWords = words(param.query)
        return jsonMapper.readValue<List<StoredChunk>>(File(chunksFile))
            .filter { it.tenantId == param.tenantId.value && (it.profileId ?: param.profileId.value) == param.profileId.value }
            .filter { param.sourceTypes == null || it.sourceType in param.sourceTypes }
            .map { RagSearchChunk(it.sourceType, it.sourceId, it.text, score(queryWords, words(it.text))) }
            .filter { it.score > 0 }
            .sortedByDescending { it.score }
            .drop(param.page * param.size)
            .take(param.size)
    }

    private fun words(text: String) = text.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }.toSet()

    private fun score(queryWords: Set<String>, textWords: Set<String>) =
        if (queryWords.isEmpty()) 0.0 else queryWords.count { it in textWords }.toDouble() / queryWords.size
}
