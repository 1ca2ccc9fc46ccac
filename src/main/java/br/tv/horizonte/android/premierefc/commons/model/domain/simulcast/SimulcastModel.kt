/*
 * Domain model for a simulcast media entry: it carries a MatchMedia plus thumbnail, title,
 * description and date, and always passes MatchStatus.simulcast to its SoccerMediaModel parent.
 * Instances are built from a channel REST record or from a fixed placeholder.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain.simulcast

import br.tv.horizonte.android.premierefc.commons.model.domain.SoccerMediaModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.rest.ChannelModelRest
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchMedia
import java.util.Date

class SimulcastModel(
    override val media: MatchMedia,
    override val mediaThumb: String,
    val title: String,
    val description: String,
    val date: Date
) : SoccerMediaModel(MatchStatus.simulcast, media, mediaThumb) {

    companion object {
        /**
         * Null REST fields become empty strings, and a missing start becomes the current time; the
         * video id string is converted with toInt() to become the MatchMedia id.
         */
        fun fromModelRest(restModel: ChannelModelRest): SimulcastModel {
            val globoVideoId = restModel.videoId ?: ""
            val imageUrl = restModel.imageUrl ?: ""
            val name = restModel.name ?: ""
            val description = restModel.description ?: ""
            val date = restModel.start ?: Date()
            return SimulcastModel(MatchMedia(globoVideoId.toInt(), 6760, true),
                    imageUrl, name, description, date)
        }

        /**
         * Fixed fallback entry with a hard-coded media id, empty thumbnail and description, and
         * the current time as its date.
         */
        fun placeholderSimulcast(): SimulcastModel {
            return SimulcastModel(MatchMedia(6082049, 6760, true),
                    "", "Canal 24 Horas", "", Date())
        }
    }
}
