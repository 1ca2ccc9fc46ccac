package io.meltaria.player.periodicTimer

import android.os.Handler
import android.os.Looper

/**
 * Runs the action on the main thread every interval milliseconds, from start() until cancel().
 */
class PeriodicTimeElapsedHandler(private val interval: Long, private val action: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            action()
            if (running) handler.postDelayed(this, interval)
        }
    }

    fun start() {
        if (running) return
        running = true
        handler.postDelayed(tick, interval)
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(tick)
    }
}
