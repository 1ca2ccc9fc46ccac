/*
 * Suspending contract to store, read back and test for one non-null value.
 */
package com.selvoro.video.player.util

interface SuspendableRepository<T : Any> {
    suspend fun store(value: T)
    suspend fun fetch(): T?
    suspend fun contains(): Boolean
}
