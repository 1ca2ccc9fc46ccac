/*
 * Shows a Leanback overlay with rewind, play/pause and fast-forward buttons, and forwards each
 * click to a weakly held Listener. The host pushes duration, position and buffered position in
 * seconds, and the fragment stores them on the row in milliseconds. The host also pushes the pause
 * state, which flips the play/pause icon and shows the overlay. While playing, the overlay hides
 * itself autoHideOverlayDelayMS after it was last shown or resumed. A Timer thread handles this by
 * posting the hide back to the UI thread. The screen is kept on between onStart and onStop.
 */
package br.tv.horizonte.android.premierefc.usecases.player.custom

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.leanback.app.PlaybackSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ControlButtonPresenterSelector
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackControlsRow.PlayPauseAction
import androidx.leanback.widget.PlaybackControlsRowPresenter

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Handles video playback controls.
 *
 */
class PlaybackControlsFragment : PlaybackSupportFragment() {

    interface Listener {
        fun onPlayPauseAction()
        fun onRewindAction()
        fun onFastForwardAction()
    }

    /**
     * If this is null or its reference has been cleared, clicks are silently dropped.
     */
    var listener: WeakReference<Listener>? = null

    /**
     * These are lazy, so context is first read in setupLeanbackControls during onCreate.
     */
    private val playPauseAction by lazy { PlaybackControlsRow.PlayPauseAction(context) }
    private val rewindAction by lazy { PlaybackControlsRow.RewindAction(context) }
    private val fastForwardAction by lazy { PlaybackControlsRow.FastForwardAction(context) }
    private val playbackControlsRow by lazy { PlaybackControlsRow() }

    /**
     * At most one countdown is pending, because each schedule cancels and replaces the previous
     * timer.
     */
    private var autoHideOverlayTimer: Timer? = null

    /**
     * This serves as both the initial delay and the period of the timer.
     */
    public var autoHideOverlayDelayMS: Long = 5000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLeanbackControls()
        // Keep the screen on during playback; the flag is cleared again in onStop.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The overlay starts hidden, without animation.
        hideControlsOverlay(false)
    }

    override fun onStart() {
        super.onStart()
        // The flag is added again on every start, because onStop clears it.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // region Leanback controls
    public fun setState(paused: Boolean) {
        if (paused) {
            playPauseAction.index = PlayPauseAction.INDEX_PLAY
            if (!isControlsOverlayVisible) {
                // Showing the overlay also schedules an auto-hide, but hideOverlay skips the hide
                // while the icon is INDEX_PLAY, so a paused overlay stays visible.
                showControlsOverlay(true)
            }
        } else {
            playPauseAction.index = PlayPauseAction.INDEX_PAUSE
            if (isControlsOverlayVisible) {
                // When playback resumes with the overlay visible, the countdown restarts.
                scheduleAutoHideOverlay()
            }
        }
        notifyPlaybackRowChanged()
    }

    override fun showControlsOverlay(runAnimation: Boolean) {
        super.showControlsOverlay(runAnimation)
        // Every show restarts the auto-hide countdown.
        scheduleAutoHideOverlay()
    }

    public fun setPosition(seconds: Long) {
        // For example, 42 seconds becomes 42000 ms.
        playbackControlsRow.currentPosition = seconds * 1000
        notifyPlaybackRowChanged()

        // Once the position reaches or passes the duration, the overlay is hidden without
        // animation.
        if (playbackControlsRow.currentPosition >= playbackControlsRow.duration) {
            hideControlsOverlay(false)
        }
    }

    public fun setBufferedPosition(seconds: Long) {
        playbackControlsRow.bufferedPosition = seconds * 1000
        notifyPlaybackRowChanged()
    }

    public fun setDuration(seconds: Long) {
        playbackControlsRow.duration = seconds * 1000
        notifyPlaybackRowChanged()
    }

    private fun setupLeanbackControls() {
        val presenter = PlaybackControlsRowPresenter()

        presenter.setSecondaryActionsHidden(false)
        presenter.setOnActionClickedListener { onClickPlaybackControlAction(it) }

        val primaryActionsAdapter = ArrayObjectAdapter(ControlButtonPresenterSelector())
        // The add order sets the left-to-right order of the buttons.
        primaryActionsAdapter.add(rewindAction)
        primaryActionsAdapter.add(playPauseAction)
        primaryActionsAdapter.add(fastForwardAction)

        val presenterSelector = ClassPresenterSelector()
        presenterSelector.addClassPresenter(PlaybackControlsRow::class.java, presenter)

        playbackControlsRow.primaryActionsAdapter = primaryActionsAdapter

        val mRowsAdapter = ArrayObjectAdapter(presenterSelector)
        mRowsAdapter.add(playbackControlsRow)
        adapter = mRowsAdapter
    }
    // endregion

    // region Leanback events
    private fun onClickPlaybackControlAction(action: Action) {
        // Clicks are matched against the three lazy instances; any other action is ignored.
        when (action) {
            playPauseAction -> listener?.get()?.onPlayPauseAction()
            rewindAction -> listener?.get()?.onRewindAction()
            fastForwardAction -> listener?.get()?.onFastForwardAction()
        }
    }
    // endregion

    // region Auto Hide Controls Overlay
    private fun hideOverlay(fragment: PlaybackControlsFragment) {
        // If the fragment is detached there is no activity, so nothing happens.
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            val isControlPlaying = fragment.playPauseAction.index == PlayPauseAction.INDEX_PAUSE
            // The hide happens only for a live, resumed fragment whose button shows pause, which
            // means playback is running.
            if (!activity.isFinishing && fragment.isResumed && isControlPlaying) {
                fragment.hideControlsOverlay(true)
            }
        }
    }

    private fun scheduleAutoHideOverlay() {
        val delay = autoHideOverlayDelayMS
        autoHideOverlayTimer?.cancel()
        // The timer runs on a non-daemon thread named after this class.
        autoHideOverlayTimer = Timer(javaClass.name, false).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    val currentTimer = autoHideOverlayTimer
                    // The task cancels the timer on its first run, so it fires once per schedule
                    // despite the period.
                    currentTimer?.cancel()
                    hideOverlay(this@PlaybackControlsFragment)
                }
            }, delay, delay)
        }
    }
    // endregion
}
