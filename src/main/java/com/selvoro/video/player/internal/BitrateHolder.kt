/*
 * Holds one mutable bitrate that reads Long.MAX_VALUE until something assigns it.
 */
package com.selvoro.video.player.internal

internal class BitrateHolder {
    var bitrate: Long = Long.MAX_VALUE
}
