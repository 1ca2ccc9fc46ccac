/*
 * Adapts a Kotlin lambda to the IMA AdEvent listener, passing each event straight through to it.
 */
package com.selvoro.video.player.plugin.container

import com.google.ads.interactivemedia.v3.api.AdEvent

class AdEventCallbackAdapter(private val handler: (AdEvent) -> Unit)
    : AdEvent.AdEventListener {
  override fun onAdEvent(event: AdEvent) {
    handler(event)
  }
}
