/*
 * Contract for a repeating timer: set a callback with onTick, then start and stop it.
 */
package com.selvoro.horizonclient.ticker

interface Ticker {
    @Throws(TickerAlreadyRunningException::class)
    fun start(intervalInMillis: Long)
    fun stop()
    fun onTick(fn: () -> Unit)
}
