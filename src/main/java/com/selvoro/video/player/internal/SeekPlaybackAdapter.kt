/*
 * Translates each seek state transition into core events. Scrubbing begins or ends when moving
 * between NoSeek and any SeekStateBase, and fast-forward/rewind begins, changes or finishes when
 * entering, staying in or leaving one of the two fast-forward/rewind seeking states. Within one
 * call the begin events fire before the change event, and the fast-forward/rewind finish fires
 * before the scrubbing finish.
 */
package com.selvoro.video.player.internal

import android.os.Bundle
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import io.meltaria.player.components.Core

internal class SeekPlaybackAdapter(private val core: Core) {

    fun onStateChanged(previousState: SeekState, newState: SeekState) {
        if (previousState is SeekState.NoSeek && newState is SeekState.SeekStateBase) {
            core.trigger(InternalEvent.WILL_BEGIN_SCRUBBING.value)
        }
        if (!previousState.isFastForwardOrRewind() && newState.isFastForwardOrRewind()) {
            core.trigger(InternalEvent.WILL_BEGIN_FAST_FORWARD_REWIND.value)
        }
        // This fires on every transition into a fast-forward/rewind state, including the first, so
        // listeners get speed and direction right after the begin event.
        if (newState is SeekState.SeekStateBase.Seeking && newState.isFastForwardOrRewind()) {
            core.trigger(InternalEvent.FAST_FORWARD_REWIND_CHANGED.value, Bundle().apply {
                putSerializable(InternalEventData.FAST_FORWARD_REWIND_SPEED.value, newState.speed)
                putSerializable(InternalEventData.FAST_FORWARD_REWIND_DIRECTION.value, newState.direction)
            })
        }

        if (previousState.isFastForwardOrRewind() && !newState.isFastForwardOrRewind()) {
            core.trigger(InternalEvent.DID_FINISH_FAST_FORWARD_REWIND.value)
        }
        if (previousState is SeekState.SeekStateBase && newState is SeekState.NoSeek) {
            core.trigger(InternalEvent.DID_FINISH_SCRUBBING.value)
        }
    }

    private fun SeekState.isFastForwardOrRewind(): Boolean =
            this is SeekState.SeekStateBase.Seeking.FastForwardingRewindingRegular ||
                    this is SeekState.SeekStateBase.Seeking.FastForwardingRewindingLongPress

}
