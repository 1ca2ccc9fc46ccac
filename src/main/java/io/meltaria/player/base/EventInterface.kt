package io.meltaria.player.base

import android.os.Bundle

typealias Callback = (Bundle?) -> Unit

/**
 * The event API that core, containers, playbacks, plugins and the player share.
 */
interface EventInterface {
    val id: String

    fun on(eventName: String, handler: Callback): String

    fun off(listenId: String)

    fun trigger(eventName: String, userInfo: Bundle? = null)

    fun listenTo(obj: EventInterface, eventName: String, handler: Callback): String

    fun once(eventName: String, handler: Callback, obj: EventInterface): String

    fun stopListening()

    fun stopListening(listenId: String)
}
