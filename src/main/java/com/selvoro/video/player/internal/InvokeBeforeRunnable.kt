/*
 * Adapts a no-argument lambda to Runnable so it can be posted to a Handler.
 */
package com.selvoro.video.player.internal

class InvokeBeforeRunnable(private val before: () -> Unit) : Runnable {
    override fun run() {
        before()
    }
}
