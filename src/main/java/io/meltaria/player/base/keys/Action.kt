package io.meltaria.player.base.keys

import android.view.KeyEvent

enum class Action {
    DOWN,
    UP,
    UNDEFINED;

    companion object {
        fun fromKeyEventAction(action: Int): Action = when (action) {
            KeyEvent.ACTION_DOWN -> DOWN
            KeyEvent.ACTION_UP -> UP
            else -> UNDEFINED
        }
    }
}
