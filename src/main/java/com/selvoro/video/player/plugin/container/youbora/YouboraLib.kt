/*
 * Wraps a Youbora analytics Plugin around an ExoPlayer-based playback. initYoubora creates the
 * plugin from Builder output and fires init. start attaches an Exoplayer2Adapter that carries the
 * playback's bandwidth meter, setupAds attaches an IMA ads adapter, and destroy removes both
 * adapters. All plugin calls go through null-safe access, so they are skipped until initYoubora
 * succeeds. Most failures are caught and passed to reportError, which sends a fatal error to the
 * plugin and logs it.
 */
package com.selvoro.video.player.plugin.container.youbora

import android.os.Bundle
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.logging.PlayerLogger
import com.selvoro.video.player.playback.AndyExoplayerPlayback
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.container.stats.SessionStats
import com.selvoro.video.player.util.Environment
import com.selvoro.video.player.util.TvDetector
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.android.exoplayer2.ExoPlayer
import com.npaw.ima.ImaAdapter
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter
import com.npaw.youbora.lib6.plugin.Plugin
import io.meltaria.player.base.BaseObject
import io.meltaria.player.base.ErrorInfo
import io.meltaria.player.base.ErrorInfoData
import io.meltaria.player.base.Options
import io.meltaria.player.components.Playback
import java.util.UUID
import com.npaw.youbora.lib6.plugin.Options as YouboraOptions

internal class YouboraLib {
    /**
     * Null until initYoubora succeeds. Every other method reaches it through safe calls.
     */
    private var plugin: Plugin? = null

    fun notifyAdsFatalError() {
        try {
            // Does nothing when setupAds has not set an ads adapter.
            plugin?.adsAdapter?.fireFatalError("DFP time out", null, null)
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on notifyAdsFatalError()")
        }
    }

    fun initYoubora(options: Builder) {
        try {
            // If construction throws on the first call, plugin stays null, so the error below is
            // only logged.
            plugin = Plugin(options.build())
            plugin?.fireInit()
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on initYoubora()")
        }
    }

    fun start(options: Builder, player: Any) {
        try {
            // Any other playback type throws ClassCastException here. The catch below reports it,
            // and this call sets no adapter.
            val andyExoPlayback = player as AndyExoplayerPlayback
            val exoPlayer = andyExoPlayback.player as ExoPlayer
            plugin?.let {
                it.setAdapter(Exoplayer2Adapter(exoPlayer).apply {
                    setBandwidthMeter(andyExoPlayback.bandwidthMeter)
                })
            }
            // Options are rebuilt so that duration, live flag and source reflect the playback as
            // it is when start runs.
            plugin?.setOptions(options.build())
            // Sets the library-wide Youbora log level again on every start call.
            YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE)
            PlayerLogger.info(TAG, "start")
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on start()")
        }
    }

    fun setupAds(adsManager: AdsManager?) {
        try {
            // A null manager skips everything, including the log line.
            adsManager?.let { manager ->
                plugin?.run {
                    setAdsAdapter(ImaAdapter(manager).apply {
                        setAdTag("YouboraLib")
                    })
                }
                plugin?.adsAdapter?.fireAdInit()
                PlayerLogger.info(TAG, "setupAds")
            }
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on setupAds()")
        }
    }

    fun handleError(errorInfo: ErrorInfo?) {
        try {
            errorInfo?.run {
                val errorMessage = "Error code: $code, message: $message"
                // Passes the stored value only if it is an Exception, otherwise null.
                val exception = extras?.getSerializable(ErrorInfoData.EXCEPTION.value) as? Exception
                // For example, code 42 with message "x" gives "Error code: 42, message: x". If
                // extras is null, the metadata is the string "null".
                reportError(errorMessage, code.toString(), extras.toString(), exception, errorMessage)
            } ?: run {
                // A null ErrorInfo is still reported, as a generic fatal error with code "0".
                reportError("UNKNOWN_ERROR", "0", "", null, "UNKNOWN_ERROR")
            }
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on handleError()")
        }
    }

    fun destroy() {
        try {
            plugin?.removeAdapter()
            plugin?.removeAdsAdapter()
            PlayerLogger.info(TAG, "Destroy Youboralib")
        } catch (e: Exception) {
            reportError(e.message, "0", "", e, "Error on destroy()")
        }
    }

    fun updateOptions(options: Builder) {
        // Unlike the other public methods, exceptions from build or setOptions reach the caller.
        plugin?.setOptions(options.build())
    }

    private fun reportError(errorMessage: String?, errorCode: String, errorMetadata: String, exception: Exception?, logMessage: String) {
        // With no plugin, the error is only logged.
        this@YouboraLib.plugin?.fireFatalError(errorCode, errorMessage, errorMetadata, exception)
        PlayerLogger.error(TAG, logMessage, exception)
    }

    companion object {
        private const val TAG = "YouboraLib"
    }

    /**
     * Playback is read on each build, so later builds pick up its current duration, source and
     * media type.
     */
    class Builder(private val videoInfo: VideoInfo?, private val containerOptions: Options,
                  private val playback: Playback?, private val session: SessionStats?) {
        fun build(): YouboraOptions {
            return YouboraOptions().also { options ->
                applyBaseOptions(options)
                applyExtraParams(options, videoInfo)
                options.adsAfterStop = 1
            }
        }

        private fun applyBaseOptions(options: YouboraOptions) {
            options.apply {
                setAccountCode(Environment.fromOptions(containerOptions).youboraAccount)
                setEnabled(true)
                username = containerOptions[PlayerOption.GLOBO_ID.value]?.toString()
                // Without a session id, each build draws a new random UUID, so two builds give
                // different transaction codes.
                contentTransactionCode = session?.videoSessionId ?: UUID.randomUUID().toString()

                contentMetadata = buildContentMetadata(options, videoInfo)
            }
        }

        private fun buildContentMetadata(options: YouboraOptions, videoInfo: VideoInfo?): Bundle {
            val contentMetadata = Bundle()

            // Content fields are set only when both video info and playback exist. Otherwise the
            // options keep their defaults.
            if (videoInfo != null && playback != null) {
                options.apply {
                    contentTitle = videoInfo.title
                    // A NaN duration is reported as 0.0.
                    contentDuration = when (playback.duration.isNaN()) {
                        true -> 0.0
                        false -> playback.duration
                    }
                    contentIsLive = isLive()
                    contentResource = playback.source
                    contentCdn = "GLOBO"
                }
            }

            return contentMetadata
        }

        private fun applyExtraParams(options: YouboraOptions, videoInfo: VideoInfo?) {
            options.apply {
                extraparam1 = containerOptions.source
                // Extra params 2, 3 and 6 stay unset when videoInfo is null.
                videoInfo?.let {
                    extraparam2 = it.programId.toString()
                    extraparam3 = it.channelId.toString()
                    extraparam6 = it.kind.lowercase()
                }
                extraparam4 = "9.16.2"
                extraparam7 = getAppPackageName()
                extraparam8 = getPlatformName()
                extraparam10 = containerOptions[PlayerOption.TOKEN.value]?.toString()
            }
        }

        /**
         * Returns false when playback is null, because null never equals LIVE.
         */
        private fun isLive(): Boolean = playback?.mediaType == Playback.MediaType.LIVE

        private fun getPlatformName(): String = if (TvDetector.isTvBuild()) "androidtv" else "android"

        private fun getAppPackageName(): String {
            // Returns "undefined" when the package name is null.
            return BaseObject.applicationContext.packageName ?: "undefined"
        }
    }
}
