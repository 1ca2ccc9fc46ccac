/*
 * Shows elapsed and remaining playback time on the bottom media control panel, only for VOD media.
 * Core events rewire listeners whenever the active playback changes and clear the labels before a
 * source loads. Position updates from the playback set visibility and refresh the labels once per
 * whole second. Listener ids are kept so the previous playback's handlers are dropped before new
 * ones are added and on destroy.
 */
package com.selvoro.video.player.plugin.control

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.NamedType
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.asTimeInterval
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.MediaControl
import com.selvoro.video.player.R
import com.selvoro.video.player.util.FontProvider

class TvTimeIndicatorPlugin(core: Core) : MediaControl.Plugin(core, Companion.name) {
    override var panel = MediaControl.Plugin.Panel.BOTTOM
    override var position = MediaControl.Plugin.Position.NONE

    override val view by lazy {
        LayoutInflater.from(applicationContext)
                .inflate(
                        R.layout.tv_time_indicator_plugin,
                        null) as ViewGroup
    }

    private val watchedTimeTextView by lazy {
        view.findViewById<View>(R.id.watched_time) as TextView
    }

    private val timeLeftTextView by lazy {
        view.findViewById<View>(R.id.time_left) as TextView
    }

    private val listenerIds = mutableListOf<String>()

    /**
     * Last whole second shown; -1 means none yet, so an update at second 0 still counts as a
     * change and renders.
     */
    private var lastTime = -1

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            listenToPlayback()
        }

        listenTo(core, InternalEvent.WILL_LOAD_SOURCE.value) {
            reset()
        }
    }

    private fun updateTimeLabels(currentPosition: Double) {
        // With no active playback the remaining time is 0.0; duration 120.0 at position 45.5 gives
        // 74.5.
        val timeLeft = core.activePlayback?.let { it.duration - currentPosition } ?: 0.0

        watchedTimeTextView.text = currentPosition.asTimeInterval()
        timeLeftTextView.text = String.format("-%s", timeLeft.asTimeInterval())
    }

    private fun onTimeUpdate(bundle: Bundle) {
        val currentTimeDouble = bundle.getDouble("time", 0.0)
        // Truncation maps 12.3 and 12.9 to 12, so the second of those updates leaves the labels
        // untouched.
        val currentTimeInt = currentTimeDouble.toInt()

        if (currentTimeInt.isTimeChanged()) {
            updateTimeLabels(currentTimeDouble)
        }

        lastTime = currentTimeInt
    }

    // Labels are refreshed only when the whole second changes
    private fun Int.isTimeChanged() = (lastTime - this) != 0

    private fun listenToPlayback() {
        // Removing the old ids first keeps a playback switch from leaving handlers on the previous
        // playback.
        stopListeningToPlayback()

        core.activePlayback?.apply {
            listenerIds.addAll(listOf(
                    listenTo(this, Event.DID_UPDATE_POSITION.value) {
                        // Visibility is rechecked on every update, so non-VOD media stays hidden.
                        updateVisibilityByMediaType()
                        // Updates that arrive without a bundle skip the label refresh.
                        it?.let(::onTimeUpdate)
                    },
                    listenTo(this, Event.DID_COMPLETE.value) {
                        reset()
                    },
                    listenTo(this, Event.WILL_STOP.value) {
                        reset()
                    }
            ))
        }
    }

    private fun updateVisibilityByMediaType() {
        if (core.activePlayback?.mediaType == Playback.MediaType.VOD) show() else hide()
    }

    private fun reset() {
        hide()
        // Going back to -1 makes the first update after a reload repaint, even at the same second.
        lastTime = -1
        watchedTimeTextView.text = ""
        timeLeftTextView.text = ""
    }

    private fun stopListeningToPlayback() {
        listenerIds.forEach { stopListening(it) }
        listenerIds.clear()
    }

    private fun isIndicatorVisible() = view.visibility == View.VISIBLE

    override fun destroy() {
        stopListeningToPlayback()
        super.destroy()
    }

    override fun show() {
        // The base show runs only on a real state change; hide below is guarded the same way.
        if (isIndicatorVisible().not()) {
            super.show()
        }
    }

    override fun render() {
        super.render()
        watchedTimeTextView.typeface = Companion.typeface
        timeLeftTextView.typeface = Companion.typeface
        // Starts hidden until a VOD position update arrives.
        hide()
    }

    override fun hide() {
        if (isIndicatorVisible()) {
            super.hide()
        }
    }

    companion object : NamedType {
        override val name = "tvTimeIndicatorPlugin"

        val entry = PluginEntry.Core(name, { core -> TvTimeIndicatorPlugin(core) })

        /**
         * Loaded once on first use and shared by every instance.
         */
        val typeface: Typeface by lazy { FontProvider.getOpenSansRegular(BaseObject.applicationContext) }
    }
}
