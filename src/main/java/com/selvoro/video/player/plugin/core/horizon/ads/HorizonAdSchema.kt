/*
 * Packages the details of one loaded ad, keyed to its video session, as the "player-ad-config"
 * monitoring schema at version 1.0. The payload map is built once, when the object is constructed,
 * from the session id and the AdInfo fields.
 */
package com.selvoro.video.player.plugin.core.horizon.ads

import com.selvoro.video.player.internal.AdInfo
import com.selvoro.video.player.plugin.core.horizon.MonitoringSchema

data class HorizonAdSchema(private val videoSessionId: String, private val adsInfo: AdInfo) : MonitoringSchema {

    override val schemaName = "player-ad-config"

    override val schemaVersion = "1.0"

    override val payload = mutableMapOf<String, Any>(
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
        "timeOffset" to timeOffset
    )

    /**
     * This property has only a getter and no backing field, so the payload initializer above can
     * read it even though it is declared later. A null offset is sent as the string "unknown".
     */
    private val timeOffset: Any
        get() = adsInfo.timeOffset ?: "unknown"
}
