/*
 * Publishes the player's playback state and metadata through an Android MediaSession. activate
 * sets the session flags, points the session activity at PlayerActivity and marks the session
 * active. updatePlaybackState and updateMetadata then push new snapshots, and release frees the
 * session. loadThumbnail fetches artwork on a background thread into a shared field, and later
 * updateMetadata calls attach it. As a result, art appears only if a load has finished before
 * metadata is sent.
 */
package com.selvoro.video.player.androidtv

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread

import com.selvoro.video.player.logging.PlayerLogger
import com.selvoro.video.player.plugin.container.VideoInfo

import com.squareup.picasso.Picasso

import io.meltaria.player.Player

class MediaSessionController(val context: Context) {
    private val mediaSession = MediaSession(context, "PLAYER_MEDIA_SESSION")
    /**
     * Written by the thumbnail thread and read by updateMetadata on the caller's thread; it stays
     * null until a load succeeds.
     */
    private var thumbnail: Bitmap? = null

    private val requestCode = 99
    private val thumbnailThreadName = "NOW_PLAYING_THUMB_THREAD"
    private val logTag = MediaSessionController::class.java.simpleName

    private fun getPlaybackActions(): Long {
        return PlaybackState.ACTION_PLAY or
                PlaybackState.ACTION_PAUSE or
                PlaybackState.ACTION_PLAY_PAUSE or
                PlaybackState.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackState.ACTION_PLAY_FROM_SEARCH
    }

    fun activate() {
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS)

        val intent = Intent(context, PlayerActivity::class.java)
        // FLAG_UPDATE_CURRENT with the fixed requestCode lets repeated activations reuse one
        // PendingIntent and refresh its extras.
        val pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        mediaSession.setSessionActivity(pi)
        mediaSession.setActive(true)
    }

    fun updatePlaybackState(positionInSeconds: Int, state: Player.State) {
        val playbackStateBuilder = PlaybackState.Builder()
        // NONE is reported as paused and every other state as playing; for example, position 42
        // becomes 42000 ms at speed 1.
        val stateInt = if (state == Player.State.PAUSED || state == Player.State.NONE) {
            PlaybackState.STATE_PAUSED
        } else {
            PlaybackState.STATE_PLAYING
        }

        playbackStateBuilder.setActions(getPlaybackActions())
        playbackStateBuilder.setState(stateInt, positionInSeconds.toLong() * 1000, 1f)

        mediaSession.setPlaybackState(playbackStateBuilder.build())
    }

    fun loadThumbnail(options: Bundle?) {
        if (options == null) {
            return
        }

        // Nothing loads when the bundle has no "url" string.
        options.getString("url")?.let { url ->
            val uri = Uri.parse(url)

            // Picasso's get() blocks and cannot run on the main thread, so each load gets its own
            // HandlerThread, which ends once the load is over.
            HandlerThread(thumbnailThreadName).apply {
                start()
                Handler(looper).post {
                    try {
                        Picasso
                                .with(context)
                                .load(uri)
                                .get()
                                ?.also { this@MediaSessionController.thumbnail = it }
                    } catch (e: Exception) {
                        PlayerLogger.error(logTag, e.localizedMessage, e)
                    }
                    quitSafely()
                }
            }
        }
    }

    fun updateMetadata(videoInfo: VideoInfo) {
        val metadataBuilder = MediaMetadata.Builder()

        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, videoInfo.title)
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, videoInfo.title)
        // While thumbnail is still null, the metadata carries no art.
        metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, thumbnail)

        mediaSession.setMetadata(metadataBuilder.build())
    }

    fun release() {
        mediaSession.release()
    }
}
