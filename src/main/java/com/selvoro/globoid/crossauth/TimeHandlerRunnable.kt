/*
 * Wraps a Kotlin function as a Runnable that calls it on each run.
 */
package com.selvoro.globoid.crossauth

internal class TimeHandlerRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
