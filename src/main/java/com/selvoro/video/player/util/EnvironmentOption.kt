/*
 * Enum with one entry pairing an option name with its lowercase key.
 */
package com.selvoro.video.player.util

internal enum class EnvironmentOption(val value: String) {
    ENVIRONMENT("environment")
}
