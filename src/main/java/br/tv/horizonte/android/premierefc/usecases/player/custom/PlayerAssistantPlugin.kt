/*
 * Bridges a player core to an Android media session. Session callbacks from media keys or the
 * assistant go to whichever playback is active when they arrive. Playback events are listened to
 * and turned into session playback states. Those listeners are tied to one playback: they are
 * dropped when the core says it will switch playback, and bound again to the new one after the
 * switch. destroy deactivates and releases the session.
 */
package br.tv.horizonte.android.premierefc.usecases.player.custom

import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

/**
 * Publishes the playback in an active media session, so the TV's assistant and media keys can
 * play, pause, seek and stop it.
 */
class PlayerAssistantPlugin(core: Core) : CorePlugin(core, name = name) {

    private val mediaSession = MediaSessionCompat(applicationContext, name)
    /**
     * Ids returned by listenTo for the current playback's listeners; empty means none are bound.
     */
    private val playbackListenerIds = mutableSetOf<String>()

    private val playback: Playback?
        get() = core.activePlayback

    init {
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                playback?.play()
            }

            override fun onPause() {
                playback?.pause()
            }

            override fun onStop() {
                playback?.stop()
            }

            override fun onSeekTo(pos: Long) {
                // The session gives milliseconds and the playback seeks in whole seconds: 65400
                // becomes 65.
                playback?.seek((pos / 1000).toInt())
            }

            override fun onFastForward() {
                // Steps ten seconds from the current position, truncated: from 42.7 the seek goes
                // to 52.
                playback?.let { it.seek((it.position + SEEK_STEP_SECONDS).toInt()) }
            }

            override fun onRewind() {
                // Clamped at zero: from 4.0 the target would be -6 and becomes 0.
                playback?.let { it.seek(maxOf(it.position - SEEK_STEP_SECONDS, 0.0).toInt()) }
            }
        })
        mediaSession.isActive = true

        listenTo(core, InternalEvent.WILL_CHANGE_ACTIVE_PLAYBACK.value) { stopPlaybackListeners() }
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) { bindPlaybackEvents() }
    }

    override fun destroy() {
        super.destroy()
        stopPlaybackListeners()
        mediaSession.isActive = false
        mediaSession.release()
    }

    private fun bindPlaybackEvents() {
        val playback = playback ?: return
        // The empty check keeps a second DID_CHANGE from adding duplicate listeners before a
        // WILL_CHANGE has cleared them.
        if (playbackListenerIds.isEmpty()) {
            playbackListenerIds.add(listenTo(playback, Event.PLAYING.value) { updateState(PlaybackStateCompat.STATE_PLAYING) })
            playbackListenerIds.add(listenTo(playback, Event.DID_PAUSE.value) { updateState(PlaybackStateCompat.STATE_PAUSED) })
            playbackListenerIds.add(listenTo(playback, Event.DID_STOP.value) { updateState(PlaybackStateCompat.STATE_STOPPED) })
        }
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    private fun updateState(state: Int) {
        // Position goes from seconds to milliseconds, 12.5 becoming 12500, or 0 with no playback.
        // Speed is 1 only while playing, so paused and stopped states hold the position still.
        val position = ((playback?.position ?: 0.0) * 1000).toLong()
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_FAST_FORWARD or
                        PlaybackStateCompat.ACTION_REWIND
                )
                .setState(state, position, if (state == PlaybackStateCompat.STATE_PLAYING) 1f else 0f)
                .build()
        )
    }

    companion object : NamedType {
        override val name: String
            get() = "PlayerAssistantPlugin"

        private const val SEEK_STEP_SECONDS = 10.0

        val entry = PluginEntry.Core(name) { core -> PlayerAssistantPlugin(core) }
    }
}
