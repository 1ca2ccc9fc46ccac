/*
 * Contract for the video, stats, thumbnail and live-thumbnail URL strings.
 */
package com.selvoro.video.player.internal

interface UrlConfig {

    val videoUrl: String

    val statsUrl: String

    val thumbUrl: String

    val liveThumbUrl: String

}
