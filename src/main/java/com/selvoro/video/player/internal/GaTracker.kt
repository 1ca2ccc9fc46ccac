package com.selvoro.video.player.internal

import com.selvoro.video.player.plugin.container.timer.GASchema
import com.selvoro.video.player.util.LocaleWrapper
import java.util.Locale

/**
 * GA over the measurement protocol: each tracker adds its tracking id and the device's parameters
 * to the hit and hands it to the sender.
 */
internal class GaTracker(
    playerUA: String,
    private val sender: PlaylistLoader,
    private val androidInfo: AndroidInfo,
    private val localeWrapper: LocaleWrapper,
    private val userAgentProvider: UserAgentProvider
) : AnalyticsTracker(playerUA) {

    override fun createTracker(trackerUA: String): EventHandler = object : EventHandler {
        override val name = trackerUA

        override fun handleEvent(eventData: Map<String, String?>) {
            val hit = trackerParams(trackerUA)
            eventData.forEach { (key, value) -> if (value != null) hit[key] = value }
            sender.send(hit)
        }
    }

    override fun createMainTracker(): RequestParams = HitParams(EventHitBuilder())

    override fun createAdTracker(): ReportBuilder = ExceptionHitBuilder2()

    /**
     * Sends what was kept while the device could not send.
     */
    override fun startTracking() {
        sender.sendStored()
    }

    private fun trackerParams(trackerUA: String) = mutableMapOf(
        param(GASchema.GATrackerParamIds.TRACK_ID) to trackerUA,
        param(GASchema.GATrackerParamIds.API_VERSION) to "1",
        param(GASchema.GATrackerParamIds.USER_AGENT) to userAgentProvider.userAgent,
        param(GASchema.GATrackerParamIds.USER_LANGUAGE) to Locale.getDefault().toLanguageTag().lowercase(Locale.ROOT),
        param(GASchema.GATrackerParamIds.SCREEN_RESOLUTION) to androidInfo.screenResolution
    )

    private fun param(id: GASchema.GATrackerParamIds) = "&" + id.id

    /**
     * Dimensions and metrics by index, parameters by key.
     */
    private class HitParams(private val builder: HitBuilder) : RequestParams {
        override fun putNumber(key: Int, value: Number) = apply { builder.setCustomMetric(key, value) }

        override fun putString(key: Int, value: String) = apply { builder.setCustomDimension(key, value) }

        override fun putParam(key: String, value: String) = apply { builder.set(key, value) }

        override fun toMap() = builder.build()
    }
}
