/*
 * Checks what VOD.fromModelRest derives: the duration text, the open flag, goal detection and the
 * thumbnail URL. Each VOD is built from a VODModelRest with id 7 and only the field under test
 * set.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail

import br.tv.horizonte.android.premierefc.commons.model.domain.vod.VOD
import br.tv.horizonte.android.premierefc.commons.model.rest.VODModelRest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules a video card rests on: its duration text, open or for subscribers, goal or not. */
class VODTest {

    private fun vod(duration: Double? = null, subscriberOnly: Boolean? = null, title: String? = null) =
        VOD.fromModelRest(VODModelRest(duration = duration, subscriberOnly = subscriberOnly, title = title, id = 7))

    @Test
    fun durationShowsHoursOnlyWhenThereAreAndWrapsAtADay() {
        // Durations are in milliseconds, so 3,725,000 is 1 h 2 min 5 s. Under an hour only minutes
        // and seconds show, 25 h wraps to 01:00:00, and no duration gives 00:00.
        assertEquals("01:02:05", vod(3_725_000.0).duration)
        assertEquals("01:05", vod(65_000.0).duration)
        assertEquals("01:00:00", vod(25 * 3_600_000.0).duration)
        assertEquals("00:00", vod().duration)
    }

    @Test
    fun openUnlessSubscriberOnlyAndGoalsByTheirTitle() {
        assertTrue(vod(subscriberOnly = null).isOpenVideo)
        assertTrue(vod(subscriberOnly = false).isOpenVideo)
        assertFalse(vod(subscriberOnly = true).isOpenVideo)
        // "Golaço" and "Gooool!" count as goals while "Golpe" does not, even though all three
        // start with "Gol".
        assertTrue(vod(title = "Golaço do Atlético").isGoal)
        assertTrue(vod(title = "Gooool!").isGoal)
        assertFalse(vod(title = "Golpe de sorte").isGoal)
        assertEquals("https://s02.video.images.example/x360/7.jpg", vod().thumbUrl)
    }
}
