/*
 * Holds a playable media message together with the title, description, image URL and optional
 * resume position shown with it. Its factories build it from a match, a VOD of a match, a
 * watch-next clip or a bare message. It is Serializable so the player activity can carry it as an
 * intent extra.
 */
package br.tv.horizonte.android.premierefc.usecases.player

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.vod.VOD
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessageMapper
import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipData
import java.io.Serializable

@Suppress("SameParameterValue")
data class Media(
    val mediaMessage: MediaMessage,
    val title: String,
    val description: String,
    val imageUrl: String,
    val position: Long? = null
) : Serializable {

    companion object {
        /**
         * Title comes from the match, while description and thumbnail come from the VOD, and
         * position stays null.
         */
        fun makeFromVOD(match: MatchModel, vod: VOD): Media {
            val mediaMessage = MediaMessageMapper.mapVOD(vod)
            return Media(mediaMessage, match.title, vod.description, vod.thumbUrl)
        }

        /**
         * Description is the championship name and the image is the match's own media thumb, with
         * no position.
         */
        fun makeFromMatch(match: MatchModel): Media {
            val mediaMessage = MediaMessageMapper.mapMatchModel(match)
            return Media(
                mediaMessage,
                match.title,
                match.championship.name,
                match.mediaThumb
            )
        }

        /**
         * Title and description are empty strings, and the image URL is derived from the message's
         * media id.
         */
        fun makeDefault(mediaMessage: MediaMessage): Media {
            return Media(mediaMessage, "", "", mountThumbUrl(mediaMessage.mediaId))
        }

        /**
         * Only factory that sets position, copied from the clip's progress.
         */
        fun makeFromClip(clipData: ClipData): Media {
            return Media(
                mediaMessage = clipData.mediaMessage,
                title = clipData.title,
                description = clipData.description,
                imageUrl = clipData.cardImageUrl,
                position = clipData.progress
            )
        }

        /**
         * Puts the id unchanged into a fixed x720 thumbnail path with a .jpg suffix, so id "abc"
         * yields a URL ending in /x720/abc.jpg.
         */
        private fun mountThumbUrl(id: String): String {
            return "https://thumbs.example/x720/$id.jpg"
        }
    }
}
