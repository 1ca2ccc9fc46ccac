/*
 * Adapts a Kotlin lambda to the IMA ad-error listener interface, forwarding every error event
 * unchanged.
 */
package com.selvoro.video.player.plugin.container

import com.google.ads.interactivemedia.v3.api.AdErrorEvent

class AdErrorCallbackAdapter(private val handler: (AdErrorEvent) -> Unit)
    : AdErrorEvent.AdErrorListener {
  override fun onAdError(event: AdErrorEvent) {
    handler(event)
  }
}
