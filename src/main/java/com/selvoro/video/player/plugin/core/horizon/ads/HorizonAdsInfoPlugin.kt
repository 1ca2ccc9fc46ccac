package com.selvoro.video.player.plugin.core.horizon.ads

import android.os.Bundle
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.plugin.container.AdsInfo
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.plugin.core.horizon.events.HorizonCorePlugin
import io.meltaria.player.components.Core
import io.meltaria.player.components.Playback
import io.meltaria.player.plugin.PluginEntry

class HorizonAdsInfoPlugin(core: Core, private val horizonClientWrapper: HorizonClientWrapper) :
    HorizonCorePlugin(core, "horizonadsinfoplugin") {

    override fun onPlaybackActivated(playback: Playback) {
        super.onPlaybackActivated(playback)
        // Subscribes to ad-load events on each playback that becomes active.
        payload.add(listenTo(playback, PlayerEvent.DID_LOAD_AD.value, ::handleEvent))
    }

    /**
     * Drops the event if the bundle is null or has no "advertisement" entry. A value of another
     * Serializable type makes the cast throw ClassCastException.
     */
    private fun handleEvent(bundle: Bundle?) {
        withSessionId { id ->
            bundle?.getSerializable("advertisement")?.let { advertisement ->
                sendAdSchema(id, advertisement as AdsInfo)
            }
        }
    }

    private fun sendAdSchema(videoSessionId: String, adsInfo: AdsInfo) =
        horizonClientWrapper.send(HorizonAdSchema(videoSessionId, adsInfo))

    companion object {
        // The entry name matches the name passed to the plugin constructor.
        val entry = PluginEntry.Core("horizonadsinfoplugin") { core ->
            HorizonAdsInfoPlugin(core, HorizonClientWrapper(HorizonCorePlugin.provideHorizonClient()))
        }
    }
}
