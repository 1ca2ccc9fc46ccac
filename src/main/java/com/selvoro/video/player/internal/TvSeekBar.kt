/*
 * Renders a TV seek bar inside the media control and turns remote-control keys into seeks. Core
 * events update a set of flags (hiding, media control shown, modal, drawer, scrubbing), and those
 * flags decide which keys are acted on. Seeking is handed to seekController, which reports each
 * new seek position through the seekPositionUpdated callback; that callback moves the seek
 * guideline and refreshes the time texts. Listeners on the active playback are registered again
 * whenever the playback changes or loads a source, and their IDs are kept so the old ones can be
 * stopped first. updateVisibility chooses the DVR, live or VOD layout, but it does nothing while
 * the bar is hiding or while the controller's state is a SeekStateBase.
 */
package com.selvoro.video.player.internal

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.base.InternalEvent as PlayerInternalEvent
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.asTimeInterval
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.control.MediaControl
import io.meltaria.player.utils.withPayload

/**
 * The default controller is built on the same core, so playback, calculator and scheduler all
 * share it; a caller can pass another controller. The companion's pluginEntry name is both the
 * element name and the name that focus requests are matched against.
 */
internal class TvSeekBar(
    core: Core,
    private val seekController: SeekController = SeekController(
        core,
        SeekPlaybackAdapter(core),
        SeekCalculator(),
        SeekScheduler(SystemClockSource())
    )
) : MediaControl.Element(core, pluginEntry.name) {

    /**
     * Set between WILL_HIDE and DID_HIDE of the media control. While it is true, visibility
     * updates and position-driven guideline updates are skipped, and focused key handling is
     * blocked.
     */
    private var hiding = false
    /**
     * This flag and the next two are used only to block the long-press LEFT/RIGHT quick seek while
     * another overlay is up.
     */
    private var mediaControlShown = false
    private var modalOpen = false
    private var drawerOpen = false
    /**
     * While scrubbing, updateWatchedTimeVisibility keeps the watched time hidden, whatever the
     * percentage.
     */
    private var scrubbing = false
    /**
     * Inflated on first access. The throwaway ConstraintLayout parent, with attachToRoot false,
     * gives the root view layout params without attaching it anywhere.
     */
    private val viewLazy = lazy {
        LayoutInflater.from(applicationContext)
            .inflate(R.layout.tv_seekbar_plugin, ConstraintLayout(applicationContext), false) as ViewGroup
    }
    override val panel: MediaControl.Element.Panel
        get() =
            MediaControl.Element.Panel.NONE

    override val view: ViewGroup
        get() = viewLazy.value

    /**
     * Every lookup is lazy, so the first one touched also inflates the view.
     */
    private val watchedTimeViewLazy = lazy { view.findViewById<TextView>(R.id.watched_time) }
    private val timeLeftViewLazy = lazy { view.findViewById<TextView>(R.id.time_left) }
    private val positionBarLazy = lazy { view.findViewById<View>(R.id.tv_seekbar_position_bar) }
    private val scrubberLazy = lazy { view.findViewById<View>(R.id.tv_seekbar_scrubber) }
    private val scrubberLiveLazy = lazy { view.findViewById<View>(R.id.tv_seekbar_scrubber_live) }
    private val positionGuidelineLazy = lazy { view.findViewById<Guideline>(R.id.position_guideline) }
    private val bufferGuidelineLazy = lazy { view.findViewById<Guideline>(R.id.buffer_guideline) }
    private val seekGuidelineLazy = lazy { view.findViewById<Guideline>(R.id.seek_guideline) }
    /**
     * IDs returned by listenTo on the current playback, so bindPlaybackListeners can stop them
     * before binding again.
     */
    private val playbackListenerIds = mutableListOf<String>()

    private val activePlayback: Playback?
        get() = core.activePlayback

    private val scrubber: View
        get() = scrubberLazy.value
    private val scrubberLive: View
        get() = scrubberLiveLazy.value
    private val positionGuideline: Guideline
        get() = positionGuidelineLazy.value
    private val bufferGuideline: Guideline
        get() = bufferGuidelineLazy.value
    private val seekGuideline: Guideline
        get() = seekGuidelineLazy.value
    private val timeLeftView: TextView
        get() = timeLeftViewLazy.value
    private val watchedTimeView: TextView
        get() = watchedTimeViewLazy.value

    /**
     * When there is no active playback, this flag and the ones below read as false, and duration
     * reads as 0.0.
     */
    private val isDvrAvailable
        get() = activePlayback?.isDvrAvailable ?: false

    private val isDvrInUse
        get() = activePlayback?.isDvrInUse ?: false

    private val duration
        get() = activePlayback?.duration ?: 0.0

    private val isLiveAndCanPlay
        get() = activePlayback?.run { mediaType == Playback.MediaType.LIVE && canPlay } ?: false

    private val isVod
        get() = activePlayback?.mediaType == Playback.MediaType.VOD

    private val positionBar: View
        get() = positionBarLazy.value

    init {
        listenTo(core, InternalEvent.DID_CHANGE_ACTIVE_PLAYBACK.value) {
            // A new playback needs its own listeners; the ones on the old playback are stopped
            // inside bindPlaybackListeners.
            bindPlaybackListeners()
        }

        listenTo(core, PlayerInternalEvent.REQUEST_FOCUS.value) {
            onFocusRequested(it)
        }

        listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value) {
            handleInputKeyEvent(it)
        }

        listenTo(core, InternalEvent.WILL_HIDE_MEDIA_CONTROL.value) {
            hiding = true
        }

        listenTo(core, InternalEvent.DID_SHOW_MEDIA_CONTROL.value) {
            mediaControlShown = true
        }

        listenTo(core, InternalEvent.DID_HIDE_MEDIA_CONTROL.value) {
            hiding = false
            mediaControlShown = false
            // Once the control is hidden, the seek guideline snaps back to the real playback
            // percentage, so a scrub position that was shown but not committed is dropped.
            seekGuideline.setGuidelinePercent(playbackPercentage.toFloat())
        }

        listenTo(core, InternalEvent.DID_OPEN_MODAL.value) {
            modalOpen = true
            // Opening a modal calls resetSeekToCurrent, which resumes the controller and, for VOD,
            // moves the seek display back to the playback position.
            resetSeekToCurrent()
        }

        listenTo(core, InternalEvent.DID_CLOSE_MODAL.value) {
            modalOpen = false
        }

        listenTo(core, PlayerInternalEvent.WILL_SHOW_DRAWER.value) {
            drawerOpen = true
        }

        listenTo(core, PlayerInternalEvent.DID_HIDE_DRAWER.value) {
            drawerOpen = false
        }

        listenTo(core, PlayerInternalEvent.DID_REQUEST_SEEK_BAR.value) { bundle: Bundle? ->
            val key = bundle?.getSerializable(InternalEventData.QUICK_SEEK_DIRECTION.value) as? Key ?: return@listenTo
            seekByKey(key)
        }

        listenTo(core, PlayerInternalEvent.WILL_BEGIN_SCRUBBING.value) {
            scrubbing = true
        }

        listenTo(core, PlayerInternalEvent.DID_FINISH_SCRUBBING.value) {
            scrubbing = false
        }
    }

    /**
     * Focus is turned off now and requested again in a later pass of the message loop, because
     * requestFocus makes the view focusable again.
     */
    private fun disableFocusAndRequestFocusLater() {
        disableFocus()
        Handler().post {
            requestFocus()
        }
    }

    private fun seekPositionUpdated(seekPosition: Double) {
        // Example: seekPosition 30 with duration 120 gives 0.25, which is applied to the guideline
        // and sent to the container in the SCRUBBING payload.
        val percentage = seekPosition / duration
        seekGuideline.setGuidelinePercent(percentage.toFloat())
        core.activeContainer?.trigger(
            PlayerInternalEvent.SCRUBBING.value,
            Bundle().withPayload(InternalEventData.PERCENTAGE.value to percentage.toFloat())
        )
        if (isDvrAvailable) {
            updateLiveTimeText(seekPosition, duration)
            positionBar.setBackgroundResource(R.drawable.seekbar_position_selector)
            watchedTimeView.visibility = View.GONE
            // Only an exact 1.0, meaning the seek is at the very end of the range, gets the live
            // scrubber drawable.
            if (percentage == 1.0) {
                scrubber.setBackgroundResource(R.drawable.tv_scrubber_live_selector)
            } else {
                scrubber.setBackgroundResource(R.drawable.tv_scrubber_selector)
            }
        } else {
            updateVodTimeText(seekPosition, duration, percentage)
        }
    }

    private fun updateLiveTimeText(position: Double, duration: Double) {
        // For live content the text shows how far the position is behind the end (duration -
        // position), not the time watched.
        watchedTimeView.text = applicationContext.getString(R.string.tv_watched_time_live, (duration - position).asTimeInterval())
    }

    private fun updateVodTimeText(position: Double, duration: Double, percentage: Double) {
        watchedTimeView.text = position.asTimeInterval()
        // Remaining time is shown with a leading minus, for example "-" followed by the formatted
        // 90 seconds when position is 30 and duration is 120.
        timeLeftView.text = String.format("-%s", (duration - position).asTimeInterval())
        updateWatchedTimeVisibility(percentage)
    }

    private fun handleInputKeyEvent(bundle: Bundle?) {
        val keyEvent = bundle?.extractInputKey() ?: return
        val activePlayback = activePlayback
        val isIdle = activePlayback?.state == Playback.State.IDLE
        val isAd = activePlayback?.mediaType == Playback.MediaType.AD
        val isLive = activePlayback?.mediaType == Playback.MediaType.LIVE
        val hasFocusAndIsNotHiding = view.hasFocus() && !hiding
        // FAST_FORWARD and REWIND are acted on even when the bar has no focus.
        val quickSeekBar = listOf(Key.FAST_FORWARD, Key.REWIND).contains(keyEvent.key)
        // A long-pressed LEFT or RIGHT also starts a seek without focus, but only when no modal,
        // media control or drawer is shown.
        val quickSeekMediaControl =
            listOf(Key.LEFT, Key.RIGHT).contains(keyEvent.key) && keyEvent.isLongPress && !modalOpen && !mediaControlShown && !drawerOpen
        val drawerShown = (quickSeekBar && drawerOpen)
        // The checks run in order: idle, ad, and live without DVR are always ignored; then the key
        // must pass one of the three focus or quick-seek conditions, and a quick-seek key is
        // dropped while the drawer is open.
        when {
            isIdle -> return
            isAd -> return
            isLive && !isDvrAvailable -> return
            !(hasFocusAndIsNotHiding || quickSeekBar || quickSeekMediaControl) -> return
            drawerShown -> return
            else -> {
                when (keyEvent.action) {
                    Action.DOWN -> {
                        // On DOWN, only long-press repeats start a continuous seek; a short press
                        // is handled when the key comes UP.
                        if (keyEvent.isLongPress) {
                            handleSeekKey(keyEvent.key)
                        }
                    }
                    Action.UP -> {
                        onSeekKeyPressed(keyEvent.key)
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Only RIGHT and LEFT seek here, but focus is reset for any key.
     */
    private fun seekByKey(key: Key) {
        when (key) {
            Key.RIGHT -> seekController.seekStepwise(SeekDirection.RIGHT, ::seekPositionUpdated)
            Key.LEFT -> seekController.seekStepwise(SeekDirection.LEFT, ::seekPositionUpdated)
            else -> {
                // Do nothing
            }
        }
        disableFocusAndRequestFocusLater()
    }

    private fun resetSeekToCurrent() {
        // The controller resumes first; the displayed position is then reset only for VOD, since
        // live and DVR positions come from position updates.
        seekController.resume()
        if (isVod) {
            val position = playbackPosition
            seekPositionUpdated(position)
        }
    }

    private fun updateWatchedTimeVisibility(percentage: Double) {
        // Example: 0.95 makes the view invisible at once, 0.93 fades it out, and 0.5 fades it back
        // in, so the watched time stays clear of the time-left text near the end.
        if (percentage >= 0.94 || scrubbing) {
            watchedTimeView.visibility = View.INVISIBLE
        } else {
            val watchedTimeView = watchedTimeView
            if (percentage >= 0.920) {
                watchedTimeView.fadeOutIfVisible()
            } else {
                watchedTimeView.fadeInIfInvisible()
            }
        }
    }

    private fun bindPlaybackListeners() {
        // Stop and forget the previous playback's listeners first, so events are never handled
        // twice after a rebind.
        playbackListenerIds.forEach { stopListening(it) }
        playbackListenerIds.clear()

        // With no active playback, no listeners are bound and the list stays empty.
        val activePlayback = core.activePlayback ?: return

        playbackListenerIds.addAll(
            listOf(
                listenTo(activePlayback, Event.DID_LOAD_SOURCE.value) {
                    // Loading a source registers the whole set again on the same playback.
                    bindPlaybackListeners()
                },
                listenTo(activePlayback, Event.DID_COMPLETE.value) {
                    reset()
                },
                listenTo(activePlayback, Event.DID_STOP.value) {
                    reset()
                },
                listenTo(activePlayback, Event.DID_UPDATE_BUFFER.value) { bundle: Bundle? ->
                    updateVisibility()
                    if (isVod) {
                        // The buffer percentage arrives on a 0–100 scale; for example, 40 becomes
                        // a guideline percent of 0.4.
                        val percentage = (bundle?.getDouble("percentage") ?: 0.0) / 100
                        bufferGuideline.setGuidelinePercent(percentage.toFloat())
                    }
                },
                listenTo(activePlayback, Event.DID_UPDATE_POSITION.value) { bundle: Bundle? ->
                    val position = bundle?.getDouble("time") ?: 0.0
                    val percentage = (bundle?.getDouble("percentage") ?: 0.0) / 100
                    // The VOD position guideline always follows playback, even while a seek is
                    // shown.
                    if (isVod) {
                        positionGuideline.setGuidelinePercent(percentage.toFloat())
                    }
                    // Seek-guideline and text updates wait while the bar is hiding or while the
                    // controller is in any SeekStateBase state, so an ongoing seek is not
                    // overwritten by playback progress.
                    if (!hiding && seekController.state !is SeekState.SeekStateBase) {
                        updateVisibility()
                        if (isVod) {
                            seekGuideline.setGuidelinePercent(percentage.toFloat())
                            updateVodTimeText(position, duration, percentage)
                        } else if (isDvrAvailable) {
                            // For DVR, a negative percentage is clamped to 0, and both the seek
                            // and position guidelines are moved together.
                            seekGuideline.setGuidelinePercent(Math.max(percentage, 0.0).toFloat())
                            positionGuideline.setGuidelinePercent(Math.max(percentage, 0.0).toFloat())
                            updateLiveTimeText(position, duration)
                        }
                    }
                },
                listenTo(activePlayback, Event.DID_CHANGE_DVR_AVAILABILITY.value) {
                    updateVisibility()
                },
                listenTo(activePlayback, Event.DID_CHANGE_DVR_STATUS.value) {
                    updateVisibility()
                },
            )
        )
    }

    /**
     * Long-press actions; LEFT and RIGHT are routed differently here than in onSeekKeyPressed.
     */
    private fun handleSeekKey(key: Key) {
        when (key) {
            Key.RIGHT -> seekRight()
            Key.FAST_FORWARD -> seekFastForward()
            Key.LEFT -> seekLeft()
            Key.REWIND -> seekRewindSkip()
            else -> {
                // Do nothing
            }
        }
    }

    private fun clearFocus() {
        view.clearFocus()
    }

    private val playbackPercentage: Double
        get() {
            val playback = activePlayback
            // With no playback the result is 0.0; otherwise position over duration, for example 60
            // of 240 gives 0.25.
            return if (playback == null) 0.0 else playback.position / playback.duration
        }

    private val playbackPosition: Double
        get() {
            val playback = activePlayback
            return if (playback == null) 0.0 else playback.position
        }

    private fun onFocusRequested(bundle: Bundle?) {
        // Focus is taken only when the request names this plugin and the content can be seeked or
        // played live; any other request clears focus.
        if (bundle?.getString(InternalEventData.PLUGIN_NAME.value) == pluginEntry.name && (isVod || isDvrAvailable || isLiveAndCanPlay)) {
            requestFocus()
        } else {
            clearFocus()
        }
    }

    private fun onSeekKeyPressed(key: Key) {
        when (key) {
            Key.RIGHT -> seekController.seekStepwise(SeekDirection.RIGHT, ::seekPositionUpdated)
            Key.FAST_FORWARD -> seekForward()
            Key.LEFT -> seekController.seekStepwise(SeekDirection.LEFT, ::seekPositionUpdated)
            Key.REWIND -> seekRewind()
            // Navigation, back and stop keys drop the pending seek and return the display to the
            // current position.
            Key.BACK, Key.UP, Key.DOWN, Key.STOP -> {
                resetSeekToCurrent()
            }
            Key.PLAY, Key.PLAY_PAUSE -> {
                // PLAY and PLAY_PAUSE finish the seek with resume true; PAUSE finishes it with
                // resume false.
                seekController.finishSeeking(resume = true)
            }
            Key.PAUSE -> {
                seekController.finishSeeking(resume = false)
            }
            else -> {
                // Do nothing
            }
        }
    }

    private fun seekForward() {
        // When DVR is available but not in use, forward seeking is ignored; this check is repeated
        // in seekFastForward and seekRight.
        if (isDvrAvailable && !isDvrInUse) {
            return
        }

        // A second FAST_FORWARD while fast seeking calls release instead of starting another seek.
        if (seekController.state is SeekState.SeekStateBase.Seeking.FastSeeking) {
            seekController.release()
        } else {
            seekController.seekForward(::seekPositionUpdated)
            requestFocus()
        }
    }

    private fun seekFastForward() {
        if (isDvrAvailable && !isDvrInUse) {
            return
        }
        seekController.fastForward(::seekPositionUpdated)
        requestFocus()
    }

    private fun seekLeft() {
        seekController.seekWithDirection(SeekDirection.LEFT, ::seekPositionUpdated)
        requestFocus()
    }

    private fun seekRewind() {
        // Mirrors seekForward, but with no DVR check, since rewinding is allowed at the live edge.
        if (seekController.state is SeekState.SeekStateBase.Seeking.FastSeeking) {
            seekController.release()
        } else {
            seekController.rewind(::seekPositionUpdated)
            requestFocus()
        }
    }

    private fun seekRewindSkip() {
        seekController.rewindLongPress(::seekPositionUpdated)
        requestFocus()
    }

    private fun seekRight() {
        if (isDvrAvailable && !isDvrInUse) {
            return
        }

        seekController.seekWithDirection(SeekDirection.RIGHT, ::seekPositionUpdated)
        requestFocus()
    }

    private fun requestFocus() {
        // The view is made focusable first, because disableFocus turns that off.
        view.isFocusable = true
        view.requestFocus()
    }

    private fun updateVisibility() {
        // The same guard as in the position listener keeps the layout stable during a seek or a
        // hide.
        if (hiding || seekController.state is SeekState.SeekStateBase) {
            return
        }

        // DVR, and live content that can play, take priority over the media type; anything that is
        // neither live nor VOD hides the bar.
        if (isDvrAvailable || isLiveAndCanPlay) {
            showDvrControls()
        } else when (activePlayback?.mediaType) {
            Playback.MediaType.LIVE -> showLiveControls()
            Playback.MediaType.VOD -> showVodControls()
            else -> hide()
        }
    }

    private fun disableFocus() {
        view.isFocusable = false
    }

    override fun render() {
        super.render()
        // The outline provider is set after super.render, on the scrubber view inflated lazily
        // above.
        scrubber.outlineProvider = ScrubberOutlineProvider()
        // The bar starts unfocusable until a focus request or a seek key turns focus on.
        setupClickListener()
        updateVisibility()
        disableFocus()
    }

    private fun reset() {
        hide()
        // All four controller calls are made so that no seek state, held seek or scheduled seek is
        // left over for the next content.
        seekController.resetState()
        seekController.release()
        seekController.cancelSeeking()
        hiding = false
        positionGuideline.setGuidelinePercent(0f)
        seekGuideline.setGuidelinePercent(0f)
        bufferGuideline.setGuidelinePercent(0f)
        seekGuideline.requestLayout()
        // Passing zeros resets the VOD texts and, since the percentage is 0, fades the watched
        // time back in unless scrubbing.
        updateVodTimeText(0.0, 0.0, 0.0)
        view.requestLayout()
    }

    private fun setupClickListener() {
        view.setOnClickListener {
            // Clicking the bar commits the current seek and resumes playback.
            seekController.finishSeeking(resume = true)
        }
    }

    private fun showLiveControls() {
        // Live without DVR pins the position to the end and removes the scrubber and both texts;
        // the bar cannot take focus.
        positionGuideline.setGuidelinePercent(1f)
        positionBar.setBackgroundResource(R.drawable.seekbar_live_selector)
        scrubber.visibility = View.GONE
        watchedTimeView.visibility = View.GONE
        timeLeftView.visibility = View.GONE
        disableFocus()
        show()
    }

    private fun showVodControls() {
        positionBar.setBackgroundResource(R.drawable.seekbar_position_selector)
        scrubber.visibility = View.VISIBLE
        // Watched-time visibility follows the actual playback percentage, not a seek position.
        updateWatchedTimeVisibility(playbackPercentage)
        view.isFocusable = true
        show()
    }

    private fun showDvrControls() {
        // DVR in use shows the live scrubber marker; otherwise the position and seek guidelines
        // are pinned to the end with live drawables.
        if (isDvrInUse) {
            positionBar.setBackgroundResource(R.drawable.seekbar_position_selector)
            scrubber.setBackgroundResource(R.drawable.tv_scrubber_selector)
            scrubberLive.visibility = View.VISIBLE
        } else {
            positionGuideline.setGuidelinePercent(1f)
            seekGuideline.setGuidelinePercent(1f)
            positionBar.setBackgroundResource(R.drawable.seekbar_live_selector)
            scrubber.setBackgroundResource(R.drawable.tv_scrubber_live_selector)
            scrubberLive.visibility = View.GONE
        }
        watchedTimeView.visibility = View.GONE
        view.isFocusable = true
        // For live content without DVR (isLiveAndCanPlay), the scrubber keeps its space but is not
        // drawn.
        scrubber.visibility = if (isDvrAvailable) View.VISIBLE else View.INVISIBLE
        timeLeftView.visibility = View.GONE
        show()
    }

    override fun destroy() {
        // Release and cancel are called before super.destroy, so the controller is stopped before
        // the element is destroyed.
        seekController.release()
        seekController.cancelSeeking()
        super.destroy()
    }

    companion object {
        /**
         * The registry name, which is also the name checked in onFocusRequested; the factory
         * builds a TvSeekBar with the default controller.
         */
        private val pluginEntry = PluginEntry.Core("tvSeekBarPlugin") { core ->
            TvSeekBar(core)
        }

        val plugin: PluginEntry.Core
            get() = pluginEntry
    }
}
