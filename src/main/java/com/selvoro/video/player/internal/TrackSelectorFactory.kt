/*
 * Supplies DefaultTrackSelector instances built with a given BitrateHolder.
 */
package com.selvoro.video.player.internal

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

internal interface TrackSelectorFactory {
    fun createTrackSelector(bitrateLimitter: BitrateHolder): DefaultTrackSelector
}
