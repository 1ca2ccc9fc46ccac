package com.selvoro.horizonclient.ticker

import android.os.Handler
import android.os.HandlerThread

class AndroidTicker(internal var thread: HandlerThread) :
    Ticker {

    constructor() : this(HandlerThread("AndroidTicker"))

    /**
     * Lazy, so the looper is read only after start() has started the thread.
     */
    private val handler: Handler by lazy {
        Handler(thread.looper)
    }

    private var running = false
    private var callback: () -> Unit = {}

    @Throws(TickerAlreadyRunningException::class)
    override fun start(intervalInMillis: Long) {
        // The thread is started only once; a later start after stop() reuses it.
        if (running) throw TickerAlreadyRunningException()
        running = true
        if (!thread.isAlive) {
            thread.start()
        }
        this.run(intervalInMillis)
    }

    override fun stop() {
        running = false
        handler.removeCallbacksAndMessages(null)
    }

    override fun onTick(fn: () -> Unit) {
        callback = fn
    }

    private fun run(intervalInMillis: Long) {
        handler.postDelayed({
            // A tick already queued when stop() ran does nothing.
            if (!running) return@postDelayed
            callback.invoke()
            // Each tick schedules the next one, one interval after the callback returns.
            run(intervalInMillis)
        }, intervalInMillis)
    }
}
