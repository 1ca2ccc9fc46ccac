/*
 * Feeds PlaybackTracker a fake VOD playback and a hand-set clock, then builds hits through
 * GAEventBuilder and reads the custom metrics from the resulting map. The tracker keeps state
 * between hits, so each watched-percentage bucket is sent only on the first hit that computes it.
 * Its timers measure loading and play time through the clock lambda.
 */
package com.selvoro.video.player.plugin.container.timer

import io.meltaria.player.Player
import io.meltaria.player.base.Options
import io.meltaria.player.components.Container
import io.meltaria.player.components.Playback
import io.meltaria.player.components.PlaybackEntry
import io.meltaria.player.plugin.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GATrackingTest {

    class FakePlayback(source: String, mimeType: String?, options: Options) :
        Playback(source, mimeType, options, "gafake", { _, mime -> mime == MIME }) {
        override var position = 0.0
        override var duration = 100.0
        override var mediaType = MediaType.VOD
    }

    private lateinit var container: Container
    private lateinit var playback: FakePlayback
    private lateinit var tracker: PlaybackTracker
    private var now = 0L

    @Before
    fun setUp() {
        Player.initialize(RuntimeEnvironment.getApplication())
        Loader.register(PlaybackEntry("gafake", { _, mime -> mime == MIME }, ::FakePlayback))
        container = Container(Options("video", MIME))
        container.load("video", MIME)
        playback = container.playback as FakePlayback
        // The lambda reads the current value of now, so tests move time by assigning it.
        tracker = PlaybackTracker(container) { now }
    }

    private fun metrics(action: GAAction) = GAEventBuilder
        .addCustomMetricData(GaTrackerGroup.create(RuntimeEnvironment.getApplication(), "UA-P", null).createEventBuilder(), action, tracker)
        .toMap()

    /**
     * Metric keys are "&cm" followed by the metric's numeric id.
     */
    private fun metric(id: GASchema.GACustomMetricIds) = "&cm${id.id}"

    @Test
    fun bucketsAreReportedOnceWhenThePositionReachesThem() {
        // 30 of 100 is 30%, past the 10 and 25 buckets but short of 50.
        playback.position = 30.0
        val pause = metrics(GAAction.PAUSE)
        assertEquals("1.0", pause[metric(GASchema.GACustomMetricIds.VIDEO_BUCKET10)])
        assertEquals("1.0", pause[metric(GASchema.GACustomMetricIds.VIDEO_BUCKET25)])
        assertFalse(pause.containsKey(metric(GASchema.GACustomMetricIds.VIDEO_BUCKET50)))

        // The buckets already sent are not sent again; START computes none.
        assertFalse(metrics(GAAction.PAUSE).containsKey(metric(GASchema.GACustomMetricIds.VIDEO_BUCKET25)))
        playback.position = 100.0
        assertFalse(metrics(GAAction.START).containsKey(metric(GASchema.GACustomMetricIds.VIDEO_BUCKET50)))

        // COMPLETE at 100% sends the remaining buckets and completion, but not bucket 10, which
        // the first PAUSE already sent.
        val complete = metrics(GAAction.COMPLETE)
        listOf(
            GASchema.GACustomMetricIds.VIDEO_BUCKET50, GASchema.GACustomMetricIds.VIDEO_BUCKET75,
            GASchema.GACustomMetricIds.VIDEO_BUCKET90, GASchema.GACustomMetricIds.VIDEO_BUCKET100,
            GASchema.GACustomMetricIds.VIDEO_COMPLETE
        ).forEach { assertEquals(it.name, "1.0", complete[metric(it)]) }
        assertFalse(complete.containsKey(metric(GASchema.GACustomMetricIds.VIDEO_BUCKET10)))
    }

    @Test
    fun liveStreamsReportNoBucketsNorCompletion() {
        playback.mediaType = Playback.MediaType.LIVE
        playback.position = 100.0
        val complete = metrics(GAAction.COMPLETE)
        // For live media, no metric key starting with &cm10 other than play time is sent, even for
        // COMPLETE at full position.
        assertFalse(complete.keys.any { it.startsWith("&cm10") && it != metric(GASchema.GACustomMetricIds.VIDEO_PLAYTIME) })
    }

    @Test
    fun watchedAndLoadingTimesComeFromTheClock() {
        // Loading runs from startBuffer at 0 to startSession at 1500 and is reported as 1500 ms.
        // Play time runs from 1500 to 61500 and is reported as 60 seconds.
        tracker.startBuffer()
        now = 1_500
        tracker.startSession()
        now = 61_500
        tracker.endBuffer()
        val start = metrics(GAAction.START)
        assertEquals("1.0", start[metric(GASchema.GACustomMetricIds.VIDEO_LOAD)])
        assertEquals("1500.0", start[metric(GASchema.GACustomMetricIds.VIDEO_LOADTIME)])
        assertEquals("60.0", metrics(GAAction.PAUSE)[metric(GASchema.GACustomMetricIds.VIDEO_PLAYTIME)])
        // A reset while playing counts from then on.
        tracker.startSession()
        now = 71_500
        // startSession runs again at 61500, reset at 71500 and the read at 81500, so only the 10 s
        // after the reset count.
        tracker.playTimer.reset()
        now = 81_500
        assertEquals("10.0", metrics(GAAction.PAUSE)[metric(GASchema.GACustomMetricIds.VIDEO_PLAYTIME)])
    }

    companion object {
        private const val MIME = "fake/ga"
    }
}
