package io.meltaria.player.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.UUID

/**
 * Events are delivered on the main thread: a trigger made there runs its handlers at once, in the
 * order they were added; one made on another thread is posted to the main looper.
 */
open class BaseObject : EventInterface {

    companion object {
        @JvmStatic
        lateinit var applicationContext: Context

        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    }

    override val id: String = UUID.randomUUID().toString()

    private val handlers = linkedMapOf<String, LinkedHashMap<String, Callback>>()

    /**
     * Listen ids this object holds on other objects (and on itself), with the object that holds
     * each handler.
     */
    private val listening = linkedMapOf<String, EventInterface>()

    override fun on(eventName: String, handler: Callback): String {
        val listenId = UUID.randomUUID().toString()
        synchronized(handlers) {
            handlers.getOrPut(eventName) { linkedMapOf() }[listenId] = handler
        }
        return listenId
    }

    override fun off(listenId: String) {
        synchronized(handlers) {
            handlers.values.forEach { it.remove(listenId) }
        }
    }

    override fun trigger(eventName: String, userInfo: Bundle?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(eventName, userInfo)
        } else {
            mainHandler.post { dispatch(eventName, userInfo) }
        }
    }

    private fun dispatch(eventName: String, userInfo: Bundle?) {
        val current = synchronized(handlers) { handlers[eventName]?.values?.toList() } ?: return
        current.forEach { it(userInfo) }
    }

    override fun listenTo(obj: EventInterface, eventName: String, handler: Callback): String {
        val listenId = obj.on(eventName, handler)
        synchronized(listening) { listening[listenId] = obj }
        return listenId
    }

    override fun once(eventName: String, handler: Callback, obj: EventInterface): String {
        var listenId = ""
        listenId = listenTo(obj, eventName) { bundle ->
            stopListening(listenId)
            handler(bundle)
        }
        return listenId
    }

    override fun stopListening() {
        val all = synchronized(listening) { listening.toMap().also { listening.clear() } }
        all.forEach { (listenId, obj) -> obj.off(listenId) }
    }

    override fun stopListening(listenId: String) {
        synchronized(listening) { listening.remove(listenId) }?.off(listenId)
    }
}
