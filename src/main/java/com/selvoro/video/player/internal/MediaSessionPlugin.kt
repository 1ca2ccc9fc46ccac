/*
 * Keeps a media session in step with the player: it is active only when no drawer or ad is
 * showing, the app is not in the background on a TV, and a chromeless player is in
 * picture-in-picture. Core and playback events set flags, then activity and the enabled transport
 * actions are recomputed. A playback change moves the listeners to the new playback, where setup
 * rebuilds the MediaSessionConnector around the ExoPlayer. A resource load supplies the VideoInfo
 * that the titles come from.
 */
package com.selvoro.video.player.internal

import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat.ACTION_PAUSE
import android.support.v4.media.session.PlaybackStateCompat.ACTION_PLAY
import android.support.v4.media.session.PlaybackStateCompat.ACTION_PLAY_PAUSE
import android.support.v4.media.session.PlaybackStateCompat.ACTION_SEEK_TO
import android.support.v4.media.session.PlaybackStateCompat.ACTION_STOP
import androidx.core.os.bundleOf
import com.selvoro.video.player.base.PlayerEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.Options
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.isChromeless
import io.meltaria.player.playback.ExoPlayerPlayback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent

/**
* This class manages the MediaSession state (e.g. while in PiP, drawer, ads or background).
* It's also responsible to attach the session in case there is a change in the player
 * and we need to re attach it.
*/
class MediaSessionPlugin(core: Core, val mediaSession: MediaSessionCompat = MediaSessionCompat(BaseObject.applicationContext, "MediaSession")
): CorePlugin(core, name = "MediaSessionPlugin") {
    companion object { val pluginEntry = PluginEntry.Core("MediaSessionPlugin", ::MediaSessionPlugin) }

    private var mediaSessionConnector: MediaSessionConnector? = null
    /**
     * Set by updateVideoInfo from a DID_LOAD_RESOURCE bundle; attachExoPlayer reads it, so a
     * DID_SETUP_PLAYER before any such load makes the lateinit access throw.
     */
    internal lateinit var videoInfo: VideoInfo
    /**
     * These four flags mirror event pairs and are read only by shouldDeactivateSession.
     */
    private var drawerVisible = false
    private var adPlaying = false
    private var inPictureInPicture = false
    private var inBackground = false
    private val playbackListeners = mutableListOf<String>()

    init {

        // Playback listeners hang on the playback object, not the core, so they are rebound each
        // time the core switches playback.
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) { bindPlaybackEvents() }
        listenTo(core, InternalEvent.DID_UPDATE_OPTIONS.value) {
            updateSessionActive()
            refreshPlaybackActions()
        }
        listenTo(core, PlayerInternalEvent.WILL_SHOW_DRAWER.value) {
            drawerVisible = true
            updateSessionActive()
            refreshPlaybackActions()
        }
        listenTo(core, PlayerInternalEvent.DID_HIDE_DRAWER.value) {
            drawerVisible = false
            updateSessionActive()
            refreshPlaybackActions()
        }
        listenTo(core, InternalEvent.WILL_LOAD_SOURCE.value) {
            // Publishes the session token before every source load so listeners of
            // MEDIA_SESSION_TOKEN can link to this session.
            core.trigger(PlayerInternalEvent.MEDIA_SESSION_TOKEN.value, bundleOf("mediaSessionToken" to mediaSession.sessionToken))
        }
        listenTo(core, Event.DID_ENTER_PIP.value) {
            inPictureInPicture = true
            updateSessionActive()
            refreshPlaybackActions()
        }
        listenTo(core, Event.DID_EXIT_PIP.value) {
            inPictureInPicture = false
            updateSessionActive()
            refreshPlaybackActions()
        }
        listenTo(core, InternalEvent.DID_ENTER_BACKGROUND.value) {
            inBackground = true
            updateSessionActive()
            refreshPlaybackActions()
        }
        listenTo(core, InternalEvent.DID_ENTER_FOREGROUND.value) {
            inBackground = false
            updateSessionActive()
            refreshPlaybackActions()
        }

    }

    /**
     * Turns the session off and detaches the player and queue navigator before dropping the
     * connector, so the old player no longer receives session commands.
     */
    private fun releaseConnector() {
        mediaSession.isActive = false
        mediaSessionConnector?.setPlayer(null)
        mediaSessionConnector?.setQueueNavigator(null)
        mediaSessionConnector = null
    }

    private fun canSeekPlayback(): Boolean {
        return core.activePlayback?.canSeek ?: false
    }

    private fun bindPlaybackEvents() {
        val playback = core.activePlayback ?: return

        // The previous playback's listeners are stopped first so its events no longer change flags
        // or rebuild the session.
        playbackListeners.forEach { stopListening(it) }
        playbackListeners.clear()

        playbackListeners.add(listenTo(playback, PlayerInternalEvent.DID_LOAD_RESOURCE.value) { updateVideoInfo(it) })
        playbackListeners.add(listenTo(playback, PlayerInternalEvent.DID_SETUP_PLAYER.value) { rebuildSession() })

        // Content pause sets adPlaying, which deactivates the session and clears all actions until
        // content resumes.
        playbackListeners.add(listenTo(playback, PlayerEvent.DFP_DID_PAUSE_CONTENT.value) {
            adPlaying = true
            updateSessionActive()
            refreshPlaybackActions()
        })
        playbackListeners.add(listenTo(playback, PlayerEvent.DFP_DID_RESUME_CONTENT.value) {
            adPlaying = false
            updateSessionActive()
            refreshPlaybackActions()
        })
        // Actions are refreshed on each PLAYING event so the seek action follows the playback's
        // current canSeek value.
        playbackListeners.add(listenTo(playback, Event.PLAYING.value) { refreshPlaybackActions() })
        // An error drops the connector; it stays null until the next DID_SETUP_PLAYER rebuilds it.
        playbackListeners.add(listenTo(playback, Event.ERROR.value) { releaseConnector() })
    }

    private fun coreOptions(): Options = core.options

    private fun refreshPlaybackActions() {
        val capabilities = computePlaybackActions()
        mediaSessionConnector?.setEnabledPlaybackActions(capabilities)
    }

    /**
     * Activity is derived from the flags each time, so the flag handlers call this right after
     * changing their flag.
     */
    private fun updateSessionActive() {
        mediaSession.isActive = !shouldDeactivateSession()
    }

    /**
     * Returns a PlaybackStateCompat action bitmask: zero when the session should be inactive,
     * otherwise stop, pause, play and play/pause, plus seek-to when the playback can seek. With no
     * active playback, canSeekPlayback is false and seek-to is left out.
     */
    private fun computePlaybackActions(): Long {
        if (shouldDeactivateSession()) {
            return 0
        }
        return if (!canSeekPlayback()) {
            ACTION_STOP or
                    ACTION_PAUSE or
                    ACTION_PLAY or
                    ACTION_PLAY_PAUSE
        } else {
            ACTION_STOP or
                    ACTION_PAUSE or
                    ACTION_PLAY or
                    ACTION_PLAY_PAUSE or
                    ACTION_SEEK_TO
        }
    }

    private fun attachExoPlayer() {
        // Only an ExoPlayerPlayback gets a connector; with any other playback the connector stays
        // null and action updates do nothing.
        val exoPlayerPlayback = core.activePlayback as? ExoPlayerPlayback ?: return
        this.mediaSessionConnector = MediaSessionConnector(mediaSession)
        val mediaTitle = resolveTitle(videoInfo, coreOptions()) ?: ""
        val mediaDescription = resolveSecondaryText(videoInfo, coreOptions()) ?: ""

        val mediaQueueNavigator = MediaSessionQueueNavigator(core, exoPlayerPlayback, mediaSession, mediaTitle, mediaDescription )
        mediaSessionConnector?.run {
            setQueueNavigator(mediaQueueNavigator)
            // Session commands go through CommandForwardingPlayer with the core rather than
            // straight to the ExoPlayer.
            setPlayer(CommandForwardingPlayer(core, exoPlayerPlayback.player as Player))
            refreshPlaybackActions()
        }
    }

    private fun rebuildSession() {
        // Order matters: the old connector is released, activity is re-evaluated because
        // releaseConnector forced it off, then a new connector is attached.
        releaseConnector()
        updateSessionActive()
        attachExoPlayer()
    }

    private fun shouldDeactivateSession(): Boolean {
        // Example: on Android TV in the background, or with a drawer showing, this is true; a
        // chromeless player stays inactive unless in picture-in-picture.
        val shouldDeactivate = (inBackground && DeviceCapabilities.isAndroidTv()) ||
                (isChromeless(coreOptions()) && !inPictureInPicture) ||
                drawerVisible ||
                adPlaying
        return shouldDeactivate
    }

    private fun updateVideoInfo(bundle: Bundle?) {
        bundle?.getParcelable<VideoInfo>("videoInfo")?.let { videoInfo = it }
    }

    override fun destroy() {
        super.destroy()
        // The connector is released before the session it was built on.
        releaseConnector()
        mediaSession.release()
    }
}
