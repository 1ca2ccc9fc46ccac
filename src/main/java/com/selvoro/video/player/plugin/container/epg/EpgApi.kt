/*
 * Callback-based request for a transmission's program schedule over a time range; errors are
 * ignored by default.
 */
package com.selvoro.video.player.plugin.container.epg

import kotlin.ranges.LongRange

interface EpgApi {
    fun requestEpg(transmissionId: Int, range: LongRange, onSuccess: (ProgramSchedule) -> Unit, onError : (Throwable) -> Unit = {})
}
