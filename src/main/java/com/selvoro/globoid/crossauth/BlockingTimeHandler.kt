/*
 * Runs callbacks synchronously: postDelayed blocks the calling thread for the delay, then invokes
 * the callback.
 */
package com.selvoro.globoid.crossauth

import kotlin.jvm.KotlinReflectionNotSupportedError

class BlockingTimeHandler : TimeHandler {
    override fun postDelayed(callback: () -> Unit, timeMillis: Long) {
        Thread.sleep(timeMillis)
        return callback()
    }

    override fun reset() {
        throw KotlinReflectionNotSupportedError()
    }
}
