/*
 * Builds MediaMessage values from search, VOD, match and simulcast models, and stamps each with
 * its MediaMessageType string. The results feed MediaMessageSerializer. Any null turned into text
 * here becomes "null", which deserialize reads back as a real null.
 */
package br.tv.horizonte.android.premierefc.leanback.mediaMessage

import br.tv.horizonte.android.premierefc.commons.api.vod.SearchResultMedia
import br.tv.horizonte.android.premierefc.commons.model.domain.SoccerMediaModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.commons.model.domain.vod.VOD

object MediaMessageMapper {
    const val MEDIA_MESSAGE_BUNDLE_KEY = "mediaMessageBundle"

    fun mapSearchResultMedia(searchResultMedia: SearchResultMedia): MediaMessage {

        return MediaMessage(
                type = MediaMessageType.SEARCH_RESULT.value,
                id = searchResultMedia.id.toString(),
                mediaId = searchResultMedia.id.toString(),
                serviceId = null,
                isOpen = !searchResultMedia.isSubscriberOnly
        )
    }

    fun mapVOD(vod: VOD): MediaMessage {

        return MediaMessage(
                type = MediaMessageType.PREMIERE_VOD.value,
                id = vod.mediaId,
                mediaId = vod.mediaId,
                serviceId = null,
                isOpen = vod.isOpenVideo
        )
    }

    fun mapSoccerMediaModel(soccerMediaModel: SoccerMediaModel): MediaMessage {

        // Anything that is not a MatchModel must be a SimulcastModel, or the cast throws
        // ClassCastException.
        return if (soccerMediaModel is MatchModel)
            mapMatchModel(soccerMediaModel)
        else
            mapPremiereSimulcast(soccerMediaModel as SimulcastModel)
    }

    fun mapMatchModel(matchModel: MatchModel) =
            MediaMessage(
                    type = MediaMessageType.MATCH.value,
                    id = matchModel.matchId,
                    serviceId = matchModel.media?.serviceId.toString(),
                    mediaId = matchModel.media?.id?.toString() ?: matchModel.matchId,
                    isOpen = matchModel.media?.let { !it.subscriberOnly } ?: false
            )

    fun mapPremiereSimulcast(restModel: SimulcastModel): MediaMessage {

        val id = restModel.media.id.toString()
        return MediaMessage(
                type = MediaMessageType.PREMIERE_SIMULCAST.value,
                id = id,
                mediaId = id,
                serviceId = "6760",
                isOpen = false
        )
    }
}
