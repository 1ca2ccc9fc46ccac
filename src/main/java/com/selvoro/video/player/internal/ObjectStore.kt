/*
 * Suspending contract for saving, loading and deleting one stored value.
 */
package com.selvoro.video.player.internal

internal interface ObjectStore<T> {
    suspend fun save(data: T)
    suspend fun load(): T?
    suspend fun delete(): Boolean
}
