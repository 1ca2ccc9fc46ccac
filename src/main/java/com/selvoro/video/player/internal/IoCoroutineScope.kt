/*
 * Provides a process-wide coroutine scope whose coroutines all run on one dedicated background
 * thread, never in parallel.
 */
package com.selvoro.video.player.internal

import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

object IoCoroutineScope : CoroutineScope {

    override val coroutineContext: CoroutineContext = Executors.newSingleThreadExecutor()
            .asCoroutineDispatcher()

}
