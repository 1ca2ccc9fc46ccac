/*
 * Maps a VOD REST record into a display-ready VOD. Null fields get defaults, the raw duration
 * becomes a clock string, the title is tested for goal wording, and the thumbnail URL is built
 * from the id.
 */
package br.tv.horizonte.android.premierefc.commons.model.domain.vod

import br.tv.horizonte.android.premierefc.commons.model.rest.VODModelRest
import java.util.Locale
import java.util.regex.Pattern

class VOD(
        val description: String,
        val duration: String,
        val mediaId: String,
        val isGoal: Boolean,
        val thumbUrl: String,
        val isOpenVideo: Boolean
) {

    companion object {
        fun fromModelRest(modelRest: VODModelRest): VOD {
            val description = modelRest.title ?: ""
            val duration = getDuration(modelRest.duration?.toDouble() ?: 0.0)
            val mediaId = (modelRest.id ?: 0).toString()
            // After lowercasing, a title counts as a goal only if it starts with go…l…, optionally
            // followed by aço, and then " do/da/de", "!" or " contra"; for example "Golaço!"
            // matches but a bare "Gol" does not.
            val goalPattern = Pattern.compile("^go+l+(aço)?((\\sd[oae])|(!)|(\\scontra))")
            val matcher = goalPattern.matcher(description.lowercase(Locale.getDefault()))
            val isGoal = matcher.find()
            val thumbUrl = "https://s02.video.images.example/x360/$mediaId.jpg"
            // A null subscriberOnly counts as false, so the video is treated as open.
            return VOD (description, duration, mediaId, isGoal, thumbUrl,
                    !(modelRest.subscriberOnly ?: false))
        }

        /**
         * Takes milliseconds: 3,725,000 gives 01:02:05, while 65,000 gives 01:05, because the
         * hours part is left out when it is zero and wraps past 24.
         */
        private fun getDuration(time: Double): String {
            val totalSeconds = time / 1000

            val hours = (totalSeconds / 3600 % 24).toInt()
            val minutes = String.format("%02d", (totalSeconds / 60 % 60).toInt()) + ":"
            val seconds = String.format("%02d", (totalSeconds % 60).toInt())
            val hoursString = if (hours > 0) String.format("%02d", hours) + ":" else ""

            return hoursString + minutes + seconds
        }
    }
}
