/*
 * Adds a recap skip button that, beyond the base button behavior, can skip the recap by itself
 * when the SKIP_RECAP option is true. On each PLAYING event from the active playback it checks
 * that option, whether the playback can seek, and two flags. If all allow it, it calls the
 * inherited skip with a callback that fires WILL_SKIP_RECAP. The container's WILL_LOAD_SOURCE
 * resets both flags, and DID_COMPLETE clears recapPending, so the automatic skip runs at most once
 * between those resets.
 */
package com.selvoro.video.player.plugin.control.skipButton.plugin

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.R
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.plugin.control.skipButton.SkipButtonPlugin

import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Event
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry

internal class SkipRecapButton(
    core: Core,
    startCuepointType: String,
    endCuepointType: String,
    textContent: Int
) : SkipButtonPlugin(
    core, "skipRecapButton", startCuepointType, endCuepointType, textContent
) {
    companion object {
        val entry = PluginEntry.Core(
            "skipRecapButton",
            {
                SkipRecapButton(
                    it,
                    "recap_start",
                    "recap_end",
                    R.string.skip_recap
                )
            }
        )
    }

    /**
     * Set when an automatic skip starts, and blocks further automatic skips on later PLAYING
     * events until a source load or completion clears it.
     */
    private var recapPending = false
    /**
     * True when START_AT is a positive number: 30 gives true, while 0, a non-number or a missing
     * value gives false. Playback that starts from an offset never auto-skips.
     */
    private var startedFromOffset = false

    init {
        startedFromOffset = (core.options[MeltariaOption.START_AT.value] as? Number)?.toInt()?.let { it > 0 } ?: false
    }

    private fun skipRecapIfEligible() {
        val shouldSkip = core.options[PlayerOption.SKIP_RECAP.value] as? Boolean ?: false
        val canSeek = core.activePlayback?.canSeek ?: false

        if (shouldSkip && !startedFromOffset && !recapPending && canSeek) {
            recapPending = true
            skip { trigger -> trigger(PlayerEvent.WILL_SKIP_RECAP.value, null) }
        }
    }

    override fun setupContainerEvents() {
        // Runs the base setup first, then adds this listener's id to containerListenerIds next to
        // the inherited ones.
        super.setupContainerEvents()
        core.activeContainer?.let { container ->
            containerListenerIds.add(
                listenTo(container, InternalEvent.WILL_LOAD_SOURCE.value) {
                    // A new source gets a fresh chance to auto-skip, and the start offset is read
                    // again for it.
                    recapPending = false
                    startedFromOffset = (core.options[MeltariaOption.START_AT.value] as? Number)?.toInt()?.let { it > 0 } ?: false
                }
            )
        }
    }

    override fun setupPlaybackEvents() {
        super.setupPlaybackEvents()
        core.activePlayback?.let { playback ->
            playbackListenerIds.apply {
                add(listenTo(playback, Event.PLAYING.value) { skipRecapIfEligible() })
                add(listenTo(playback, Event.DID_COMPLETE.value) { recapPending = false })
            }
        }
    }
}
