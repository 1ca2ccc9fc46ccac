/*
 * Names two DRM schemes, each carrying a lowercase string returned by getValue.
 */
package com.selvoro.video.player.internal

enum class DrmType(private val value: String) {
    WIDEVINE("widevine"),
    FAIRPLAY("fairplay");

    fun getValue(): String = this.value
}
