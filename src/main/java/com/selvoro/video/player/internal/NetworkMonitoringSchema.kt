/*
 * Describes one network monitoring sample of a video session as an event whose params map carries
 * the sample values. All constructor values are copied into the map once, at construction.
 * Bitrate, timestamp and bandwidth are nested in a one-element measurements list, and pop is left
 * out when null. Equality, hashing and the text form cover all ten constructor values.
 */
package com.selvoro.video.player.internal

internal class NetworkMonitoringSchema(
    private val counter: Int,
    private val bufferingTime: Int,
    private val nominalBitrate: Int,
    private val timestamp: Long,
    private val videoSessionId: String,
    private val decodedFrames: Int,
    private val droppedFrames: Int,
    private val domainHost: String,
    private val pop: String?,
    private val bandwidth: Long
) : VideoEventData {

    private val monitoringNameValue = "player-network-monitoring"
    private val versionValue = "6.0"

    /**
     * Built once at construction, and every read of params returns this same map; representing
     * different values takes a new instance.
     */
    private val values: MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
        put("bufferingTime", bufferingTime)
        put("counter", counter)
        put("decodedFrames", decodedFrames)
        put("droppedFrames", droppedFrames)
        put("domainHost", domainHost)
        // Nested as a list holding one map: nominalBitrate 3000, timestamp 1000 and bandwidth 5000
        // give [{nominalBitrate=3000, timestamp=1000, bandwidth=5000}].
        put(
            "measurements", listOf(
                mapOf(
                    "nominalBitrate" to nominalBitrate,
                    "timestamp" to timestamp,
                    "bandwidth" to bandwidth
                )
            )
        )
        put("videoSessionId", videoSessionId)
        // The point of presence is only reported when known
        getPop()?.let {
            put("pop", it)
        }
    }

    override val eventName: String
        get() = versionValue

    override val eventType: String
        get() = monitoringNameValue

    override val params: Map<String, Any> get() = values

    fun getPop(): String? = pop

    /**
     * Compares all ten constructor values one field at a time. The derived map is not compared,
     * since those values fully determine it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkMonitoringSchema) return false

        if (counter != other.counter) return false
        if (bufferingTime != other.bufferingTime) return false
        if (nominalBitrate != other.nominalBitrate) return false
        if (timestamp != other.timestamp) return false
        if (videoSessionId != other.videoSessionId) return false
        if (decodedFrames != other.decodedFrames) return false
        if (droppedFrames != other.droppedFrames) return false
        if (domainHost != other.domainHost) return false
        if (pop != other.pop) return false
        if (bandwidth != other.bandwidth) return false

        return true
    }

    /**
     * Combines the same fields in the same order as equals, using the multiply-by-31 scheme, so
     * equal instances hash equally; a null pop contributes 0.
     */
    override fun hashCode(): Int {
        var result = counter
        result = 31 * result + bufferingTime
        result = 31 * result + nominalBitrate
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + videoSessionId.hashCode()
        result = 31 * result + decodedFrames
        result = 31 * result + droppedFrames
        result = 31 * result + domainHost.hashCode()
        result = 31 * result + (pop?.hashCode() ?: 0)
        result = 31 * result + bandwidth.hashCode()
        return result
    }

    override fun toString(): String {
        return "HorizonNetworkMonitoringSchema(counter=$counter, bufferingTime=$bufferingTime, nominalBitrate=$nominalBitrate, timestamp=$timestamp, videoSessionId=$videoSessionId, decodedFrames=$decodedFrames, droppedFrames=$droppedFrames, domainHost=$domainHost, pop=$pop, bandwidth=$bandwidth)"
    }
}
