/*
 * Sends one environment snapshot to monitoring for each plugin instance, at construction time. It
 * mixes device facts from DeviceData, the current network type from NetworkTypeResolver and
 * several fixed strings into a HorizonEnvironmentSchema. The constructor arguments must already be
 * usable when the object is built, because sending happens inside init.
 */
package com.selvoro.video.player.plugin.core.horizon.environment

import com.selvoro.video.player.device.DeviceData
import com.selvoro.video.player.plugin.core.horizon.HorizonClientWrapper
import com.selvoro.video.player.internal.NetworkTypeResolver
import com.selvoro.video.player.plugin.core.horizon.HorizonCorePlugin2
import com.selvoro.video.player.view.deviceType
import io.meltaria.player.base.BaseObject
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.PluginEntry

internal class HorizonEnvironmentPlugin(
    core: Core,
    private val horizonClientWrapper: HorizonClientWrapper,
    private val networkManager: NetworkTypeResolver
) :
    HorizonCorePlugin2(core, "horizonEnvironmentPlugin") {

    /**
     * The schema is sent exactly once per instance. Nothing in this class sends it again later, so
     * changes to the network type after construction are not reported.
     */
    init {
        sendEnvironmentSchema()
    }

    /**
     * The player version, player type, application and initial size are fixed literals, so
     * initialSize is always "0x0". The device model is the manufacturer and model joined by one
     * space, for example "maker phone".
     */
    private fun sendEnvironmentSchema() {
        val schema = HorizonEnvironmentSchema(
            playerId = playerId(),
            playerVersion = "9.16.2",
            playerType = "android",
            os = DeviceData.os,
            deviceType = DeviceData.deviceType(),
            osVersion = DeviceData.osVersion.toString(),
            application = "com.selvoro.video.player",
            initialSize = "0x0",
            deviceModel = "${DeviceData.manufacturer} ${DeviceData.model}",
            networkType = networkManager.getNetworkType()
        )

        horizonClientWrapper.send(schema)
    }

    companion object {
        /**
         * The NetworkTypeResolver is built on the application-wide context, not on any view
         * context.
         */
        val entry = PluginEntry.Core("horizonEnvironmentPlugin") { core ->
            HorizonEnvironmentPlugin(
                core,
                HorizonClientWrapper(HorizonCorePlugin2.provide()),
                NetworkTypeResolver(BaseObject.applicationContext)
            )
        }
    }
}
