/*
 * A TV play/pause button in the bottom-left panel of the media control. It clicks itself when the
 * core asks it to play or pause and the active playback is not already in that state. Flags set by
 * drawer and media-control events decide whether those commands are ignored and how the button
 * hides. Overrides of hide, onClick and render add behaviour for stalling, live content without
 * DVR, and sizing around the AndyPlayButton base.
 */
package com.selvoro.video.player.plugin.control

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.internal.PlayButtonOutlineProvider
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.control.MediaControl
import io.meltaria.player.plugin.control.PlayButton

internal class TvPlayButtonPlugin (core: Core) : AndyPlayButton(core) {
    companion object : NamedType {
        override val name: String = "tvPlayButton"
        val entry = PluginEntry.Core("tvPlayButton", ::TvPlayButtonPlugin)
    }

    override val panel: MediaControl.Element.Panel = MediaControl.Element.Panel.BOTTOM_LEFT

    /**
     * True from WILL_SHOW_DRAWER until DID_HIDE_DRAWER; while it is true, play and pause commands
     * from the core are dropped.
     */
    private var mediaControlShown: Boolean = false
    /**
     * True from WILL_SHOW_MEDIA_CONTROL until DID_HIDE_MEDIA_CONTROL; setInvisible reads it to
     * pick INVISIBLE over GONE.
     */
    private var drawerShown: Boolean = false

    /**
     * Every change of this flag also changes visibility: starting a scrub hides the button, and
     * ending one sets it VISIBLE whatever it was before.
     */
    override var isScrubbing: Boolean = false
        set(value) {
            field = value
            if (value) setInvisible() else makeVisible()
        }

    init {
        listenTo(core, InternalEvent.DID_RECEIVE_PLAY_COMMAND.value) {
            // The click is posted to this thread's looper, so it runs after the current event
            // dispatch has returned.
            Handler().post {
                clickIfNotPlaying()
            }
        }

        listenTo(core, InternalEvent.DID_RECEIVE_PAUSE_COMMAND.value) {
            Handler().post {
                clickIfNotPaused()
            }
        }

        listenTo(core, io.meltaria.player.base.InternalEvent.WILL_SHOW_MEDIA_CONTROL.value) {
            view.isFocusable = true
            drawerShown = true
        }

        listenTo(core, io.meltaria.player.base.InternalEvent.DID_HIDE_MEDIA_CONTROL.value) {
            view.isFocusable = false
            // A button that can no longer take focus also gives up any focus it already holds.
            view.clearFocus()
            drawerShown = false
        }

        listenTo(core, InternalEvent.REQUEST_FOCUS.value) {
            onFocusRequested(it)
        }

        listenTo(core, InternalEvent.WILL_SHOW_DRAWER.value) {
           mediaControlShown = true
        }

        listenTo(core, InternalEvent.DID_HIDE_DRAWER.value) {
            mediaControlShown = false
        }
    }

    /**
     * Answers a pause command. It does nothing while scrubbing, during live playback without DVR,
     * while the drawer flag is set, with no active playback, or when the playback is already
     * paused. For example, a playing on-demand video gets one onClick.
     */
    private fun clickIfNotPaused() {
        if (!isScrubbing &&
            (!isLiveInProgress() || isDvrAvailable())) {
            if(mediaControlShown) return
            core.activePlayback?.let {
                if (it.state == Playback.State.PAUSED) return
                onClick()
            }
        }
    }

    /**
     * Works like clickIfNotPaused, but live content without DVR still passes when the playback can
     * play, so a stopped live stream can be resumed.
     */
    private fun clickIfNotPlaying() {
        if (!isScrubbing &&
            (!isLiveInProgress() || isDvrAvailable() || hasPlayablePlayback())) {
            if(mediaControlShown) return
            core.activePlayback?.let {
                if (it.state == Playback.State.PLAYING) return
                onClick()
            }
        }
    }

    private fun hasPlayablePlayback(): Boolean {
        return (core.activePlayback?.canPlay) ?: false
    }

    override val idResourceDrawable: Int get() = R.id.tv_play_pause_button
    override val resourceDrawable: Int get() = R.drawable.tv_andy_play_button
    override val resourceLayout: Int get() = R.layout.tv_image_button_plugin

    /**
     * Live content counts as in progress only while the playback is not idle.
     */
    private fun isLiveInProgress() = isLive() && !isPlaybackIdle()

    private fun makeVisible() {
        visibility = UIPlugin.Visibility.VISIBLE
    }

    private fun isDvrAvailable(): Boolean {
        return core.activePlayback?.isDvrAvailable ?: false
    }

    private fun isLive(): Boolean {
        return core.activePlayback?.mediaType == Playback.MediaType.LIVE
    }

    /**
     * A pausable playback that is stalling is only made invisible through setInvisible, which
     * keeps the space if scrubbing or the media control is up; other cases go to the base hide.
     */
    override fun hide() {
        val playback = core.activePlayback
        if (playback != null &&
            playback.canPause &&
            playback.state == Playback.State.STALLING) {
            setInvisible()
            return
        }
        super.hide()
    }

    private fun onFocusRequested(data: Bundle?) {
        data?.let{
            // Only focus requests naming this button's entry are answered.
            if (it.getString(InternalEventData.PLUGIN_NAME.value) == TvPlayButtonPlugin.name) {
                requestFocus()
            }
        }
    }

    private fun requestFocus() {
        view.isFocusable = true
        view.requestFocus()
    }

    override fun onClick() {
        // Resuming live content that has no DVR first announces DID_RESUME_CONTENT_WITHOUT_DVR,
        // and then the base click runs.
        if (isLiveInProgress() && !isDvrAvailable() && hasPlayablePlayback())
            core.trigger(InternalEvent.DID_RESUME_CONTENT_WITHOUT_DVR.value)
        super.onClick()
    }

    override fun render() {
        super.render()
        // If the resources are null, the height falls back to 0 pixels.
        val buttonHeight = applicationContext.resources?.getDimensionPixelSize(R.dimen.tv_play_button_height) ?: 0
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight)
        view.outlineProvider = PlayButtonOutlineProvider()
    }

    // Keeps the button's space in the layout while scrubbing or while the media control is shown
    private fun setInvisible() {
        visibility = UIPlugin.Visibility.HIDDEN
        view.visibility = if(isScrubbing || drawerShown) View.INVISIBLE else View.GONE
    }

}
