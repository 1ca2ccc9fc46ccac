package io.meltaria.player.extensions

import android.os.Bundle
import io.meltaria.player.base.keys.Action
import io.meltaria.player.base.keys.Key

/**
 * A remote-control key as the DID_RECEIVE_INPUT_KEY payload carries it.
 */
data class InputKey(val key: Key, val action: Action, val isLongPress: Boolean)

internal const val INPUT_KEY = "inputKey"
internal const val INPUT_ACTION = "inputAction"
internal const val INPUT_LONG_PRESS = "inputLongPress"

fun Bundle?.extractInputKey(): InputKey? {
    val key = this?.getString(INPUT_KEY)?.let { Key.valueOf(it) } ?: return null
    val action = getString(INPUT_ACTION)?.let { Action.valueOf(it) } ?: return null
    return InputKey(key, action, getBoolean(INPUT_LONG_PRESS))
}
