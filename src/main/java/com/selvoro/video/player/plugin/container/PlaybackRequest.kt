/*
 * Mutable request for what to play: a required resource id plus optional metadata, with live
 * defaulting to false.
 */
package com.selvoro.video.player.plugin.container

class PlaybackRequest(val resourceId: String) {
  var title: String? = null
  var channel: String? = null
  var program: String? = null
  var live: Boolean = false
  var mediaUrl: String? = null
  var posterUrl: String? = null
}
