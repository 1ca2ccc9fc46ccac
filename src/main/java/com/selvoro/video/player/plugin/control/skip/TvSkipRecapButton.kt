package com.selvoro.video.player.plugin.control.skip

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.plugin.control.skipButton.SkipButtonPlugin
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Event
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry

internal class TvSkipRecapButton(core: Core) : SkipButtonPlugin(
    core = core,
    name = "tvSkipRecapButton",
    startCuepointType = "recap_start",
    endCuepointType = "recap_end",
    textContent = R.string.skip_recap,
) {
    companion object {
        val entry = PluginEntry.Core(
            name = "tvSkipRecapButton",
            factory = ::TvSkipRecapButton
        )
    }

    // Skips the recap once per load when enabled, unless playback started at an offset.
    private fun trySkipRecap() {
        // A missing or non-Boolean option leaves skipping disabled.
        val skipRecap: Boolean = this.core.options[PlayerOption.SKIP_RECAP.value] as? Boolean
            ?: false
        val hasSeek = core.activePlayback?.canSeek ?: false
        // Skipping requires the option enabled, no start offset, no earlier skip for this load,
        // and a seekable playback.
        if (skipRecap && hasStartOffset.not() && skipTriggered.not() && hasSeek) {
            // Set before skipping so later PLAYING events, for example after a pause, do not skip
            // again.
            skipTriggered = true
            skip { trigger ->
                trigger(PlayerEvent.WILL_SKIP_RECAP.value, null)
            }
        }
    }

    private fun onFocusRequested(bundle: Bundle?) {
        when (bundle?.getString(InternalEventData.PLUGIN_NAME.value)) {
            entry.name -> requestFocusOnView()
            else -> clearFocus()
        }
    }

    private var hasStartOffset = false
    private var skipTriggered = false

    override val view: RelativeLayout by lazy {
        LayoutInflater.from(applicationContext)
            .inflate(
                R.layout.tv_skip_recap_button,
                ConstraintLayout(applicationContext),
                false
            ).apply {
                // The view takes the id of its skip button.
                id = R.id.skip_recap
            } as RelativeLayout
    }

    init {
        hasStartOffset =
            ((core.options[MeltariaOption.START_AT.value] as? Number)?.toInt() ?: 0) > 0

        listenTo(core, InternalEvent.REQUEST_FOCUS.value) { bundle ->
            onFocusRequested(bundle)
        }
    }

    override fun setupContainerEvents() {
        super.setupContainerEvents()

        core.activeContainer?.let { container ->
            containerListenerIds.add(
                listenTo(container, io.meltaria.player.base.InternalEvent.WILL_LOAD_SOURCE.value) {
                    // A new source allows one more skip, and START_AT is read again because
                    // options may differ per load.
                    skipTriggered = false
                    hasStartOffset =
                        ((core.options[MeltariaOption.START_AT.value] as? Number)?.toInt() ?: 0) > 0
                }

            )
        }
    }

    override fun setupPlaybackEvents() {
        super.setupPlaybackEvents()

        core.activePlayback?.let { playback ->
            playbackListenerIds.add(listenTo(playback, Event.PLAYING.value) {
                    trySkipRecap()
                })

            playbackListenerIds.add(listenTo(playback, Event.DID_COMPLETE.value) {
                    // Completion re-arms the skip so a replay of the same source can skip the
                    // recap again.
                    skipTriggered = false
                })

        }
    }

    override fun show(animated: Boolean) {
        super.show(animated)
        requestFocusOnView()
    }

    private fun requestFocusOnView() = view.requestFocus()

    private fun clearFocus() = view.clearFocus()
}
