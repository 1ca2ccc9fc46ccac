/*
 * Caps adaptive video track selection with a bitrate limit taken from a BitrateHolder.
 * canSelectFormat hands the base AdaptiveTrackSelection the smaller of the holder's bitrate and
 * the bandwidth estimate, so tracks above the cap are refused exactly as if bandwidth were that
 * low. The nested Factory builds each selection with the library's default tuning constants and
 * passes along the one holder it was given. The holder is read on every check, so a new limit
 * affects the next evaluation without rebuilding the selection.
 */
package com.selvoro.video.player.internal

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.util.Clock
import com.google.common.collect.ImmutableList
import kotlin.math.min

/**
 * Arguments are forwarded to the base constructor unchanged, but adaptationCheckpoints moves from
 * fifth here to second-to-last in the base call, so keep that order if parameters change.
 */
internal class BitrateLimitedTrackSelection(
    group: TrackGroup,
    tracks: IntArray,
    type: Int,
    bandwidthMeter: BandwidthMeter,
    adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>,
    minDurationForQualityIncreaseMs: Long,
    maxDurationForQualityDecreaseMs: Long,
    minDurationToRetainAfterDiscardMs: Long,
    maxWidthToDiscard: Int,
    maxHeightToDiscard: Int,
    bandwidthFraction: Float,
    bufferedFractionToLiveEdgeForQualityIncrease: Float,
    clock: Clock,
    private val bitrateLimitter: BitrateHolder
) : AdaptiveTrackSelection(
    group,
    tracks,
    type,
    bandwidthMeter,
    minDurationForQualityIncreaseMs,
    maxDurationForQualityDecreaseMs,
    minDurationToRetainAfterDiscardMs,
    maxWidthToDiscard,
    maxHeightToDiscard,
    bandwidthFraction,
    bufferedFractionToLiveEdgeForQualityIncrease,
    adaptationCheckpoints,
    clock
) {
    /**
     * The base check compares trackBitrate with the effective value. For example, with a holder
     * bitrate of 1_500_000 and an estimate of 4_000_000, a 2_000_000 track is rejected even though
     * bandwidth would allow it.
     */
    public override fun canSelectFormat(
        format: Format,
        trackBitrate: Int,
        effectiveBitrate: Long
    ): Boolean = super.canSelectFormat(
        format,
        trackBitrate,
        min(bitrateLimitter.bitrate, effectiveBitrate)
    )

    /**
     * Every selection this factory creates shares the same holder instance.
     */
    class Factory(private val bitrateLimitter: BitrateHolder) : AdaptiveTrackSelection.Factory() {
        // Only the group, tracks, type, meter and checkpoints vary per call. All timing and size
        // tuning uses the base class defaults, and the clock is Clock.DEFAULT.
        override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>
        ) =
            BitrateLimitedTrackSelection(
                group,
                tracks,
                type,
                bandwidthMeter,
                adaptationCheckpoints,
                DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS.toLong(),
                DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS.toLong(),
                DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS.toLong(),
                DEFAULT_MAX_WIDTH_TO_DISCARD,
                DEFAULT_MAX_HEIGHT_TO_DISCARD,
                DEFAULT_BANDWIDTH_FRACTION,
                DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE,
                Clock.DEFAULT,
                bitrateLimitter
            )
    }
}
