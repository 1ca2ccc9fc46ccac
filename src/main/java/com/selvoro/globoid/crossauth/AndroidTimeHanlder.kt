/*
 * Runs delayed callbacks on a background HandlerThread that is started at construction.
 */
package com.selvoro.globoid.crossauth

import android.os.Handler
import android.os.HandlerThread

class AndroidTimeHanlder : TimeHandler {
    private val handlerThread = HandlerThread(javaClass.canonicalName)
    private val handler: Handler

    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    override fun postDelayed(callback: () -> Unit, timeMillis: Long) {
        handler.postDelayed({ callback.invoke() }, timeMillis)
    }

    override fun reset() {
        // A null token matches everything, so every pending post on this handler is dropped.
        handler.removeCallbacksAndMessages(null)
    }

}
