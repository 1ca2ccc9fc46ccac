/*
 * Finds the DependencyGraph provider through ServiceLoader after setting the current thread's
 * context class loader to the application's.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.di.DependencyGraph
import io.meltaria.player.base.BaseObject
import java.util.ServiceLoader

/**
 * This is a getter, so every read runs a fresh lookup.
 */
internal val dependencyGraph get() = loadDependencyGraph()

private fun applyContextClassLoader() {
  Thread.currentThread().contextClassLoader = BaseObject.applicationContext.classLoader
}

private fun loadDependencyGraph(): DependencyGraph {
  applyContextClassLoader()
  // first() throws if no provider is registered.
  return ServiceLoader.load(DependencyGraph::class.java).first()
}
