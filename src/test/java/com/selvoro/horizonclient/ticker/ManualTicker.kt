package com.selvoro.horizonclient.ticker

/**
 * A ticker that ticks only when the test calls tick().
 */
class ManualTicker : Ticker {
    @Volatile var running = false
    private var fn: () -> Unit = {}

    override fun start(intervalInMillis: Long) {
        if (running) throw TickerAlreadyRunningException()
        running = true
    }

    override fun stop() {
        running = false
    }

    override fun onTick(fn: () -> Unit) {
        this.fn = fn
    }

    fun tick() = fn()
}
