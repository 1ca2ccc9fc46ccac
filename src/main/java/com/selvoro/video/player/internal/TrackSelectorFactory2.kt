/*
 * Builds ExoPlayer DefaultTrackSelector instances whose adaptive track selections come from
 * BitrateLimitedTrackSelection, set up with the given BitrateHolder.
 */
package com.selvoro.video.player.internal

import android.content.Context
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

internal class TrackSelectorFactory2(
    private val context: Context
) : TrackSelectorFactory {

    /**
     * Each call builds a new selector, and nothing is cached between calls.
     */
    override fun createTrackSelector(bitrateLimitter: BitrateHolder): DefaultTrackSelector {
        return DefaultTrackSelector(
            context,
            BitrateLimitedTrackSelection.Factory(
                bitrateLimitter
            )
        )
    }
}
