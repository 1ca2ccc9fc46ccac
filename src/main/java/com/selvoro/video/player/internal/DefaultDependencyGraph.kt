/*
 * Exposes the dependencies of the package-level dependencyGraph value through a singleton
 * implementing DependencyGraph.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.di.DependencyGraph

internal object DefaultDependencyGraph : DependencyGraph {
    private val graph = dependencyGraph
    override val dependencies
        get() = graph.dependencies
}
