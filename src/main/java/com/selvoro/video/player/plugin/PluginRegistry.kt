/*
 * Defines the hook that a player setup implements and the routine that registers the shared
 * plugins with Meltaria's Loader. A caller passes its PluginRegistry to Registrar.registerAll.
 * That method first runs the registry's prepare, then registers a fixed list of plugin entries one
 * after another. The Loader's global registrations are the shared state here. Because prepare runs
 * first, a registry-specific step can only act on what exists before the shared list is added.
 */
package com.selvoro.video.player.plugin

import com.selvoro.video.player.plugin.container.CuepointPlugin
import com.selvoro.video.player.plugin.container.DaxPlugin
import com.selvoro.video.player.plugin.container.IdPlugin
import com.selvoro.video.player.plugin.container.PauseTooLongPlugin
import com.selvoro.video.player.plugin.container.PlaybackLogPlugin
import com.selvoro.video.player.plugin.container.PlayerLoadingPlugin
import com.selvoro.video.player.plugin.container.epg.EPGPlugin
import com.selvoro.video.player.plugin.container.timer.GAPlugin
import com.selvoro.video.player.plugin.container.horizon.HorizonPlugin
import com.selvoro.video.player.plugin.container.stats.SessionStatsPlugin
import com.selvoro.video.player.plugin.container.youbora.YouboraPlugin
import com.selvoro.video.player.internal.MetricsSessionPlugin
import com.selvoro.video.player.plugin.core.horizon.ads.HorizonAdsInfoPlugin
import com.selvoro.video.player.plugin.core.horizon.environment.HorizonEnvironmentPlugin
import com.selvoro.video.player.plugin.core.horizon.error.HorizonErrorPlugin
import com.selvoro.video.player.plugin.core.horizon.events.HorizonContainerPlugin
import com.selvoro.video.player.plugin.core.horizon.events.HorizonCorePlugin
import com.selvoro.video.player.plugin.core.horizon.events.HorizonDFPPlugin
import com.selvoro.video.player.plugin.core.horizon.events.HorizonMediaControlEventsPlugin
import com.selvoro.video.player.plugin.core.horizon.events.HorizonPlaybackMetadataPlugin
import com.selvoro.video.player.plugin.core.horizon.events.HorizonPlaybackPlugin
import com.selvoro.video.player.plugin.core.horizon.monitoring.NetworkMonitoringPlugin
import com.selvoro.video.player.plugin.core.horizon.session.HorizonSessionInfoPlugin

import io.meltaria.player.plugin.Loader

interface PluginRegistry {
    /**
     * Hook for registry-specific changes to the Loader. registerAll calls it before any shared
     * plugin is registered.
     */
    fun prepare()

    object Registrar {
        // Keeps no state of its own. Calling it twice repeats prepare and every register call, and
        // the Loader decides what happens to a repeated entry.
        fun registerAll(pluginRegistry: PluginRegistry) {
            pluginRegistry.prepare()
            // The shared registrations follow in this fixed order. Changing the list changes it
            // for every PluginRegistry implementation that goes through here.
            Loader.register(IdPlugin.entry)
            Loader.register(DaxPlugin.entry)
            Loader.register(GAPlugin.entry)
            Loader.register(EPGPlugin.entry)
            Loader.register(SessionStatsPlugin.entry)
            Loader.register(HorizonPlugin.entry)
            Loader.register(MetricsSessionPlugin.entry)
            Loader.register(HorizonSessionInfoPlugin.entry)
            Loader.register(HorizonEnvironmentPlugin.entry)
            Loader.register(HorizonErrorPlugin.entry)
            Loader.register(HorizonCorePlugin.entry)
            Loader.register(HorizonPlaybackPlugin.entry)
            Loader.register(HorizonMediaControlEventsPlugin.entry)
            Loader.register(HorizonPlaybackMetadataPlugin.entry)
            Loader.register(NetworkMonitoringPlugin.entry)
            Loader.register(HorizonAdsInfoPlugin.entry)
            Loader.register(HorizonContainerPlugin.entry)
            Loader.register(HorizonDFPPlugin.entry)
            Loader.register(YouboraPlugin.entry)
            Loader.register(PlayerLoadingPlugin.entry)
            Loader.register(PauseTooLongPlugin.entry)
            Loader.register(PlaybackLogPlugin.entry)
            Loader.register(CuepointPlugin.entry)
        }
    }
}
