/*
 * Builds and holds the analytics event handlers for a player, one per user-agent string. The
 * companion factory picks a concrete subclass by a feature toggle, then calls resetTrackers so the
 * returned object already has its handlers. sendEvent fans each event out to every handler, while
 * sendEventToPlayerTrackers sends it only to those named after the player UA. If the list is
 * empty, both send methods do nothing.
 */
package com.selvoro.video.player.internal

import android.content.Context
import com.selvoro.video.player.util.LocaleWrapper
import io.meltaria.player.components.Container
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal abstract class AnalyticsTracker(private val playerUA: String) {
    private val trackers: MutableList<EventHandler> = mutableListOf()

    fun clearTrackers() {
        trackers.clear()
    }

    /**
     * Clearing first keeps repeated calls from stacking handlers; afterwards the list holds two
     * entries, or one when productUA is null.
     */
    fun resetTrackers(productUA: String?) {
        trackers.clear()
        trackers.add(createTracker(playerUA))
        if (productUA != null) {
            trackers.add(createTracker(productUA))
        }
    }

    fun sendEvent(eventData: Map<String, String>) {
        trackers.forEach {
            it.handleEvent(eventData)
        }
    }

    /**
     * Only handlers whose name equals playerUA get the event; the product handler is skipped
     * unless its name also matches.
     */
    fun sendEventToPlayerTrackers(eventData: Map<String, String>) {
        trackers.filter {
            it.name == playerUA
        }.forEach {
            it.handleEvent(eventData)
        }
    }

    abstract fun startTracking()

    abstract fun createMainTracker(): RequestParams

    abstract fun createAdTracker(): ReportBuilder

    protected abstract fun createTracker(trackerUA: String): EventHandler

    companion object Factory {
        /**
         * Applying resetTrackers here means callers never receive a tracker with an empty handler
         * list.
         */
        fun create(context: Context, container: Container): AnalyticsTracker {
            return createTracker(context, container).apply {
                resetTrackers(container.getProductUa())
            }
        }

        private fun createTracker(context: Context, container: Container): AnalyticsTracker {
            // When the toggle is off, the tracker gets a playlist loader on a main-thread
            // coroutine scope, with its HTTP client taken from the dependency graph.
            return if (FeatureToggles.getToggle("old_ga_implementation").isEnabled()) {
                GoogleAnalyticsTrackerFactory(context, container.getPlayerUa())
            } else {
                GaTracker(
                    container.getPlayerUa(),
                    PlaylistLoader(
                        CoroutineScope(Dispatchers.Main),
                        DefaultDependencyGraph.dependencies.getValue(HttpClient2::class)() as HttpClient2,
                        NetworkTypeResolver(context),
                        GaEventDataStore(context),
                        container
                    ),
                    AndroidInfo(context),
                    LocaleWrapper(context),
                    UserAgentProvider(context)
                )
            }
        }
    }
}
