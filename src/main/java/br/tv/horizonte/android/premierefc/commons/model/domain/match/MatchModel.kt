/*
 * Builds the match domain object from a REST match, optional media and an optional championship.
 * fromRestModel gives each field a fallback when its REST value is null. It converts the teams
 * through TeamModel and the score through Score, and it picks the thumbnail with fixImage. The
 * title is derived lazily from the team abbreviations and the score. Only score and penaltiesScore
 * can be reassigned after construction.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain.match

import br.tv.horizonte.android.premierefc.commons.model.domain.SoccerMediaModel
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchMedia
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MatchModel(
    override val status: MatchStatus,
    override val mediaThumb: String,
    val matchId: String,
    override val media: MatchMedia?,
    val stadium: String,
    val matchDate: Date,
    val championship: Championship,
    val phase: String,
    val round: Int?,
    val homeTeam: TeamModel,
    val awayTeam: TeamModel,
    var score: Score?,
    var penaltiesScore: Score?
) : SoccerMediaModel(status, media, mediaThumb) {

    /**
     * Computed on first read and then cached, so assigning a new score later leaves the title
     * unchanged.
     */
    val title: String by lazy { makeTitle(this) }

    /**
     * Null when there is no media or the media has no id; otherwise it is that id as text.
     */
    val mediaId: String?
        get() = media?.id?.let { "$it" }

    companion object {

        private fun makeTitle(match: MatchModel): String {
            // A null score or a null goal count prints as nothing. Abbreviations "AAA" and "BBB"
            // with no score give "AAA  x  BBB" with doubled spaces, and with goals 2 and 1 they
            // give "AAA 2 x 1 BBB".
            return "${match.homeTeam.abbreviation} ${match.score?.homeScore ?: ""} x " +
                "${match.score?.awayScore ?: ""} ${match.awayTeam.abbreviation}"
        }

        // Live channels use a snapshot thumbnail; any other media uses its static video thumbnail.
        private fun fixImage(media: String): String {

            // True when the media id equals either of the two given values.
            fun String.isChannel(acronym: String, channelIdMp2: String): Boolean =
                this == channelIdMp2 ||
                    this == acronym

            // Branches are checked from top to bottom and the first match wins. An id that matches
            // no pair falls through to a 320x180 image built from the id itself.
            return when {
                media.isChannel("2752761", "6082049") -> "https://live-thumbs.video.selvoro.com/pfc1/snapshot/"
                media.isChannel("2752763", "6942200") -> "https://live-thumbs.video.selvoro.com/pfc2/snapshot/"
                media.isChannel("2752765", "6942216") -> "https://live-thumbs.video.selvoro.com/pfc3/snapshot/"
                media.isChannel("2752768", "6942228") -> "https://live-thumbs.video.selvoro.com/pfc4/snapshot/"
                media.isChannel("2752770", "6942231") -> "https://live-thumbs.video.selvoro.com/pfc5/snapshot/"
                media.isChannel("1613792", "6942232") -> "https://live-thumbs.video.selvoro.com/pfc6/snapshot/"
                media.isChannel("1613796", "6942235") -> "https://live-thumbs.video.selvoro.com/pfc7/snapshot/"
                media.isChannel("2752773", "6942237") -> "https://live-thumbs.video.selvoro.com/pfc8/snapshot/"
                media.isChannel("2752777", "6942239") -> "https://live-thumbs.video.selvoro.com/pfc9/snapshot/"
                media.isChannel("2752779", "6942241") -> "https://live-thumbs.video.selvoro.com/pfc10/snapshot/"
                else -> "https://s03.video.glbimg.com/320x180/$media.jpg"
            }
        }

        /**
         * round and penaltiesScore always start null here, and score is always a non-null Score
         * even when both goal counts are null. A match with no status counts as not started.
         */
        fun fromRestModel(
            restModel: MatchModelRest,
            media: MatchMedia?,
            champ: Championship? = null
        ): MatchModel {
            // MatchStatus.valueOf throws if the REST status is not exactly one of the constant
            // names.
            return MatchModel(
                status = MatchStatus.valueOf(restModel.status ?: MatchStatus.not_started.name),
                mediaThumb = fixImage(media?.id?.toString() ?: ""),
                matchId = "${restModel.id ?: 0}",
                media = media,
                stadium = restModel.stadium ?: "",
                matchDate = restModel.datetime?.let {
                    // Parsed in the device's default time zone because the pattern has no zone. A
                    // missing datetime falls back to the current time, and a malformed one makes
                    // parse throw.
                    SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss",
                        Locale("pt", "BR")
                    ).parse(it)
                } ?: Date(),
                championship = champ ?: Championship(restModel.championship ?: "", 0),
                phase = restModel.phase ?: "",
                homeTeam = TeamModel.fromRestModel(restModel.home),
                awayTeam = TeamModel.fromRestModel(restModel.away),
                score = Score(
                    homeScore = restModel.homeScore?.toInt(),
                    awayScore = restModel.awayScore?.toInt(),
                    matchId = restModel.id?.toInt()
                ),
                penaltiesScore = null,
                round = null
            )
        }
    }
}
