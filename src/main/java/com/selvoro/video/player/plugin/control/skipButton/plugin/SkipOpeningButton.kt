/*
 * Defines the skip button for the opening segment. It hands SkipButtonPlugin the plugin name, the
 * cuepoint types that mark the segment's start and end, and the label resource, so all skipping
 * behavior comes from the base class.
 */
package com.selvoro.video.player.plugin.control.skipButton.plugin

import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.control.skipButton.SkipButtonPlugin

import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry

internal class SkipOpeningButton(
    core: Core,
    startCuepointType: String,
    endCuepointType: String,
    textContent: Int
) : SkipButtonPlugin(
    core, "skipOpeningButton", startCuepointType, endCuepointType, textContent
) {
    companion object {
        /**
         * Each call of the factory lambda builds a new button for the Core it receives, with the
         * boundary types and label fixed here.
         */
        val entry = PluginEntry.Core(
            "skipOpeningButton",
            {
                SkipOpeningButton(
                    it,
                    "opening_start",
                    "opening_end",
                    R.string.skip_intro
                )
            }
        )
    }
}
