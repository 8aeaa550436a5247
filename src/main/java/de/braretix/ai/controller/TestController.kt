/*
 * Serves test endpoints under /api/test that work on the caller's AuthContext. The GET root
 * returns the caller's profile id. The POST root returns the posted ProfileId. The search endpoint
 * forwards a query to SearchServiceInternalConnector, scoped to the caller's tenant and profile.
 * Each endpoint returns a Mono, so nothing is computed until Spring subscribes.
 */
package de.braretix.ai.controller

import de.braretix.ai.model.AuthContext
import de.braretix.ai.model.ProfileId
import de.braretix.search.shared.SearchServiceInternalConnector
import de.braretix.search.shared.model.RagSearchChunk
import de.braretix.search.shared.model.RagSearchParam
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import reactor.core.publisher.Mono
import reactor.core.scheduler.Schedulers

@RestController
@RequestMapping("/api/test")
class TestController(
    private val searchServiceInternalConnector: SearchServiceInternalConnector,
) {
    @GetMapping
    fun getProfileId(
        authContext: AuthContext
    ): Mono<ProfileId> = Mono.just(authContext.user)

    /**
     * Returns the request body unchanged; authContext is bound but not read.
     */
    @PostMapping
    fun echoProfileId(
        @RequestBody profileId: ProfileId,
        authContext: AuthContext
    ): Mono<ProfileId> = Mono.just(profileId)

    @GetMapping("/search")
    fun search(
        @RequestParam query: String,
        authContext: AuthContext
    ): Mono<List<RagSearchChunk>> {
        // The connector call is blocking, so it runs on the bounded elastic scheduler
        return Mono
            .defer {
                Mono.fromCallable {
                    // Tenant and profile are converted to the search service's id types, and the
                    // query is passed as given along with the fixed values 0, 8 and null.
                    searchServiceInternalConnector.ragSearch(
                        RagSearchParam(
                            authContext.tenantId.toSearchTenantId(),
                            authContext.user.toSearchProfileId(),
                            query,
                            0,
                            8,
                            null,
                        )
                    )
                }
            }
            .subscribeOn(Schedulers.boundedElastic())
    }
}
