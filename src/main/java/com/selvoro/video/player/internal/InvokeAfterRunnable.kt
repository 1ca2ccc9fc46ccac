/*
 * Adapts a no-argument lambda to Runnable so it can be posted to a Handler.
 */
package com.selvoro.video.player.internal

class InvokeAfterRunnable(private val after: () -> Unit) : Runnable {
    override fun run() {
        after()
    }
}
