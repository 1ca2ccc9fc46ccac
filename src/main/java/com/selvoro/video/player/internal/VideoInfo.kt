/*
 * Exposes the plugin container's VideoInfo under this package's name.
 */
package com.selvoro.video.player.internal

typealias VideoInfo = com.selvoro.video.player.plugin.container.VideoInfo
