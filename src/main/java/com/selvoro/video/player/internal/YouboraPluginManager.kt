/*
 * Wraps a Youbora analytics Plugin for one playback. init creates the plugin only when the options
 * carry a video session id, and start attaches an ExoPlayer content adapter and an IMA ads
 * adapter. The remaining methods forward stop, ad, error and custom events, and each does nothing
 * while plugin is null. init, start and handleError catch exceptions and pass them to reportError.
 */
package com.selvoro.video.player.internal

import android.content.Context
import com.selvoro.video.player.playback.AndyExoplayerPlayback
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlayer
import com.npaw.ima.ImaAdapter
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.plugin.Plugin
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.ErrorInfoData

internal class YouboraPluginManager {

    private var plugin: Plugin? = null

    /**
     * Sends a fatal or non-fatal error to the plugin, as chosen by isFatalError, and always logs
     * logMessage with the exception, even when no plugin exists.
     */
    private fun reportError(
        message: String?,
        code: String,
        metaData: String?,
        errorException: Exception?,
        logMessage: String,
        isFatalError: Boolean = true
    ) {
        if (isFatalError) {
            plugin?.fireFatalError(code, message, metaData, null)
        } else {
            plugin?.fireError(code, message, metaData)
        }
        AppLogger.error(nameOfYouboraLib, logMessage, errorException)
    }

    private fun YouboraOptionsBuilder.isConfigured() = this.videoSessionId != null

    private fun resetPlugin() {
        try {
            // Both adapters are removed before the reference is cleared; if either removal throws,
            // the error is logged and plugin keeps its old value.
            plugin?.removeAdapter()
            plugin?.removeAdsAdapter()
            plugin = null
        } catch (e: Exception) {
            AppLogger.error(nameOfYouboraLib, "Error on resetYouboraPlugin()", e)
        }
    }

    fun fireStop() {
        (plugin?.adapter as? SuppressibleStopAdapter)?.fireStop()
    }

    fun init(options: YouboraOptionsBuilder, context: Context) {
        // Without a video session id no plugin is created, so later forwarding calls do nothing.
        if (!options.isConfigured()) return

        try {
            YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE)
            resetPlugin()
            plugin = Plugin(options.build(), context)
            plugin?.fireInit()
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on initYoubora()")
        }
    }

    fun start(
        options: YouboraOptionsBuilder,
        player: Any
    ) {
        try {
            // Requires an AndyExoplayerPlayback whose andyPlayer is an ExoPlayer; any other type
            // throws ClassCastException, which is caught and reported below.
            val andyPlayer = (player as AndyExoplayerPlayback).andyPlayer as ExoPlayer
            plugin?.adapter = SuppressibleStopAdapter(andyPlayer).apply {
                setBandwidthMeter(player.bandwidthMeter)
            }
            plugin?.adsAdapter = ImaAdapter()
            // Reapplies options built from the builder's current state, which may differ from what
            // init used.
            plugin?.setOptions(options.build())
            AppLogger.info(nameOfYouboraLib, "start")
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on start()")
        }
    }

    fun setPlayer(playback: AndyExoplayerPlayback) {
        plugin?.adapter?.player = playback.andyPlayer
    }

    fun onAdError(adErrorEvent: AdErrorEvent?) {
        (plugin?.adsAdapter as? ImaAdapter)?.onAdError(adErrorEvent)
    }

    fun onAdEvent(adEvent: AdEvent?) {
        (plugin?.adsAdapter as? ImaAdapter)?.onAdEvent(adEvent)
    }

    @Suppress("TooGenericExceptionCaught")
    fun handleError(errorInfo: ErrorInfo?, isFatalError: Boolean = true) {
        try {
            // These defaults are reported only when errorInfo is null. Otherwise they are replaced
            // by the code, the extras, and any Exception stored in extras under
            // ErrorInfoData.EXCEPTION.
            var message = "UNKNOWN_ERROR"
            var errorCode = "0"
            var param = ""
            var exception: Exception? = null
            (errorInfo?.let { error ->
                message = "Error code: ${error.code}, message: ${error.message}"
                errorCode = error.code.toString()
                param = error.extras.toString()
                exception = (error.extras?.getSerializable(ErrorInfoData.EXCEPTION.value) as? Exception)
                reportError(message, errorCode, param, exception, message, isFatalError)
            }) ?: reportError(message, errorCode, param, exception, message, isFatalError)
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on handleError()", isFatalError)
        }
    }

    fun fireEvent(eventName: String, dimensions: Map<String, String>) {
        plugin?.adapter?.fireEvent(eventName, dimensions)
    }

    /**
     * Takes effect only when the content adapter is a SuppressibleStopAdapter; otherwise the call
     * is ignored.
     */
    fun setAdapterIgnored(ignore: Boolean) {
        (plugin?.adapter as? SuppressibleStopAdapter)?.stopBlocked = ignore
    }

    fun destroy() {
        resetPlugin()
        AppLogger.info(nameOfYouboraLib, "Destroy Youboralib")
    }

    companion object {
        private const val nameOfYouboraLib = "YouboraLib"
    }

    fun updateOptions(options: YouboraOptionsBuilder) {
        plugin?.setOptions(options.build())
    }

    fun stopAdBreak() {
        // With no plugin or ads adapter, the null-safe chain yields null, which is not true, so
        // nothing is fired.
        if (plugin?.adsAdapter?.flags?.isStarted == true) {
            plugin?.adsAdapter?.fireAdBreakStop()
        }
    }

    fun pauseAds() {
        plugin?.adsAdapter?.firePause()
    }

    fun stopAds() {
        if (plugin?.adsAdapter?.flags?.isStarted == true) {
            plugin?.adsAdapter?.fireStop()
        }
    }
}
