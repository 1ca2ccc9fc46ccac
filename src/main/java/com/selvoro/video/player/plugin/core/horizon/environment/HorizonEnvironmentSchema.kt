/*
 * Defines the "player-environment-data" schema at version 3.0 as a flat map of strings. Eight
 * fields are always present in the payload. The device model and network type appear only when
 * they are not null.
 */
package com.selvoro.video.player.plugin.core.horizon.environment

import com.selvoro.video.player.plugin.core.horizon.MonitoringSchema

/**
 * HorizonEnvironmentSchema is a model class used by [HorizonEnvironmentPlugin]
 */
data class HorizonEnvironmentSchema(
    private val playerId: String,
    private val playerVersion: String,
    private val playerType: String,
    private val os: String,
    private val deviceType: String,
    private val osVersion: String,
    private val application: String,
    private val initialSize: String,
    private val deviceModel: String?,
    private val networkType: String?
) : MonitoringSchema {

    override val schemaName = "player-environment-data"

    override val schemaVersion = "3.0"

    /**
     * The getter builds a new map on every read, so callers never share or change one stored
     * payload.
     */
    override val payload: Map<String, String>
        get() = mutableMapOf(
            "playerId" to playerId,
            "playerVersion" to playerVersion,
            "playerType" to playerType,
            "os" to os,
            "deviceType" to deviceType,
            "osVersion" to osVersion,
            "application" to application,
            "initialSize" to initialSize
        ).apply {
            // Null optional values are left out rather than stored. With both of them null, the
            // payload holds only the eight fixed keys.
            deviceModel?.let { put("deviceModel", it) }
            networkType?.let { put("networkType", it) }
        }
}
