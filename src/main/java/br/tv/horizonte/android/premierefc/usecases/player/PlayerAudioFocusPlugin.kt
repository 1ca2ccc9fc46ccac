/*
 * Core player plugin that requests audio focus when the active playback is about to play and gives
 * it up when playback stops or the plugin is destroyed. Any focus change other than a full gain
 * sets volume to 0.2, and a gain restores it to 1.0. Core events drive the binding: before the
 * active playback changes, listeners on the old playback are removed, and after the change
 * WILL_PLAY and DID_STOP listeners are bound to the new one. Their ids sit in a set that blocks
 * double binding and lets them be stopped later. Requests and abandons branch on SDK version.
 */
package br.tv.horizonte.android.premierefc.usecases.player

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.CorePlugin

class PlayerAudioFocusPlugin(
    core: Core
) : CorePlugin(core, name = name) {

    /**
     * Obtained once from the application context in init.
     */
    private var mAudioManager: AudioManager
    private lateinit var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener

    /**
     * Ids returned by listenTo for the current playback; an empty set means no playback listeners
     * are bound.
     */
    private val playbackListenerIds: MutableSet<String> = mutableSetOf()

    /**
     * Read from the core on every access, so focus changes adjust whichever playback is active at
     * that moment.
     */
    private val playback: Playback?
        get() = core.activePlayback

    private lateinit var audioFocusRequest: AudioFocusRequest

    init {
        mAudioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Below O only the listener is created, and from O the listener and the request. Both are lateinit, so
        // request and abandon must branch on the same SDK check.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            createAudioFocusChangeListener()
        } else {
            createAudioFocusChangeListener()
            createAudioFocusRequest()
        }

        // Only core events are bound here; playback listeners attach when
        // DID_CHANGE_ACTIVE_PLAYBACK fires.
        bindContainerEvents()
    }

    override fun destroy() {
        super.destroy()

        // Runs whether or not focus was ever requested, then drops the playback listeners.
        abandonAudioFocus()
        stopPlaybackListeners()
    }

    private fun createAudioFocusChangeListener() {
        // Any change other than AUDIOFOCUS_GAIN (loss, transient or duck) lowers volume. The
        // pre-O path registers this listener directly; the O+ request is built with it.
        audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
                onAudioFocusGain()
            else
                onAudioFocusLoss()
        }
    }

    /**
     * Builds a request for permanent gain that routes changes to the listener, so
     * createAudioFocusChangeListener must run first or the lateinit read throws.
     */
    private fun createAudioFocusRequest() {
        audioFocusRequest = AudioFocusRequest
            .Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setOnAudioFocusChangeListener(audioFocusChangeListener)
            .build()
    }

    private fun bindContainerEvents() {
        // Removing the old playback's listeners before the switch keeps the id set from holding
        // ids for a playback that is no longer active.
        listenTo(core, InternalEvent.WILL_CHANGE_ACTIVE_PLAYBACK.value) {
            stopPlaybackListeners()
        }

        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            bindPlaybackEvents()
        }
    }

    private fun bindPlaybackEvents() {
        // With no active playback nothing is bound and the set stays empty.
        val playback = playback ?: return

        // A non-empty set means listeners are already bound, so nothing is added; the WILL_CHANGE
        // handler empties it beforehand.
        if (playbackListenerIds.isEmpty()) {
            playbackListenerIds.also {
                it.add(listenTo(playback, Event.WILL_PLAY.value) {
                    requestAudioFocus()
                })

                it.add(listenTo(playback, Event.DID_STOP.value) {
                    abandonAudioFocus()
                })
            }
        }
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach { listenerId ->
            stopListening(listenerId)
        }

        // Clearing after stopping lets bindPlaybackEvents bind again on the next playback change.
        playbackListenerIds.clear()
    }

    @Suppress("DEPRECATION")
    private fun requestAudioFocus() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The same listener instance is later passed to abandonAudioFocus on this branch.
            mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } else {
            mAudioManager.requestAudioFocus(audioFocusRequest)
        }
    }

    @Suppress("DEPRECATION")
    private fun abandonAudioFocus() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener)
        } else {
            mAudioManager.abandonAudioFocusRequest(audioFocusRequest)
        }
    }

    private fun onAudioFocusGain() {
        playback?.volume = 1.0f
    }

    private fun onAudioFocusLoss() {
        // Playback keeps running at a fifth of full volume rather than stopping.
        playback?.volume = 0.2f
    }

    companion object : NamedType {
        override val name: String
            get() = "AudioFocusPlugin"

        /**
         * Registration entry whose factory builds the plugin from the core it receives.
         */
        val entry = PluginEntry.Core(name) { container -> PlayerAudioFocusPlugin(container) }
    }
}
