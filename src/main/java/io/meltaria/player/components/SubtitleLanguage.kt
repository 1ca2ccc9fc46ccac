package io.meltaria.player.components

enum class SubtitleLanguage(val value: String) {
    OFF("off")
}
