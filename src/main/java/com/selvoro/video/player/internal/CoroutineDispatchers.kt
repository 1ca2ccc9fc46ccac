/*
 * Supplies one dispatcher for background I/O work and one for UI work.
 */
package com.selvoro.video.player.internal

import kotlinx.coroutines.CoroutineDispatcher

internal interface CoroutineDispatchers {

    fun ioDispatcher(): CoroutineDispatcher

    fun uiDispatcher(): CoroutineDispatcher
}
