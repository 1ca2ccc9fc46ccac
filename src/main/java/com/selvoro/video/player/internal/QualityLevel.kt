/*
 * Four quality levels, each paired with a lowercase string value.
 */
package com.selvoro.video.player.internal

enum class QualityLevel(val value: String) {
    LOW("low"), MID("mid"), HIGH("high"), MAX("max")
}
