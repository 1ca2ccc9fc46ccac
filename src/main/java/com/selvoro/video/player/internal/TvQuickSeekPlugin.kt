/*
 * Turns LEFT and RIGHT key releases on a TV into quick seeks, with an on-screen rotating arrow,
 * fading icons and a seconds label. onInputKey checks that no media control, drawer or modal is
 * open and that seeking applies. seekByKey then asks QuickSeekCalculator for a target and a step,
 * and handleSeekResult either seeks with feedback, hands off to the seek bar, or plays a short
 * nudge animation. The visibility flags are set from core events in init. The calculator's state
 * is cleared by hideFeedback, which runs on auto-hide, when media control or play/pause feedback
 * shows, and on seek-bar handoff.
 */
package com.selvoro.video.player.internal

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEventData

import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.extensions.extractInputKey
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.core.OverlayPlugin

/**
 * The timer and the calculator default to new instances, but callers can pass their own.
 */
internal class TvQuickSeekPlugin(
    core: Core,
    private val timeScheduler: RepeatingTimer = PeriodicTimer(),
    private val manager: QuickSeekCalculator = QuickSeekCalculator()
) : OverlayPlugin(core, "tvquickseekplugin") {

    companion object {
        /**
         * The entry name matches the plugin name passed to OverlayPlugin, and the entry builds
         * instances through TvQuickSeekPluginFactory.
         */
        private val pluginEntry = PluginEntry.Core(name = "tvquickseekplugin",
            factory = TvQuickSeekPluginFactory)
        internal fun getPluginEntry() = pluginEntry
    }

    /**
     * The layout is inflated once, on first use, against a throwaway ConstraintLayout with
     * attachToRoot false, so its layout params resolve without the view being attached.
     */
    private val quickSeekRootView: ViewGroup by lazy {
        LayoutInflater.from(applicationContext)
            .inflate(R.layout.tv_quick_seek_plugin,
                ConstraintLayout(applicationContext), false) as ViewGroup
    }
    /**
     * Child lookups go through view, which returns quickSeekRootView, so the first lookup also
     * inflates the layout.
     */
    private val quickSeekContainer: ConstraintLayout by lazy {
        view.findViewById<ConstraintLayout>(R.id.tv_quick_seek_plugin)
    }

    private val forwardIcon: ImageView by lazy {
        view.findViewById<ImageView>(R.id.quick_seek_forward_drawable)
    }

    private val backwardIcon: ImageView by lazy {
        view.findViewById<ImageView>(R.id.quick_seek_backward_drawable)
    }

    private val drawerContainer: ViewGroup by lazy {
        view.findViewById<ViewGroup>(R.id.drawable_container)
    }

    private val durationTextView: AppCompatTextView by lazy {
        view.findViewById<AppCompatTextView>(R.id.quick_seek_duration)
    }

    /**
     * These three flags mirror core events, and any of them being true makes isSeekAllowed reject
     * input.
     */
    private var mediaControlVisible = false
    private var drawerVisible = false
    private var modalOpen = false
    private var rotationAnimator: ObjectAnimator? = null
    private var feedBackAnimator: AnimatorSet? = null
    private var seekAnimator: AnimatorSet? = null
    /**
     * This is the cumulative target angle of drawerContainer. hideFeedback does not reset it, so
     * each spin continues from where the last one ended.
     */
    private var rotationAngle: Float = 0f

    init {
        listenTo(core, Event.DID_RECEIVE_INPUT_KEY.value, ::onInputKey)
        listenTo(core, InternalEvent.WILL_SHOW_MEDIA_CONTROL.value) {
            mediaControlVisible = true
            hideFeedback()
        }
        listenTo(core, InternalEvent.DID_HIDE_MEDIA_CONTROL.value) { mediaControlVisible = false }
        listenTo(core, com.selvoro.video.player.base.InternalEvent.WILL_SHOW_DRAWER.value) { drawerVisible = true }
        listenTo(core, com.selvoro.video.player.base.InternalEvent.DID_HIDE_DRAWER.value) { drawerVisible = false }
        listenTo(core, InternalEvent.DID_OPEN_MODAL.value) { modalOpen = true }
        listenTo(core, InternalEvent.DID_CLOSE_MODAL.value) { modalOpen = false }

        // Hide the quick seek feedback when the play/pause feedback is shown
        listenTo(core, com.selvoro.video.player.base.InternalEvent.WILL_SHOW_PLAY_PAUSE_FEEDBACK.value) { hideFeedback() }
    }

    private fun hideFeedback() {
        manager.reset()
        quickSeekContainer.startAnimator(R.animator.fade_out) { durationTextView.text = "" }
    }

    /**
     * Trace from 0: RIGHT is clean, so the angle becomes 450 and the spin starts at 90; a second
     * RIGHT is not clean (450 % 360 = 90), so it becomes 810. LEFT from 0 gives -360, and LEFT
     * from 450 gives 0. A running animator is cancelled first, and its current value becomes the
     * new start, so the spin does not jump.
     */
    private fun rotateDrawable(direction: Key) {
        rotationAnimator?.cancel()
        var startValue = 0f
        val isAtCleanDegree = rotationAngle % 360f == 0f
        when (direction) {
            Key.RIGHT -> {
                startValue = (rotationAnimator?.animatedValue as? Float) ?: 90f
                rotationAngle += if (isAtCleanDegree) 450f else 360f
            }
            Key.LEFT -> {
                startValue = (rotationAnimator?.animatedValue as? Float) ?: 0f
                rotationAngle -= if (isAtCleanDegree) 360f else 450f
            }
            else -> {}
        }

        // The first rotation uses accelerate-decelerate; later rotations, which continue an
        // earlier one, only decelerate.
        val interpolator = rotationAnimator?.let {
            DecelerateInterpolator()
        } ?: AccelerateDecelerateInterpolator()

        rotationAnimator = drawerContainer.createRotationAnimator(
            startValue,
            rotationAngle,
            interpolator
        )

        rotationAnimator?.start()
    }

    /**
     * This is the nudge used when no real seek happens: it turns 60 degrees toward the key in 200
     * ms, then RotationAnimator swings it back to 0.
     */
    private fun animateDrawableRotation(direction: Key) {
        val rotationValue = if (direction == Key.RIGHT) 60f else -60f

        val animator = drawerContainer.createRotationAnimator(
            startAngle = 0f,
            endAngle = rotationValue,
            interpolator = DecelerateInterpolator()
        )
        animator.apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    RotationAnimator().animateRotation(drawerContainer, rotationValue, 0f)
                }
            })
            duration = 200
            start()
        }
    }

    /**
     * The icon for the pressed direction fades in and the other fades out, the container fades in
     * and the label fades out. Callers keep the returned set so the next call can cancel it.
     */
    private fun createFadeAnimator(direction: Key): AnimatorSet {
        val viewsToAnimate = mutableListOf<Pair<Int, View>>()

        when (direction) {
            Key.RIGHT -> {
                viewsToAnimate.add(R.animator.fade_out to backwardIcon)
                viewsToAnimate.add(R.animator.fade_in to forwardIcon)
            }
            Key.LEFT -> {
                viewsToAnimate.add(R.animator.fade_out to forwardIcon)
                viewsToAnimate.add(R.animator.fade_in to backwardIcon)
            }
            else -> {}
        }

        viewsToAnimate.add(R.animator.fade_in to quickSeekContainer)
        viewsToAnimate.add(R.animator.fade_out to durationTextView)

        return viewsToAnimate.playAnimatorsTogether()
    }

    /**
     * Seeking reacts only to Action.UP, so other actions on LEFT or RIGHT are ignored.
     */
    private fun onInputKey(data: Bundle?) {
        val inputKey = data?.extractInputKey() ?: return
        val playback = core.activePlayback ?: return

        if (!isSeekAllowed(playback)) return

        if (inputKey.action == Action.UP) when (inputKey.key) {
            Key.RIGHT, Key.LEFT -> seekByKey(playback.position, playback.duration, inputKey.key)
            else -> {}
        }
    }

    /**
     * A null result from the calculator means no seek target, and the nudge animation plays
     * instead; performSeek returns Unit, so the elvis branch never follows it.
     */
    private fun handleSeekResult(seekResult: Pair<Double, Int>?, direction: Key) {
        seekResult?.run { performSeek(this, direction) } ?: seekLive(direction)
    }

    /**
     * Example: a result of (300.0, 90) has a step over 60, so feedback is hidden and the seek bar
     * is requested with the direction, without seeking here. For VOD, a target of exactly 0 or
     * duration is seeked first and then handed to the seek bar.
     */
    private fun performSeek(seekResult: Pair<Double, Int>, direction: Key) {
        val playback = core.activePlayback ?: return
        val (seekTarget, seekTime) = seekResult
        val isSkipForward = seekTime > 60

        if (isSkipForward) {
            hideFeedback()
            core.trigger(com.selvoro.video.player.base.InternalEvent.DID_REQUEST_SEEK_BAR.value,
                bundleOf(InternalEventData.QUICK_SEEK_DIRECTION.value to direction))
        } else {

            if (playback.mediaType == Playback.MediaType.VOD &&
                (seekTarget == 0.0 || seekTarget == playback.duration)
            ) {
                playback.seek(seekTarget.toInt())
                hideFeedback()
                core.trigger(com.selvoro.video.player.base.InternalEvent.DID_REQUEST_SEEK_BAR.value,
                    bundleOf(InternalEventData.QUICK_SEEK_DIRECTION.value to direction))
            } else {
                // seekLive sets this icon to 0 degrees, so its resting orientation depends on
                // which path ran last.
                forwardIcon.rotation = -90f
                core.trigger(com.selvoro.video.player.base.InternalEvent.WILL_SHOW_QUICK_SEEK_FEEDBACK.value)
                rotateDrawable(direction)
                feedBackAnimator?.cancel()
                feedBackAnimator = createFadeAnimator(direction)

                // The step label appears 400 ms after the key; a step of 0 leaves it blank.
                Handler().postDelayed({
                    if (seekTime != 0) {
                        durationTextView.text = seekTime.toString()
                        durationTextView.startAnimator(R.animator.fade_in)
                    }
                }, 400)

                startAutoHideTimer()
                playback.seek(seekTarget.toInt())
                core.activeContainer?.trigger(com.selvoro.video.player.base.InternalEvent.DID_QUICK_SEEK.value)
            }
        }
    }

    /**
     * LIVE without available DVR skips the calculator. RIGHT passes isLiveWithoutDvr so the
     * calculator can limit forward steps; LEFT needs only the position.
     */
    private fun seekByKey(playbackPosition: Double, playbackDuration: Double, key: Key) {
        if (isLiveDvrUnavailable()) {
            seekLive(key)
        } else {
            val seek = when (key) {
                Key.RIGHT -> {
                    manager.increaseTime(playbackPosition, playbackDuration, isLiveWithoutDvr())
                }
                Key.LEFT -> manager.decreaseTime(playbackPosition)
                else -> return
            }
            handleSeekResult(seek, key)
        }
    }

    private fun seekLive(direction: Key) {
        forwardIcon.rotation = 0f
        animateDrawableRotation(direction)
        seekAnimator?.cancel()
        seekAnimator = createFadeAnimator(direction)
        startAutoHideTimer()
    }

    /**
     * autoHide stops the timer on its first run, so the repeating schedule acts as a single 3000
     * ms hide.
     */
    private fun startAutoHideTimer() {
        timeScheduler.scheduleRepeating(3000, ::autoHide)
        timeScheduler.start()
    }

    private fun autoHide() {
        hideFeedback()
        timeScheduler.stop()
    }

    /**
     * This checks DVR in use, while isLiveDvrUnavailable checks DVR availability; each is false
     * when there is no active playback.
     */
    private fun isLiveWithoutDvr() = core.activePlayback?.let { playback ->
        playback.mediaType == Playback.MediaType.LIVE && !playback.isDvrInUse
    } ?: false

    private fun isLiveDvrUnavailable() = core.activePlayback?.let { playback ->
        playback.mediaType == Playback.MediaType.LIVE && !playback.isDvrAvailable
    } ?: false

    /**
     * LIVE without available DVR passes even when canSeek is false, so the nudge can still play.
     */
    private fun isSeekAllowed(playback: Playback) =
        !mediaControlVisible && !drawerVisible && !modalOpen && playback.let {
            isLiveDvrUnavailable() || it.canSeek
        }

    override val view: ViewGroup
        get() = quickSeekRootView

    /**
     * The timer is stopped so autoHide cannot touch the views after the plugin is destroyed.
     */
    override fun destroy() {
        super.destroy()
        timeScheduler.stop()
    }
}
