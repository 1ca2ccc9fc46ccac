/*
 * An overlay element, placed in no panel, that offers a jump back to live while the playback is
 * using DVR. It starts hidden and is shown only when DVR is in use and no scrub is under way.
 * Scrub events fade it out and in, and a DVR-status listener on the active playback re-checks it.
 * That listener is re-bound on every active-playback change, with its id kept so it can be
 * stopped. Option and resize events refresh the label, the choice of compact or expanded text, and
 * the bottom margin.
 */
package com.selvoro.video.player.plugin.control

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.R
import io.meltaria.player.base.AspectRatio
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.animate
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.MediaControl
import io.meltaria.player.utils.aspectRatio
import java.util.Locale

public class WatchNowPlugin(core: Core) : MediaControl.Element(core, name) {
    override val panel: MediaControl.Element.Panel = MediaControl.Element.Panel.NONE

    public companion object {
        public const val name: String = "watchNow"
        public val entry: PluginEntry.Core = PluginEntry.Core(name, ::WatchNowPlugin)
    }

    /**
     * Set by the scrub begin and finish events, so updateVisibility keeps the view hidden during a
     * scrub.
     */
    private var isScrubbing: Boolean = false

    /**
     * Inflating against a detached ConstraintLayout without attaching gives the view
     * ConstraintLayout.LayoutParams, which setUpViewMargins casts to.
     */
    override val view: LinearLayout by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.watch_now_layout,
                ConstraintLayout(applicationContext), false) as LinearLayout
    }

    private val watchNowExpandedView: TextView by lazy { view.findViewById<TextView>(R.id.watch_now_expanded_text) }
    private val watchNowLabelExpandedView: TextView by lazy { view.findViewById<TextView>(R.id.watch_now_label_expanded_text) }
    private val watchNowView: TextView by lazy { view.findViewById<TextView>(R.id.watch_now_text) }
    /**
     * Ids of listeners on the current playback, kept so that they can be stopped when the active
     * playback changes.
     */
    private val playbackListenerIds: MutableList<String> = mutableListOf()

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            bindPlaybackEventListeners()
        }
        listenTo(core, InternalEvent.DID_UPDATE_OPTIONS.value) {
            updateView()
        }
        listenTo(core, Event.DID_RESIZE.value) {
            updateView()
            setUpViewMargins(it.aspectRatio)
        }
        listenTo(core, com.selvoro.video.player.base.InternalEvent.WILL_BEGIN_SCRUBBING.value) {
            isScrubbing = true
            // The fade applies only when DVR is in use, because otherwise updateVisibility already
            // keeps the view hidden.
            if (isDvrInUse()) {
                fadeOut()
            }
        }
        listenTo(core, com.selvoro.video.player.base.InternalEvent.DID_FINISH_SCRUBBING.value) {
            isScrubbing = false
            if(isDvrInUse()) {
                fadeIn()
            }
        }
    }

    /**
     * A change in DVR status on this playback re-evaluates whether the view is shown.
     */
    private fun bindEvents(playback: Playback) {
        playbackListenerIds.addAll(
                listOf(
                        listenTo(playback, Event.DID_CHANGE_DVR_STATUS.value) {
                            updateVisibility()
                        }))
    }

    private fun bindPlaybackEventListeners() {
        // Listeners on the previous playback are removed first, so events from an old playback
        // cannot change visibility.
        stopPlaybackListeners()
        core.activePlayback?.let {
            bindEvents(it)
        }
    }

    private fun fadeIn() {
        view.animate(R.anim.anim_watch_now_fade_in) {
            show()
        }
    }

    private fun fadeOut() {
        view.animate(R.anim.anim_watch_now_fade_out) {
            hide()
        }
    }

    private val watchNowResId: Int
        get() {
            // A missing or non-Boolean option counts as false, which selects watch_now_label.
            val isLive = core.options[PlayerOption.IS_LIVE_CONTENT.value] as? Boolean ?: false
            return if(isLive) {
                R.string.watch_live_label
            } else {
                R.string.watch_now_label
            }
        }

    private fun isDvrInUse(): Boolean {
        return core.activePlayback?.isDvrInUse ?: false
    }

    override fun render() {
        super.render()
        setWatchLiveOnClickListener()
        // The view starts hidden and appears only once updateVisibility or a fade-in shows it.
        hide()
    }

    private fun seekToLive() {
        // Does nothing without an active playback; after the seek and play, visibility is
        // re-evaluated against the playback's current DVR state.
        core.activePlayback?.run {
            seekToLivePosition()
            play()
            updateVisibility()
        }
    }

    private fun setUpViewMargins(aspectRatio: Any?) {
        view.layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Only the bottom margin is set, with a larger value for vertical aspect ratio; the
            // left, top and right margins are reset to 0.
            setMargins(0, 0, 0, applicationContext.resources.getDimensionPixelOffset(
                    if (aspectRatio == AspectRatio.VERTICAL)
                        R.dimen.start_over_watch_now_vertical_bottom_margin
                    else R.dimen.start_over_watch_now_bottom_margin))
        }
    }

    private fun setWatchLiveOnClickListener() {
        view.setOnClickListener { seekToLive() }
    }

    private fun showWatchNowExpandedView() {
        // Locale.ROOT makes the upper-casing independent of the device language.
        watchNowLabelExpandedView.text = applicationContext.resources.getString(watchNowResId).uppercase(Locale.ROOT)
        watchNowLabelExpandedView.contentDescription = watchNowLabelExpandedView.text

        // The expanded layout and the compact text are never shown together; each show method
        // hides the other's views.
        watchNowView.visibility = View.GONE
        watchNowLabelExpandedView.visibility = View.VISIBLE
        watchNowExpandedView.visibility = View.VISIBLE
    }

    private fun showWatchNowView() {
        watchNowView.setText(watchNowResId)
        watchNowView.contentDescription = watchNowView.text

        watchNowView.visibility = View.VISIBLE
        watchNowLabelExpandedView.visibility = View.GONE
        watchNowExpandedView.visibility = View.GONE
    }

    private fun stopPlaybackListeners() {
        // Each id is stopped, then the list is cleared, so ids do not pile up across playback
        // changes.
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()
    }

    private fun updateView() {
        // A boolean resource chooses the expanded or compact layout.
        applicationContext.resources.getBoolean(R.bool.use_watch_now_expanded).let {
            if (it) showWatchNowExpandedView() else showWatchNowView()
        }
    }

    private fun updateVisibility() {
        // The view is shown only when DVR is in use and no scrub is under way; every other case
        // hides it.
        if(isDvrInUse() && !isScrubbing) show() else hide()
    }
}
