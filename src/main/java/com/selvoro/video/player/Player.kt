/*
 * Extends the base player, passing it event name sets from three sources. The companion's init
 * runs once, when the class is first used. It starts loading feature toggles, logs version info,
 * registers the plugins and two playback entries, and initializes the HTTP client, all with
 * BaseObject.applicationContext. configure refreshes the toggles, loads a token if one is given,
 * logs the environment and writes the plugin name list into the options before handing them to the
 * base class.
 */
package com.selvoro.video.player

import android.util.Log
import com.selvoro.video.player.device.DeviceData
import com.selvoro.video.player.events2.ExitEventListener
import com.selvoro.video.player.events.PlayerEventSet
import com.selvoro.video.player.network.HttpClient2
import com.selvoro.video.player.logging.PlayerLogger
import com.selvoro.video.player.playback.AndyExoplayerPlayback
import com.selvoro.video.player.playback.IdPlayback
import com.selvoro.video.player.playback.MetadataEvents
import com.selvoro.video.player.plugin.DefaultPluginRegistry
import com.selvoro.video.player.util.EnvironmentOption
import com.selvoro.video.player.internal.FeatureToggles
import com.selvoro.video.player.util.SingleThreadScope
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.MeltariaOption
import io.meltaria.player.base.Options
import io.meltaria.player.components.Core
import io.meltaria.player.plugin.Loader
import kotlinx.coroutines.launch

open class Player: io.meltaria.player.Player(
    playerEvents = ExitEventListener().listenedEvents(),
    playbackEvents = MetadataEvents().defaultPlaybackEvents(),
    containerEvents = PlayerEventSet().eventNames
) {
    companion object {
        private const val TAG = "Player"
        @JvmStatic
        internal val deviceData = DeviceData

        /**
         * BaseObject.applicationContext is read here, so it has to be set before Player is first
         * referenced.
         */
        init {
            // The load is launched and not awaited, so the steps below, and early configure calls,
            // may run before toggles are loaded.
            SingleThreadScope.launch {
                FeatureToggles.loadToggles(BaseObject.applicationContext)
            }
            Log.i(TAG, VersionInfo.toString())
            PlayerLogger.info(TAG, "Default Environment: production")
            DefaultPluginRegistry().register()

            Loader.register(AndyExoplayerPlayback.entry)
            Loader.register(IdPlayback.entry)
            HttpClient2.init(BaseObject.applicationContext)
        }

        @JvmStatic
        val chromecastDomain: String
            get() {
                // A package name "a.b.c" gives "a.b.c_android"; a null package name gives
                // "undefined".
                return BaseObject.applicationContext.packageName?.let { "${it}_android" } ?: "undefined"
            }
    }

    override fun configure(options: Options) {
        SingleThreadScope.launch {
            FeatureToggles.refreshToggles()
        }

        // A token that is not a String fails the cast; with no token the HTTP client keeps
        // whatever it had.
        val token = options[PlayerOption.TOKEN.value]
        if (token != null) {
            HttpClient2.loadToken(token as String)
        }

        // The environment value is only logged here; the companion's log line always reports
        // production.
        val environment = options[EnvironmentOption.ENVIRONMENT.value]
        if (environment != null) {
            PlayerLogger.info(TAG, "User Environment: ${environment as String}")
        }

        // Any plugin list the caller supplied is overwritten with a fresh registry's names joined
        // by ", ", before the base class reads the options.
        options[MeltariaOption.MEDIA_CONTROL_PLUGINS.value] = DefaultPluginRegistry().getPluginNames().joinToString()
        super.configure(options)
    }

    fun destroy() {
        destroyCore()
    }

    internal val internalCore: Core?
        get() = core

    object VersionInfo {
        private val playerVersion = "9.16.2"
        private val meltariaVersion = "0.34.0"

        /**
         * Produces the two version lines separated by a newline.
         */
        override fun toString(): String {
            return listOf("Player Version: $playerVersion", "Meltaria Version: $meltariaVersion")
                    .joinToString("\n")
        }
    }

}
