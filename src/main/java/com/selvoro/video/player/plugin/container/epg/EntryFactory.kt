/*
 * Builds an EPGPlugin for a container. The plugin's events source is an EpgProgramFetcher that
 * parses responses through a LiveProgramResponseAdapter over a JsonEpgMapper and takes its
 * HttpClient2 from the default dependency graph.
 */
package com.selvoro.video.player.plugin.container.epg

import com.selvoro.video.player.internal.DefaultDependencyGraph
import com.selvoro.video.player.network.HttpClient2
import com.selvoro.video.player.internal.JsonEpgMapper
import com.selvoro.video.player.internal.LiveProgramResponseAdapter
import com.selvoro.video.player.internal.EpgProgramFetcher
import io.meltaria.player.components.Container
import io.meltaria.player.plugin.container.ContainerPlugin

internal object EntryFactory : (Container) -> ContainerPlugin {
    /**
     * Each call creates a new plugin with its own fetcher chain.
     */
    override fun invoke(container: Container): ContainerPlugin =
        EPGPlugin(
            container = container,
            epgApi = EpgProgramFetcher(
                jsonAdapter = LiveProgramResponseAdapter(
                    liveProgramJsonAdapter = JsonEpgMapper()
                ),
                httpClient = DefaultDependencyGraph.dependencies.getValue(HttpClient2::class)() as HttpClient2
            )
        )
}
