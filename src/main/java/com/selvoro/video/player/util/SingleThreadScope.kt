package com.selvoro.video.player.util

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope whose work runs on one dedicated background thread.
 */
object SingleThreadScope : CoroutineScope {
    /**
     * One thread runs all work launched here, so coroutines in this scope never run in parallel.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    override val coroutineContext: CoroutineContext get() = dispatcher
}
