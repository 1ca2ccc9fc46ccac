package io.meltaria.player.components

enum class LanguageRole(val value: String) {
    DEFAULT("default"),
    AUDIO_DESCRIPTION("audio_description")
}
