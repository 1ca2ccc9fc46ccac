/*
 * Decides where a playback position in whole seconds falls relative to a window bounded by two
 * optional cuepoints, and reports the result to a PlayerStateMachine. dispatchState does nothing
 * unless both cuepoints exist and span at least 10 whole seconds. Otherwise, the first 5 seconds
 * from the start cuepoint count as InTimeRange, the rest up to just before the end cuepoint count
 * as InAttachedTimeRange, and anything else counts as outside. Cuepoint time is turned into
 * seconds with truncating integer division by 1000.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.plugin.container.Cuepoint

internal class CuepointTimeRange(
    private val startCuepoint: Cuepoint?,
    private val endCuepoint: Cuepoint?
) {
    private val minCuepointCount = 10
    private val endOffsetSeconds = 5
    private val marginSeconds = 0.5

    val endSecondsOrNull: Int?
        get() = endCuepoint?.let { it.toSeconds() }

    /**
     * The `!!` operators hold only because callers go through runIfBounded. Because the position
     * is an Int, subtracting the 0.5 margin excludes the end second itself: with start 100 and end
     * 120, position 119 passes and 120 fails.
     */
    private fun isInRange(videoPositionInSeconds: Int): Boolean =
        startCuepoint!!.toSeconds().toDouble() <=
                videoPositionInSeconds &&
                videoPositionInSeconds <= endCuepoint!!.toSeconds() - marginSeconds

    private fun Cuepoint.endSeconds() = this.toSeconds() + endOffsetSeconds

    /**
     * Returns null whenever either bound is missing, and callers map that null to a safe fallback.
     */
    private fun <T> runIfBounded(block: () -> T): T? =
        if (startCuepoint == null || endCuepoint == null) null else block()

    /**
     * With a missing bound or fewer than 10 seconds of span, no state-machine callback fires at
     * all. This is not the same as reporting outside.
     */
    fun dispatchState(videoPositionInSeconds: Int, stateMachine: PlayerStateMachine) {
        runIfEnoughCuepoints {
            when (classifyPositionOrOutside(videoPositionInSeconds)) {
                TimeRangeStatus.InTimeRange -> stateMachine.onInTimeRange()
                TimeRangeStatus.InAttachedTimeRange -> stateMachine.onAttachedTimeRange()
                TimeRangeStatus.InOutsideTimeRange -> stateMachine.onOutsideTimeRange()
            }
        }
    }

    private fun classifyPositionOrOutside(videoPositionInSeconds: Int): TimeRangeStatus =
        runIfBounded { classifyPosition(videoPositionInSeconds) }
            ?: TimeRangeStatus.InOutsideTimeRange

    /**
     * Example: start 100 and end 109 give a rangeSize of 10, which passes. An end of 108 gives 9,
     * and the block is skipped.
     */
    private fun runIfEnoughCuepoints(block: () -> Unit) {
        if (rangeSize >= minCuepointCount) {
            block()
        }
    }

    // Number of whole seconds from the start cuepoint to the end cuepoint, both included.
    private val rangeSize
        get() = runIfBounded { (startCuepoint!!.toSeconds()..endCuepoint!!.toSeconds()).count() } ?: 0

    private fun Cuepoint.toSeconds() = this.time / 1000

    /**
     * Example with start 100 and end 120: the time range is 100..104, so position 103 is
     * InTimeRange, 110 is InAttachedTimeRange, and 99 or 120 are outside.
     */
    private fun classifyPosition(videoPositionInSeconds: Int): TimeRangeStatus =
        if (isInRange(videoPositionInSeconds)) {
            val timeRange = getTimeRange()
            if (videoPositionInSeconds <= timeRange.last &&
                timeRange.first <= videoPositionInSeconds
            ) {
                TimeRangeStatus.InTimeRange
            } else {
                TimeRangeStatus.InAttachedTimeRange
            }
        } else {
            TimeRangeStatus.InOutsideTimeRange
        }

    // Seconds right after the start cuepoint.
    private fun getTimeRange(): IntRange = runIfBounded {
        range(startCuepoint!!)
    } ?: IntRange.EMPTY

    /**
     * The range is inclusive, so it covers endOffsetSeconds values: start..start+4.
     */
    private fun range(cuepoint: Cuepoint): IntRange =
        cuepoint.toSeconds()..cuepoint.endSeconds() - 1
}
