/*
 * Runs a callback again and again on its own HandlerThread. The next tick is posted only after the
 * callback returns, so ticks are spaced by the interval plus the callback's running time. Each
 * start bumps a generation counter, and runnables captured under an older generation exit without
 * ticking.
 */
package com.selvoro.horizonclient.ticker

import android.os.Handler
import android.os.HandlerThread

class AndroidTicker(internal var thread: HandlerThread) :
    Ticker {

    constructor() : this(HandlerThread("AndroidTicker"))

    /**
     * Created on first use, which start reaches only after the thread has started.
     */
    private val handler: Handler by lazy {
        Handler(thread.looper)
    }

    @Volatile
    private var running = false
    @Volatile
    private var generation = 0
    private var callback: () -> Unit = {}

    @Synchronized
    @Throws(TickerAlreadyRunningException::class)
    override fun start(intervalInMillis: Long) {
        if (running) throw TickerAlreadyRunningException()
        running = true
        generation++
        if (!thread.isAlive) {
            thread.start()
        }
        this.run(intervalInMillis)
    }

    @Synchronized
    override fun stop() {
        running = false
        // If the thread never started, stop returns before touching the handler, so no Handler is
        // created.
        if (!thread.isAlive) return
        handler.removeCallbacksAndMessages(null)
    }

    override fun onTick(fn: () -> Unit) {
        callback = fn
    }

    private fun run(intervalInMillis: Long) {
        val gen = generation
        handler.postDelayed({
            // After start, stop and start, generation is 2, and a leftover runnable holding 1
            // returns without calling back.
            if (!running || gen != generation) return@postDelayed
            callback.invoke()
            // Holding the same lock as start and stop makes the recheck and the repost happen as
            // one step.
            synchronized(this@AndroidTicker) {
                if (running && gen == generation) run(intervalInMillis)
            }
        }, intervalInMillis)
    }
}
