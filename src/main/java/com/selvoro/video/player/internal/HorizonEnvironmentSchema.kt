/*
 * Holds player and device environment details and exposes them as a VideoEventData event with a
 * fixed type and name plus a string map of parameters. The eight private fields always go into
 * params. deviceModel and networkType are added only when they are non-null.
 */
package com.selvoro.video.player.internal

internal data class HorizonEnvironmentSchema(
    private val playerId: String,
    private val playerVersion: String,
    private val playerType: String,
    private val os: String,
    private val deviceType: String,
    private val osVersion: String,
    private val application: String,
    private val initialSize: String,
    val deviceModel: String?,
    val networkType: String?
) : VideoEventData {

    private val schemaName = "player-environment-data"
    private val schemaVersion = "3.0"

    /**
     * eventName reports the schema version, while eventType further down reports the schema name.
     */
    override val eventName: String get() = schemaVersion

    /**
     * Builds a new mutable map on every read, so each caller gets its own map.
     */
    override val params: Map<String, String> get() {
        val params = mutableMapOf(
            PLAYER_ID to playerId,
            PLAYER_VERSION to playerVersion,
            PLAYER_TYPE to playerType,
            OS to os,
            DEVICE_TYPE to deviceType,
            OS_VERSION to osVersion,
            APPLICATION to application,
            INITIAL_SIZE to initialSize
        )
        // A null optional field is left out instead of being sent as a value; for example, a null
        // deviceModel with a set networkType gives nine entries.
        deviceModel?.let {
            params[DEVICE_MODEL] = it
        }
        networkType?.let {
            params[NETWORK_TYPE] = it
        }
        return params
    }

    override val eventType: String get() = schemaName

    companion object {
        const val PLAYER_ID = "playerId"
        const val PLAYER_VERSION = "playerVersion"
        const val PLAYER_TYPE = "playerType"
        const val OS = "os"
        const val DEVICE_TYPE = "deviceType"
        const val OS_VERSION = "osVersion"
        const val APPLICATION = "application"
        const val INITIAL_SIZE = "initialSize"
        const val DEVICE_MODEL = "deviceModel"
        const val NETWORK_TYPE = "networkType"
    }
}
