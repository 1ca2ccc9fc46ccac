package io.meltaria.player.plugin

import io.meltaria.player.base.BaseObject

/**
 * A plugin belongs to one component (a core or a container) and is destroyed with it.
 */
abstract class Plugin(open val component: BaseObject, val name: String) : BaseObject() {

    enum class State {
        ENABLED, DISABLED
    }

    open val state: State = State.ENABLED

    open fun destroy() {
        stopListening()
    }
}
