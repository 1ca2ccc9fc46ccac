/*
 * Turns recommendation view models into Program values for the preview channel, one per
 * recommendation and in the same order, each with a deep link to its match.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.data

import android.net.Uri
import br.tv.horizonte.android.premierefc.leanback.channels.domain.Program
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessageMapper
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.PremiereUriContract
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.RecommendationViewModel

object ProgramMapper {
    /**
     * appendPath encodes the serialized media message as a single path segment. A live
     * recommendation gets PATH_LIVE_MATCH and any other gets PATH_MATCH.
     */
    fun map(recommendations: List<RecommendationViewModel>) : List<Program> {
        return recommendations.map { recommendation ->
            val mediaMessage = MediaMessageMapper.mapMatchModel(recommendation.match)
            // Choosing the program opens the same screen as the recommendation card of the match.
            val uri = Uri.Builder()
                    .scheme(PremiereUriContract.SCHEME)
                    .authority(PremiereUriContract.AUTHORITY)
                    .appendPath(if (recommendation.isLive) PremiereUriContract.PATH_LIVE_MATCH else PremiereUriContract.PATH_MATCH)
                    .appendPath(mediaMessage.serialized())
                    .build()
            // matchId becomes internalId, which LocalChannelRepository.addProgramsTo uses to skip
            // programs a channel already holds. Every program is an EVENT; open media is marked
            // FREE and the rest PAID_CONTENT.
            Program(
                    channelId = -1,
                    internalId = recommendation.match.matchId,
                    title = recommendation.title,
                    description = recommendation.description,
                    type = Program.Type.EVENT,
                    posterArtUri = Uri.parse(recommendation.match.mediaThumb),
                    availability = if (mediaMessage.isOpen) Program.Availability.FREE else Program.Availability.PAID_CONTENT,
                    isLive = recommendation.isLive,
                    startTimeUTC = recommendation.match.matchDate.time,
                    uri = uri
            )
        }
    }
}
