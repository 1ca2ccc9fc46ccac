/*
 * Shows a brief play or pause icon overlay when play or pause commands arrive, as long as the
 * media control and drawer are not on screen. A command only marks which icon is pending, and
 * announces WILL_SHOW_PLAY_PAUSE_FEEDBACK, if the active playback can play or pause. The icon
 * itself appears when the playback then reports PLAYING or DID_PAUSE. Playback listeners are
 * rebound whenever the active playback changes, and their ids are kept so they can be removed
 * later. A Handler fades the icon out once the timeout has passed since it was last shown.
 */
package com.selvoro.video.player.internal

import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import io.meltaria.player.base.Event
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.animate
import io.meltaria.player.plugin.Plugin
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.core.OverlayPlugin

internal class PlayPauseFeedbackPlugin(core: Core) : OverlayPlugin(core, name) {
    private var shouldShowPlay = false
    private var shouldShowPause = false
    /**
     * Set by the media-control show and hide events; while true, commands produce no feedback.
     */
    private var mediaControlVisible = false
    private var drawerOpen = false
    override val state: Plugin.State = Plugin.State.ENABLED
    override val view: ViewGroup by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.tv_play_pause_feedback_plugin, null) as ViewGroup
    }
    private val icon: ImageView by lazy {
        view.findViewById<View>(R.id.feedback_play_pause_icon_tv) as ImageView
    }
    private val listenerIds = arrayListOf<String>()

    private fun bindEventListeners() {
        listenTo(core, io.meltaria.player.base.InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            bindPlaybackListeners()
        }

        listenTo(core, InternalEvent.DID_RECEIVE_PLAY_COMMAND.value) {
            onPlayCommand()
        }

        listenTo(core, InternalEvent.DID_RECEIVE_PAUSE_COMMAND.value) {
            onPauseCommand()
        }

        listenTo(core, io.meltaria.player.base.InternalEvent.DID_HIDE_MEDIA_CONTROL.value) {
            mediaControlVisible = false
        }

        listenTo(core, io.meltaria.player.base.InternalEvent.WILL_SHOW_MEDIA_CONTROL.value) {
            // The overlay is hidden at once, without a fade, because the media control is about to
            // appear.
            super.hide()
        }

        listenTo(core, io.meltaria.player.base.InternalEvent.DID_SHOW_MEDIA_CONTROL.value) {
            mediaControlVisible = true
            fadeOutAndHide()
        }

        listenTo(core, InternalEvent.WILL_SHOW_DRAWER.value) {
            drawerOpen = true
        }

        listenTo(core, InternalEvent.DID_HIDE_DRAWER.value) {
            drawerOpen = false
        }

        listenTo(core, InternalEvent.WILL_SHOW_QUICK_SEEK_FEEDBACK.value) {
            super.hide()
        }
    }

    private fun onPauseCommand() {
        if (!mediaControlVisible && !drawerOpen) {
            // Only a playback that can pause arms the pause icon; with no active playback the flag
            // becomes false.
            shouldShowPause = core.activePlayback?.canPause == true
            if (shouldShowPause) {
                core.trigger(InternalEvent.WILL_SHOW_PLAY_PAUSE_FEEDBACK.value)
            }
        }
    }

    private fun onPlayCommand() {
        if (!mediaControlVisible && !drawerOpen) {
            shouldShowPlay = core.activePlayback?.canPlay == true
            if (shouldShowPlay) {
                core.trigger(InternalEvent.WILL_SHOW_PLAY_PAUSE_FEEDBACK.value)
            }
        }
    }

    private fun showAndFadeIn(timeout: Long) {
        super.show()
        icon.animate(R.anim.anim_play_pause_feedback_fade_in) {
            // A timeout of zero or less leaves the icon shown until another event hides it.
            if (timeout > 0) hideDelayed(timeout)
        }
    }

    private fun fadeOutAndHide() {
        icon.animate(R.anim.anim_play_pause_feedback_fade_out) {
            super.hide()
        }
    }

    private fun resetState() {
        shouldShowPlay = false
        shouldShowPause = false
        hide()
    }

    private fun showPlayPauseIcon(playSelected: Boolean) {
        // Pending hide callbacks and running animations are cleared first, so an earlier fade-out
        // cannot hide the new icon.
        removeCallbackAndAnimation()
        icon.isSelected = playSelected
        lastShownTime = SystemClock.uptimeMillis()
        // If the overlay is already visible, only the hide timer is rearmed, starting from the new
        // lastShownTime.
        when (visibility) {
            UIPlugin.Visibility.HIDDEN -> showAndFadeIn(timeoutMillis)
            else -> hideDelayed(timeoutMillis)
        }

    }
    private fun removeCallbackAndAnimation() {
        handler.removeCallbacksAndMessages(null)
        icon.animation?.setAnimationListener(null)
        icon.animation?.cancel()
    }

    /**
     * Uptime of the latest icon display; hideDelayed measures elapsed time against it.
     */
    private var lastShownTime = 0L

    private val timeoutMillis = 3000L

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so every hide
     * callback runs there.
     */
    private val handler = Handler()

    init {
        bindEventListeners()
    }

    private fun hideDelayed(timeout: Long) {
        handler.postDelayed({
            // If the callback runs before the full timeout has passed since lastShownTime, it is
            // reposted for the remainder, e.g. timeout 3000 with 1200 elapsed reposts for 1800.
            val elapsed = SystemClock.uptimeMillis() - lastShownTime
            if (elapsed >= timeout) {
                fadeOutAndHide()
            } else {
                hideDelayed(timeout - elapsed)
            }
        }, timeout)
    }

    private fun showPauseIcon() {
        if (shouldShowPause) {
            // The flag is consumed here, so one command yields at most one icon.
            shouldShowPause = false
            showPlayPauseIcon(false)
        }
    }

    private fun showPlayIcon() {
        if (shouldShowPlay) {
            shouldShowPlay = false
            showPlayPauseIcon(true)
        }
    }

    private fun bindPlaybackListeners() {
        // Old listeners are dropped and pending flags cleared before subscribing to the new
        // playback, so an earlier playback's events cannot show an icon.
        stopPlaybackListeners()
        resetState()

        core.activePlayback?.let { playback ->
            listenerIds.addAll(listOf(
                listenTo(playback, Event.PLAYING.value) {
                    showPlayIcon()
                },
                listenTo(playback, Event.DID_PAUSE.value) {
                    showPauseIcon()
                }
            ))
        }
    }

    private fun stopPlaybackListeners() {
        listenerIds.forEach(this::stopListening)
        listenerIds.clear()
    }

    override fun destroy() {
        // Playback listeners and pending callbacks are removed before the base class tears the
        // plugin down.
        stopPlaybackListeners()
        removeCallbackAndAnimation()
        super.destroy()
    }

    companion object : NamedType {
        override val name = "playPauseFeedbackPlugin"

        val pluginEntry = PluginEntry.Core(
            name = name,
            factory = ::PlayPauseFeedbackPlugin
        )
    }
}
