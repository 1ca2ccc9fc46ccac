/*
 * Drives seeking on the core's active playback through the state property. A session starts in
 * NoSeek; pauseForSeek pauses playback, saves its position and moves to Idle; one of three Seeking
 * variants then runs while a coroutine advances the position. The public seek methods call seek
 * with a direction and two flags, seekStepwise moves one step per call, and finishSeeking or
 * resume end the session. The seek position lives apart from the playback and is written to it
 * only in seekTo, while positionCallback receives each intermediate value. Every state change is
 * reported to seekEventHandler.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.Magnitude.MIN
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.components.Playback.State.PAUSED
import io.meltaria.player.components.Playback.State.PLAYING
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class SeekController internal constructor(
    private val core: Core,
    private val seekEventHandler: SeekPlaybackAdapter,
    private val seekStepCalculator: SeekCalculator,
    private val seekSpeedCalculator: SeekScheduler
) {

    /**
     * Leaves a session without seeking. FastSeeking is only cancelled, which leaves state Idle
     * with playback still paused. A regular fast-forward, or Idle, restores play if playback was
     * PLAYING before pauseForSeek and then resets to NoSeek. A long-press seek and NoSeek are left
     * unchanged.
     */
    fun resume() {
        val playback = core.activePlayback ?: return

        when (state) {
            is SeekState.SeekStateBase.Seeking.FastSeeking -> cancelSeek()
            is SeekState.SeekStateBase.Seeking.FastForwardingRewindingRegular -> {
                cancelSeek()
                resumeIfPlaying(playback)
            }
            is SeekState.SeekStateBase.Idle -> resumeIfPlaying(playback)
            else -> return
        }
    }

    fun seekForward(positionCallback: (Double) -> Unit) {
        seek(SeekDirection.RIGHT, false, false, positionCallback)
    }

    fun seekWithDirection(direction: SeekDirection, positionCallback: (Double) -> Unit) {
        seek(direction, true, false, positionCallback)
    }

    /**
     * Commits seekPosition to the playback. Any running Seeking variant is cancelled first, then
     * seekTo seeks, plays if resume is true and resets to NoSeek. In NoSeek nothing happens.
     */
    fun finishSeeking(resume: Boolean) {
        val playback = core.activePlayback ?: return

        when (state) {
            is SeekState.SeekStateBase.Idle -> {}
            is SeekState.SeekStateBase.Seeking -> cancelSeek()
            else -> return
        }
        seekTo(playback, resume)
    }

    fun fastForward(positionCallback: (Double) -> Unit) {
        seek(SeekDirection.RIGHT, true, true, positionCallback)
    }

    /**
     * Opens a session if needed. In Idle it moves seekPosition by one step from seekStepCalculator
     * and reports it. While a seek is running, a call only cancels it, so a second call is needed
     * to take a step.
     */
    fun seekStepwise(direction: SeekDirection, positionCallback: (Double) -> Unit) {
        val playback = core.activePlayback ?: return

        if (state is SeekState.NoSeek) {
            pauseForSeek()
        }

        when (state) {
            is SeekState.SeekStateBase.Seeking -> cancelSeek()
            is SeekState.SeekStateBase.Idle -> {
                seekPosition += seekStepCalculator.seekBy(direction, seekPosition, playback.duration)
                positionCallback(seekPosition)
            }
            else -> {}
        }
    }

    /**
     * NaN marks that no session position exists.
     */
    fun resetState() {
        state = SeekState.NoSeek
        seekPosition = Double.NaN
    }

    fun rewind(positionCallback: (Double) -> Unit) {
        seek(SeekDirection.LEFT, false, false, positionCallback)
    }

    /**
     * Acts only in NoSeek. It records the playback state so resume can restore play, and copies
     * the position as the starting seekPosition, before pausing.
     */
    fun pauseForSeek() {
        val playback = core.activePlayback ?: return

        if (state is SeekState.NoSeek) {
            state = SeekState.SeekStateBase.Idle
            previousPlaybackState = playback.state
            seekPosition = playback.position

            if (playback.state != PAUSED) playback.pause()
        }
    }

    fun rewindLongPress(positionCallback: (Double) -> Unit) {
        seek(SeekDirection.LEFT, false, true, positionCallback)
    }

    fun cancelSeeking() = cancelSeek()
    fun release() = cancelSeek()

    /**
     * A regular fast-forward in the same direction raises its speed through nextSpeed and keeps
     * the running job; the opposite direction cancels it and starts over. A long-press seek
     * becomes a regular one at its current speed, with no new job. From Idle a new auto seek
     * starts unless the position already sits at the bound it would move toward. A running
     * FastSeeking ignores the call.
     */
    private fun seek(
        direction: SeekDirection,
        autoProgressSpeed: Boolean,
        isFastForwardRewindLongPress: Boolean,
        positionCallback: (Double) -> Unit
    ) {
        val playback = core.activePlayback ?: return

        if (state is SeekState.NoSeek) pauseForSeek()

        when (state) {
            is SeekState.SeekStateBase.Seeking.FastForwardingRewindingRegular -> {
                // The local copy shadows the property, so writes below go through this.state and
                // still reach the observer.
                val state = state as SeekState.SeekStateBase.Seeking.FastForwardingRewindingRegular
                if (state.direction == direction) {
                    this.state = state.copy(speed = seekSpeedCalculator.nextSpeed(state.speed))
                    return
                } else {
                    cancelSeek()
                }
            }
            is SeekState.SeekStateBase.Seeking.FastForwardingRewindingLongPress -> {
                val state = state as SeekState.SeekStateBase.Seeking.FastForwardingRewindingLongPress
                this.state = SeekState.SeekStateBase.Seeking
                    .FastForwardingRewindingRegular(state.direction, state.speed)
                return
            }
            is SeekState.SeekStateBase.Idle -> {
                if (!isSeekAllowed(playback, autoProgressSpeed, direction)) return
            }
            else -> return
        }

        startAutoSeek(
            autoProgressSpeed,
            direction,
            playback,
            isFastForwardRewindLongPress,
            positionCallback
        )
    }

    /**
     * Long press takes precedence over autoProgressSpeedEnabled when choosing the variant, and
     * every variant starts at speed MIN. The timestamp is recorded before the first tick.
     */
    private fun startAutoSeek(
        autoProgressSpeedEnabled: Boolean,
        direction: SeekDirection,
        playback: Playback,
        isFastForwardRewindLongPress: Boolean,
        positionCallback: (Double) -> Unit
    ) {
        state = when {
            isFastForwardRewindLongPress -> SeekState.SeekStateBase.Seeking.FastForwardingRewindingLongPress(
                direction,
                MIN
            )
            autoProgressSpeedEnabled ->
                SeekState.SeekStateBase.Seeking.FastSeeking(direction, MIN)
            else -> SeekState.SeekStateBase.Seeking.FastForwardingRewindingRegular(
                direction,
                MIN
            )
        }

        seekSpeedCalculator.recordTimestamp()
        // Ticks every 100 ms on the main dispatcher until the job is cancelled or canContinueSeek
        // fails; for example, a regular rewind stops once seekPosition equals exactly 0.0. After
        // the loop, cancelSeek drops state to Idle. The job lives in GlobalScope and stops only
        // this way or through cancelSeek.
        seekJob = GlobalScope.launch(Dispatchers.Main) {
            while (isActive && canContinueSeek(playback)) {
                updateSeekPosition(playback, positionCallback)
                delay(CLOCK_SCHEDULED_INTERVAL)
            }
            cancelSeek()
        }
    }

    /**
     * Its cast assumes a Seeking state, which canContinueSeek checks just before each call.
     * FastSeeking and long-press states refresh their speed from seekSpeedCalculator.currentSpeed
     * on each tick, while a regular state keeps the speed that seek set. The step is computed from
     * the refreshed state.
     */
    private fun updateSeekPosition(
        playback: Playback,
        positionCallback: (Double) -> Unit
    ) {
        val state = state as SeekState.SeekStateBase.Seeking
        val dirState = state
        if (dirState is SeekState.SeekStateBase.Seeking.FastSeeking) {
            this.state = dirState.copy(speed = seekSpeedCalculator.currentSpeed)
        }

        if (dirState is SeekState.SeekStateBase.Seeking.FastForwardingRewindingLongPress) {
            this.state = dirState.copy(speed = seekSpeedCalculator.currentSpeed)
        }

        val currentState = this.state as SeekState.SeekStateBase.Seeking

        seekPosition += seekStepCalculator.seekBySpeed(
            direction = currentState.direction,
            speed = currentState.speed,
            playbackTime = seekPosition,
            duration = playback.duration
        )

        positionCallback(seekPosition)
    }

    /**
     * The position is truncated toward zero, so 12.9 becomes 12. resetState then ends the session,
     * so the next call starts from NoSeek.
     */
    private fun seekTo(playback: Playback, shouldPlayVideo: Boolean) {
        playback.seek(seekPosition.toInt())
        if (shouldPlayVideo) playback.play()
        resetState()
    }

    private fun resumeIfPlaying(playback: Playback) {
        if (previousPlaybackState == PLAYING) playback.play()
        resetState()
    }

    private fun canContinueSeek(playback: Playback): Boolean {
        val state = state

        if (state !is SeekState.SeekStateBase.Seeking) {
            return false
        }

        return isSeekAllowed(
            playback,
            state is SeekState.SeekStateBase.Seeking.FastSeeking,
            state.direction
        )
    }

    /**
     * Bounds apply only when autoProgressSpeed is false: a rightward move is refused when
     * seekPosition equals duration exactly, and a leftward one when it equals 0.0. FastSeeking is
     * therefore never stopped here.
     */
    private fun isSeekAllowed(playback: Playback, autoProgressSpeed: Boolean, direction: SeekDirection): Boolean {
        val disabledForward = !autoProgressSpeed && direction == SeekDirection.RIGHT && seekPosition == playback.duration
        val disabledBack = !autoProgressSpeed && direction == SeekDirection.LEFT && seekPosition == 0.0

        return !(disabledForward || disabledBack)
    }

    /**
     * Does nothing outside Seeking, so it never moves NoSeek to Idle. Otherwise it cancels the job
     * and drops to Idle, keeping the pause and seekPosition.
     */
    private fun cancelSeek() {
        if (state is SeekState.SeekStateBase.Seeking) {
            seekJob?.cancel()
            state = SeekState.SeekStateBase.Idle
        }
    }

    /**
     * Every assignment, even one to an equal value, is passed to onStateChanged with the old and
     * new states.
     */
    var state: SeekState by Delegates.observable(SeekState.NoSeek) { _, old, new ->
        seekEventHandler.onStateChanged(old, new)
    }
        private set

    /**
     * Set from playback.position in pauseForSeek and written to the playback only in seekTo.
     */
    private var seekPosition: Double = Double.NaN

    private var seekJob: Job? = null

    /**
     * Captured in pauseForSeek. Only PLAYING makes resumeIfPlaying restart playback.
     */
    private var previousPlaybackState: Playback.State? = null

    companion object {
        /**
         * Milliseconds between ticks of the auto seek loop.
         */
        private const val CLOCK_SCHEDULED_INTERVAL = 100L
    }
}
