/*
 * Checks the seek pieces built on a loaded Core: offsets from SeekCalculator, speed growth in
 * SeekScheduler, and SeekController pausing and moving a pending target that it applies once on
 * finish. It also covers QuickSeekCalculator totals and formatDurationRange. The controller and
 * scheduler read time only from one FakeClock that the tests set by hand, while repeated ticks run
 * on the Robolectric main looper.
 */
package com.selvoro.video.player.internal

import android.os.Looper
import com.selvoro.video.player.base.InternalEvent
import io.meltaria.player.Player
import io.meltaria.player.base.Options
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry
import io.meltaria.player.plugin.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SeekTest {

    /**
     * Starts playing at 1000 s of 4000 s. seek only records the whole seconds and never moves
     * position, so every target in these tests is computed from 1000.
     */
    class SeekablePlayback(source: String, mimeType: String?, options: Options) :
        Playback(source, mimeType, options, "seekable", { _, mime -> mime == MIME }) {
        override var state = State.PLAYING
        override val duration = 4000.0
        override var position = 1000.0
        override val canSeek = true
        val seeks = mutableListOf<Int>()
        override fun play(): Boolean { state = State.PLAYING; return true }
        override fun pause(): Boolean { state = State.PAUSED; return true }
        override fun seek(seconds: Int): Boolean { seeks += seconds; return true }
    }

    /**
     * Both times read the same value, so assigning now sets every time the seek code reads.
     */
    private class FakeClock(var now: Long = 0) : TimeProvider {
        override val currentTimeMillis get() = now
        override val startTimeMillis get() = now
    }

    private lateinit var core: Core
    private val clock = FakeClock()
    private val events = mutableListOf<String>()

    private val playback get() = core.activePlayback as SeekablePlayback

    @Before
    fun setUp() {
        Player.initialize(RuntimeEnvironment.getApplication())
        Loader.register(PlaybackEntry("seekable", { _, mime -> mime == MIME }, ::SeekablePlayback))
        core = Core(Options(source = "video", mimeType = MIME)).apply { load() }
        listOf(InternalEvent.WILL_BEGIN_SCRUBBING, InternalEvent.DID_FINISH_SCRUBBING).forEach { event ->
            core.on(event.value) { events += event.name }
        }
    }

    private fun controller() = SeekController(core, SeekPlaybackAdapter(core), SeekCalculator(), SeekScheduler(clock))

    @Test
    fun `steps and speeds move the position within the media`() {
        val calculator = SeekCalculator()
        // seekBy returns the offset, not the target: 10 s normally, cut to 5 at 95 of 100 and to
        // -3 at 3, so the target stays within 0..duration.
        assertEquals(10.0, calculator.seekBy(SeekDirection.RIGHT, 50.0, 100.0), 0.0)
        assertEquals(5.0, calculator.seekBy(SeekDirection.RIGHT, 95.0, 100.0), 0.0)
        assertEquals(-3.0, calculator.seekBy(SeekDirection.LEFT, 3.0, 100.0), 0.0)
        // A 4000 s video: duration / 80 = 50 s at MAX, 30 s at MEDIUM, 15 s at MIN.
        assertEquals(50.0, calculator.seekBySpeed(SeekDirection.RIGHT, Magnitude.MAX, 0.0, 4000.0), 0.0)
        assertEquals(-30.0, calculator.seekBySpeed(SeekDirection.LEFT, Magnitude.MEDIUM, 100.0, 4000.0), 0.0)
        assertEquals(15.0, calculator.seekBySpeed(SeekDirection.RIGHT, Magnitude.MIN, 0.0, 4000.0), 0.0)
    }

    @Test
    fun `the speed grows with the time since the seek began`() {
        val scheduler = SeekScheduler(clock)
        assertEquals(Magnitude.MIN, scheduler.currentSpeed)
        scheduler.recordTimestamp()
        // The speed is still MIN 2000 ms after recordTimestamp, MEDIUM by 3000 and MAX by 5000,
        // and nextSpeed wraps MAX back to MIN.
        clock.now = 2000
        assertEquals(Magnitude.MIN, scheduler.currentSpeed)
        clock.now = 3000
        assertEquals(Magnitude.MEDIUM, scheduler.currentSpeed)
        clock.now = 5000
        assertEquals(Magnitude.MAX, scheduler.currentSpeed)
        assertEquals(Magnitude.MIN, scheduler.nextSpeed(Magnitude.MAX))
    }

    @Test
    fun `stepwise seek pauses, moves the target and applies it on finish`() {
        val controller = controller()
        val positions = mutableListOf<Double>()
        // Each step moves the pending target 10 s from the previous one and reports it. The
        // playback only pauses, and nothing is sought yet.
        controller.seekStepwise(SeekDirection.RIGHT) { positions += it }
        controller.seekStepwise(SeekDirection.RIGHT) { positions += it }
        assertEquals(Playback.State.PAUSED, playback.state)
        assertEquals(listOf(1010.0, 1020.0), positions)
        // Finishing applies only the final target as whole seconds and plays again. The scrubbing
        // begun by the first step is closed, with one event of each kind across both steps.
        controller.finishSeeking(resume = true)
        assertEquals(listOf(1020), playback.seeks)
        assertEquals(Playback.State.PLAYING, playback.state)
        assertEquals(SeekState.NoSeek, controller.state)
        assertEquals(listOf("WILL_BEGIN_SCRUBBING", "DID_FINISH_SCRUBBING"), events)
    }

    @Test
    fun `resume drops the target and plays again when it played before`() {
        val controller = controller()
        controller.seekStepwise(SeekDirection.LEFT) {}
        // Resuming drops the target, so no seek reaches the playback, and restores play because
        // the playback was playing when seeking began.
        controller.resume()
        assertTrue(playback.seeks.isEmpty())
        assertEquals(Playback.State.PLAYING, playback.state)
    }

    @Test
    fun `fast forward moves the target on every tick at the scheduled speed`() {
        val controller = controller()
        val positions = mutableListOf<Double>()
        controller.fastForward { positions += it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        // Three ticks (0, 100 and 200 ms) of 15 s at MIN.
        assertEquals(listOf(1015.0, 1030.0, 1045.0), positions)
        // At 5000 ms the speed is MAX, so the one tick in the next 100 ms adds 50 s: 1045 + 50 =
        // 1095.
        clock.now = 5000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1095.0, positions.last(), 0.0)
        controller.finishSeeking(resume = false)
        assertEquals(listOf(1095), playback.seeks)
        assertEquals(Playback.State.PAUSED, playback.state)
        // Finishing also stops the ticks, so idling longer adds no positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(4, positions.size)
    }

    @Test
    fun `quick seek adds up the seconds per direction and stops at the live edge`() {
        val quickSeek = QuickSeekCalculator()
        // Each call returns the new position and the seconds added in this direction: 10, then 20,
        // then 30, even though 95 + 10 is capped at the limit of 100.
        assertEquals(60.0 to 10, quickSeek.increaseTime(50.0, 100.0, false))
        assertEquals(70.0 to 20, quickSeek.increaseTime(60.0, 100.0, false))
        assertEquals(100.0 to 30, quickSeek.increaseTime(95.0, 100.0, false))
        // Turning to decreaseTime restarts the total at 10, and a decrease from 5 stops at 0.
        assertEquals(60.0 to 10, quickSeek.decreaseTime(70.0))
        assertEquals(0.0 to 20, quickSeek.decreaseTime(5.0))
        quickSeek.reset()
        assertEquals(20.0 to 10, quickSeek.increaseTime(10.0, 100.0, false))
        assertNull(quickSeek.increaseTime(10.0, 100.0, true))
    }

    @Test
    fun `duration ranges`() {
        // Inputs are milliseconds. 600000 still falls in the range ending at 10:00, and one
        // millisecond more falls in the open-ended one.
        assertEquals("undefined", formatDurationRange(0))
        assertEquals("00:01 - 01:00", formatDurationRange(30000))
        assertEquals("02:01 - 03:00", formatDurationRange(150000))
        assertEquals("07:01 - 10:00", formatDurationRange(600000))
        assertEquals("10:01 +", formatDurationRange(600001))
    }

    companion object {
        private const val MIME = "seekable/type"
    }
}
