/*
 * Reports ads to monitoring. Each time a playback is activated, the plugin subscribes to that
 * playback's DID_LOAD_AD event. The handler takes the AdInfo from the event bundle, pairs it with
 * the current video session id in a HorizonAdSchema and sends it through the HorizonClientWrapper.
 */
package com.selvoro.video.player.plugin.core.horizon.ads

import android.os.Bundle
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.internal.AdInfo
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry

class HorizonAdsInfoPlugin(core: Core, private val horizonClientWrapper: HorizonClientWrapper) :
    HorizonCorePlugin2(core, "horizonadsinfoplugin") {

    override fun onPlaybackActivated(playback: Playback) {
        super.onPlaybackActivated(playback)
        // Adding the subscription to the shared subscribedEvents collection keeps it together with
        // those made by the parent class.
        subscribedEvents.add(listenTo(playback, PlayerEvent.DID_LOAD_AD.value, ::handleEvent))
    }

    /**
     * The session id comes from withSessionId. If the bundle is null or has no "advertisement"
     * entry, nothing is sent.
     */
    private fun handleEvent(bundle: Bundle?) {
        withSessionId { id ->
            bundle?.getSerializable("advertisement")?.let { advertisement ->
                sendAdSchema(id, advertisement as AdInfo)
            }
        }
    }

    private fun sendAdSchema(videoSessionId: String, adsInfo: AdInfo) =
        horizonClientWrapper.send(HorizonAdSchema(videoSessionId, adsInfo))

    companion object {
        // Factory registered under the same name the plugin passes to its parent. Each instance
        // gets its own client wrapper around the provided Horizon client.
        val entry = PluginEntry.Core("horizonadsinfoplugin") { core ->
            HorizonAdsInfoPlugin(core, HorizonClientWrapper(HorizonCorePlugin2.provide()))
        }
    }
}
