/*
 * Maps a recommendation deep-link URI to the PendingIntent that opens the right screen. The first
 * path segment picks the target, and the last is deserialized as a MediaMessage carrying the id or
 * media. Match and video targets get MainActivity underneath them, and every unresolved case falls
 * back to a plain MainActivity launch.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.dispatch

import android.app.PendingIntent
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.net.Uri

import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessageMapper
import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipData
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import br.tv.horizonte.android.premierefc.usecases.player.Media
import br.tv.horizonte.android.premierefc.usecases.player.PlayerTvActivity

object DispatchIntentFactory {

    fun from(uri: Uri, context: Context, clipData: ClipData? = null): PendingIntent? {
        // For a path like /live_match/<message>, pathSegments is [live_match, <message>]. With a
        // single segment such as /main, the last segment is that same word, and its deserialized
        // result goes unused.
        val mediaMessage = uri.lastPathSegment?.let { MediaMessage.deserialize(it) }

        // A missing or unknown first segment lands in the else branch and opens MainActivity.
        return when (uri.pathSegments.firstOrNull()) {
            "match" -> {
                val matchId = mediaMessage?.id
                if (matchId != null) {
                    MatchDetailActivity.newIntent(context, matchId, isRecommendation = true).let {
                        // MainActivity sits under the detail screen, so Back from it returns to
                        // the main screen instead of leaving the app.
                        TaskStackBuilder.create(context).run {
                            addNextIntent(Intent(context, MainActivity::class.java))
                            addNextIntent(it)

                            // Request code 0 with FLAG_UPDATE_CURRENT means an existing
                            // PendingIntent with an equal intent takes this call's extras.
                            getPendingIntent(0, FLAG_UPDATE_CURRENT)
                        }
                    }
                } else {
                    mainIntent(context)
                }
            }

            "live_match" -> createVideoPendingIntent(context, mediaMessage, isAfterMatch = false)
            "vod" -> {
                // Clip data from the launching intent takes precedence and starts playback from
                // the clip; without it the URI's message is played.
                if (clipData != null) {
                    createResumeVideoPendingIntent(context, clipData, isAfterMatch = true)
                } else {
                    createVideoPendingIntent(context, mediaMessage, isAfterMatch = true)
                }
            }
            "simulcast" -> {
                // The URI payload is ignored here; the media always comes from
                // SimulcastModel.placeholderSimulcast().
                val video = MediaMessageMapper.mapPremiereSimulcast(SimulcastModel.placeholderSimulcast())

                createVideoPendingIntent(context, video, isAfterMatch = false)
            }
            "main" -> {
                mainIntent(context)
            }
            else -> {
                mainIntent(context)
            }
        }
    }

    /**
     * No back stack and flags 0; this is used for the main target and for every fallback.
     */
    private fun mainIntent(context: Context) =
        PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java), 0
        )

    private fun createVideoPendingIntent(context: Context, mediaMessage: MediaMessage?, isAfterMatch: Boolean): PendingIntent {
        // A null message sends the user to MainActivity instead of the player.
        return if (mediaMessage != null) {
            val media = Media.makeDefault(mediaMessage)
            val videoIntent = PlayerTvActivity.newIntent(context, media, isAfterMatch)

            TaskStackBuilder.create(context).run {
                addNextIntent(Intent(context, MainActivity::class.java))
                addNextIntent(videoIntent)

                getPendingIntent(0, FLAG_UPDATE_CURRENT)
            }
        } else {
            mainIntent(context)
        }
    }

    private fun createResumeVideoPendingIntent(context: Context, clipData: ClipData, isAfterMatch: Boolean): PendingIntent {
        val media = Media.makeFromClip(clipData)
        val videoIntent = PlayerTvActivity.newIntent(context, media, isAfterMatch)

        return TaskStackBuilder.create(context).run {
            addNextIntent(Intent(context, MainActivity::class.java))
            addNextIntent(videoIntent)

            getPendingIntent(0, FLAG_UPDATE_CURRENT)
        }
    }


}
