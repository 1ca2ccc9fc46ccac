package io.meltaria.player.components

enum class AudioLanguage(val value: String) {
    ORIGINAL("original")
}
