package com.selvoro.video.player.di

import kotlin.reflect.KClass

/**
 * Factories of the player's shared dependencies, by the type they are looked up under.
 */
interface DependencyGraph {
    val dependencies: Map<KClass<*>, () -> Any>
}
