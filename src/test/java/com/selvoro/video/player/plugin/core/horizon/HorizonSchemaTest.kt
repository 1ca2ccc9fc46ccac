/*
 * Checks the payload maps built by the horizon event and error schemas: defaults for missing
 * values, leaving out an empty value, and prefixing error codes with the platform.
 */
package com.selvoro.video.player.plugin.core.horizon

import com.selvoro.video.player.plugin.core.horizon.error.HorizonErrorSchema
import com.selvoro.video.player.plugin.core.horizon.events.HorizonEventSchema
import org.junit.Assert.assertEquals
import org.junit.Test

class HorizonSchemaTest {

    @Test
    fun eventPropertiesFillMissingValuesAndLeaveOutAnEmptyValue() {
        // The null session and subject become "" and "unknown", and the NaN playhead time becomes
        // -1. The empty value is left out of the payload.
        val event = HorizonEventSchema(null, "didPause", "", Double.NaN, 4, null)
        assertEquals("player-events", event.schemaName)
        assertEquals(
            mapOf("videoSessionId" to "", "subject" to "unknown", "event" to "didPause", "playheadTime" to -1, "counter" to 4),
            event.payload
        )

        val withValue = HorizonEventSchema("session", "didUpdateBitrate", "4000", 12.5, 5, "exoplayerplayback")
        assertEquals("4000", withValue.payload["value"])
        assertEquals(12.5, withValue.payload["playheadTime"])
    }

    @Test
    fun errorCodesArePrefixedWithThePlatform() {
        // No level is passed, so the payload falls back to "unknown".
        val error = HorizonErrorSchema("session", "player", "1004", "Video not found")
        assertEquals("android:1004", error.payload["code"])
        assertEquals("unknown", error.payload["level"])
    }
}
