/*
 * Wraps one ad's configuration and its video session id as event data, whose parameters spread the
 * ad fields under fixed keys.
 */
package com.selvoro.video.player.internal

internal data class HorizonAdSchema(
    val videoSessionId: String,
    val adsInfo: AdInfo
): VideoEventData {

    private val schemaName = "player-ad-config"
    private val schemaVersion = "2.0"

    override val eventName: String
        get() = schemaVersion

    override val eventType: String
        get() = schemaName

    /**
     * Built once at construction from adsInfo, so every later read sees the same map.
     */
    override val params: Map<String, Any> = mutableMapOf<String, Any>(
            "videoSessionId" to videoSessionId,
            "adId" to adsInfo.id,
            "linear" to adsInfo.isLinear,
            "position" to adsInfo.position,
            "skippable" to adsInfo.isSkippable,
            "duration" to adsInfo.duration,
            "accountId" to adsInfo.accountId,
            "cmsId" to adsInfo.cmsId,
            "adCustomData" to adsInfo.customData,
            "adUnit" to adsInfo.unit,
            "timeOffset" to resolveTimeOffset(),
        )

    private fun resolveTimeOffset(): Any {
        // A missing offset is reported as "unknown", so the map never holds null, which its Any
        // value type does not allow.
        return adsInfo.timeOffset ?: "unknown"
    }
}
