/*
 * Maps each REST match to a MatchModel and picks one media per match, preferring PREMIERE, then
 * SPORTV, then any other service, among those the current user may watch.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList

import br.tv.horizonte.android.premierefc.commons.model.domain.match.Championship
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchMedia
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRest
import br.tv.horizonte.android.premierefc.commons.sessionController.ProductService
import br.tv.horizonte.android.premierefc.commons.sessionController.UserPermissionController

class MatchResultProcessor : MatchApiResultProcessor {

    override fun proccessRestResult(matchRestResult: List<MatchModelRest>, championship: Championship) =
            proccess(matchRestResult, championship)

    override fun proccessRestResult(matchRestResult: List<MatchModelRest>) =
            proccess(matchRestResult)


    /**
     * Lower numbers sort first; services other than PREMIERE and SPORTV share rank 3.
     */
    private fun priority(media: MatchMedia) =
            when (media.serviceId) {
                ProductService.PREMIERE.rawValue -> 1
                ProductService.SPORTV.rawValue -> 2
                else -> 3
            }

    /**
     * sortedBy is stable, so ties keep input order. For example, with medias [SPORTV, X, PREMIERE]
     * and permission only for SPORTV, the sorted list is [PREMIERE, SPORTV, X] and SPORTV is
     * chosen. With no permission at all, the first item of the unsorted list is returned, which is
     * SPORTV here. An empty list returns null.
     */
    override fun selectMedia(matchId: String, medias: List<MatchMedia>): MatchMedia? {
        return medias
                .sortedBy { priority(it) }
                .firstOrNull { UserPermissionController.default.hasPermissionToServiceId(it.serviceId.toString()) }
                ?: medias.firstOrNull()
    }

    private fun proccess(matchRestResult: List<MatchModelRest>, championship: Championship? = null) =
            matchRestResult.map { matchRest ->
                val mediaId = matchRest.id?.toString() ?: ""
                // A missing medias list becomes empty, so selectMedia returns null and the match
                // is built without media.
                val medias = matchRest.medias ?: emptyList()
                val media = selectMedia(mediaId, medias)

                MatchModel.fromRestModel(matchRest, media, championship)
            }
}
