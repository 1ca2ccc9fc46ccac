/*
 * Wraps an ExoPlayer analytics adapter so that player errors are dropped and stop events go out
 * only after stopBlocked is cleared.
 */
package com.selvoro.video.player.internal

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.npaw.lib6.exoplayer.globo.GloboExoPlayerAdapter

internal class SuppressibleStopAdapter(player: ExoPlayer) :
    GloboExoPlayerAdapter(player) {

    /**
     * Starts true, so every fireStop call is swallowed until a caller sets this to false.
     */
    var stopBlocked = true

    // Player errors are intentionally not forwarded by this adapter.
    override fun onPlayerError(error: PlaybackException) {}

    override fun fireStop(params: Map<String, String>) {
        if (!stopBlocked) {
            super.fireStop(params)
        }
    }
}
