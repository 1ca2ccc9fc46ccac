/*
 * Shows a live label in the bottom-left media-control panel, only while the active playback is
 * live and not using DVR. Each change of active playback re-checks visibility and rebinds one
 * DVR-status listener to the new playback, dropping the previous playback's listener through its
 * stored id. Option updates switch the label text, and render applies the bold typeface and the
 * initial visibility.
 */
package com.selvoro.video.player.plugin.control

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.R
import com.selvoro.video.player.util.FontProvider
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.MediaControl

class LiveIndicatorPlugin(core: Core) : MediaControl.Plugin(core, name) {
    override var panel = MediaControl.Plugin.Panel.BOTTOM
    override var position = MediaControl.Plugin.Position.LEFT

    companion object {
        const val name = "liveIndicator"
        /**
         * Registers the plugin under name, so the core can build one instance per core from the
         * factory lambda.
         */
        val entry = PluginEntry.Core(name, { LiveIndicatorPlugin(it) })
        /**
         * Held in the companion, so it is loaded once, on first use, and shared by every instance.
         */
        val typefaceOpenSansBold by lazy {
            FontProvider.getOpenSansBold(BaseObject.applicationContext)
        }
    }

    override val view: ViewGroup by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.live_indicator_plugin, null) as ViewGroup
    }

    private val watchingNowTextView: TextView by lazy { view.findViewById(R.id.watching_live_textview) as TextView }
    /**
     * Holds the ids returned by listenTo for the current playback, so they can be stopped when the
     * playback changes or the plugin is destroyed.
     */
    private val playbackListenerIds = mutableListOf<String>()

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            updateLiveIndicatorVisibility()
            bindPlaybackEventListeners()
        }

        listenTo(core, InternalEvent.DID_UPDATE_OPTIONS.value) {
            updateText()
        }
    }

    private fun bindPlaybackEventListeners() {
        // Stopping first keeps at most one DVR listener; otherwise each switch would leave the
        // earlier playback still triggering visibility updates.
        stopPlaybackListeners()

        core.activePlayback?.let {
            listenToDidChangeDvrStatus(it)
        }
    }

    private fun listenToDidChangeDvrStatus(playback: Playback) {
        playbackListenerIds.add(listenTo(playback, Event.DID_CHANGE_DVR_STATUS.value) {
            updateLiveIndicatorVisibility()
        })
    }

    private fun stopPlaybackListeners() {
        playbackListenerIds.forEach {
            stopListening(it)
        }
        playbackListenerIds.clear()
    }

    // Visible only for live media while DVR is not in use
    private fun updateLiveIndicatorVisibility() {
        val isLive = core.activePlayback?.mediaType == Playback.MediaType.LIVE
        // With no active playback, isLive is false, so the indicator is hidden.
        val dvrInUse = core.activePlayback?.isDvrInUse ?: false

        if (isLive && !dvrInUse) {
            show()
        } else {
            hide()
        }
    }

    private fun updateText() {
        // A missing or non-Boolean option counts as false, which selects the "now" label.
        val isLiveContent = core.options[PlayerOption.IS_LIVE_CONTENT.value] as? Boolean ?: false

        val stringResourceId = if (isLiveContent) {
            R.string.live_indicator_label
        } else if (!isLiveContent) {
            R.string.now_indicator_label
        } else {
            return
        }

        watchingNowTextView.setText(stringResourceId)
    }

    override fun destroy() {
        // Playback listeners are stopped before the superclass teardown runs.
        stopPlaybackListeners()
        super.destroy()
    }

    override fun render() {
        super.render()

        watchingNowTextView.typeface = typefaceOpenSansBold

        updateLiveIndicatorVisibility()
    }
}
