package io.meltaria.player.plugin

/**
 * The direction of a scroll gesture, as its event's "direction" payload carries it.
 */
enum class DIRECTION {
    UP, DOWN
}
