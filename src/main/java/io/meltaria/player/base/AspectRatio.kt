/*
 * Names the two frame orientations a video can have.
 */
package io.meltaria.player.base

enum class AspectRatio {
    HORIZONTAL,
    VERTICAL
}
