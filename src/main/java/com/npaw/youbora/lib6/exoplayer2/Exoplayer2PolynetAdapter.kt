/*
 * Feeds PolyNet metrics into the ExoPlayer adapter. Construction registers a listener with the
 * PolyNet instance. Its onMetrics callback caches the accumulated P2P and CDN throughput, which
 * the traffic getters return; both are null until the first metrics arrive.
 */
package com.npaw.youbora.lib6.exoplayer2

import com.google.android.exoplayer2.ExoPlayer
import com.system73.polynet.android.sdk.PolyNet
import com.system73.polynet.android.sdk.PolyNetListener
import com.system73.polynet.android.sdk.core.metrics.PolyNetMetrics
import com.system73.polynet.android.sdk.exception.PolyNetException

class Exoplayer2PolynetAdapter(player: ExoPlayer, polyNet: PolyNet) : Exoplayer2Adapter(player) {

    var lastP2PTraffic: Long? = null
    var lastCDNTraffic: Long? = null
    var isP2pEnabled = false

    val listener: PolyNetListener = object : PolyNetListener {
        // Only onMetrics changes state; the other callbacks do nothing.
        override fun onError(polyNet: PolyNet?, exception: PolyNetException?) { }

        override fun onBufferHealthRequest(polyNet: PolyNet?) { }

        override fun onDroppedFramesRequest(polyNet: PolyNet?) { }

        override fun onPlayBackStartedRequest(polyNet: PolyNet?) { }

        override fun onMetrics(metrics: PolyNetMetrics?) {
            isP2pEnabled = true
            // A null metrics object or a null field stores null for that traffic value.
            lastP2PTraffic = metrics?.accumulatedP2pDownThroughput?.toLong()
            lastCDNTraffic = metrics?.accumulatedCdnDownThroughput?.toLong()
        }
    }

    init {
        polyNet.setListener(listener)
    }

    override fun getP2PTraffic() = lastP2PTraffic

    override fun getCdnTraffic() = lastCDNTraffic

    override fun getIsP2PEnabled(): Boolean? = true
}
