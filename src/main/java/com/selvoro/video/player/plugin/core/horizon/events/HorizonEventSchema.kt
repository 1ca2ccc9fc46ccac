/*
 * Builds the key-value payload of a "player-events" monitoring record for one player event, with
 * defaults for a missing session id, subject or playhead time.
 */
package com.selvoro.video.player.plugin.core.horizon.events

import com.selvoro.video.player.plugin.core.horizon.MonitoringSchema

internal data class HorizonEventSchema(
  private val videoSessionId: String?,
  private val event: String,
  private val value: String?,
  private val playHeadTime: Double?,
  private val counter: Int,
  private val subject: String?
) : MonitoringSchema {

  override val schemaVersion: String = "1.1"

  override val schemaName: String = "player-events"

  // -1 when the playhead time is missing or not a number
  private fun getPlayheadTime() = playHeadTime?.takeUnless { it.isNaN() } ?: -1

  /**
   * The map is built once at construction, so every payload read returns this same map; a missing
   * playhead is stored as the Int -1, not -1.0.
   */
  private val params = mutableMapOf(
      "videoSessionId" to (videoSessionId ?: ""),
      "subject" to (subject ?: "unknown"),
      "event" to event,
      "playheadTime" to getPlayheadTime(),
      "counter" to counter
  ).apply {
    // A null or empty value leaves the "value" key out, so the payload then has five keys instead
    // of six.
    if (!value.isNullOrEmpty()) {
      put("value", value)
    }
  }

  override val payload: Map<String, Any> get() = params
}
