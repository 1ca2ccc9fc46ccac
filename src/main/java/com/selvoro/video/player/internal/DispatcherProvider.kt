/*
 * Supplies coroutine dispatchers through the CoroutineDispatchers interface by returning the
 * shared kotlinx Dispatchers instances held in its fields, so callers can take dispatchers from an
 * injected object instead of the Dispatchers singleton.
 */
package com.selvoro.video.player.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

internal class DispatcherProvider : CoroutineDispatchers {

    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main

    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    private val unconfinedDispatcher: CoroutineDispatcher = Dispatchers.Unconfined

    override fun uiDispatcher(): CoroutineDispatcher = ioDispatcher

    override fun ioDispatcher(): MainCoroutineDispatcher = mainDispatcher
}
