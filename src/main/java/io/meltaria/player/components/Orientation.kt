package io.meltaria.player.components

enum class Orientation {
    PORTRAIT,
    LANDSCAPE
}
