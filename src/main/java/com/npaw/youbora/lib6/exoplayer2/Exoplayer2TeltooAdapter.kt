/*
 * Reports Teltoo peer-to-peer state and traffic through the ExoPlayer adapter. Construction adds
 * an event listener to the factory, and unregisterListeners removes it before the base listeners
 * are unregistered. Connection callbacks set the P2P flag, and stats callbacks cache P2P bytes and
 * derived CDN bytes for the getters. Errors are forwarded as adapter errors.
 */
package com.npaw.youbora.lib6.exoplayer2

import com.google.android.exoplayer2.ExoPlayer
import com.npaw.youbora.lib6.YouboraLog
import com.teltoo.exoplayer.TeltooExoplayer
import com.teltoo.sdk.TeltooPlayerInterface

class Exoplayer2TeltooAdapter(
    val teltooFactory: TeltooExoplayer.Factory,
    player: ExoPlayer
) : Exoplayer2Adapter(player) {

    var lastP2PTraffic: Long? = null
    var lastCDNTraffic: Long? = null
    var isP2pEnabled = false

    var teltooListener: TeltooPlayerInterface.EventListener =
        object : TeltooPlayerInterface.EventListener {
            override fun onState(connected: Boolean) {
                // The flag follows each connection report, so it returns to false when connected
                // is false.
                isP2pEnabled = connected
            }

            override fun onMessage(message: String?) {
                YouboraLog.debug("Teltoo message: $message")
            }

            override fun onStats(
                connectedPeers: Int,
                totalBytesReceived: Int,
                p2pBytesReceived: Int,
                cacheBytes: Int,
                requestWithoutTeltoo: Int,
                extraStat: Int
            ) {
                lastP2PTraffic = p2pBytesReceived.toLong()
                // CDN bytes are total minus P2P bytes, so 5000 total with 1200 from peers gives
                // 3800. The result is a Long because the right operand is widened before
                // subtracting.
                val cdnBytesReceived = totalBytesReceived - p2pBytesReceived.toLong()
                lastCDNTraffic = cdnBytesReceived
            }

            override fun onError(description: String?) {
                // Only the description is passed on; the other error arguments are null.
                fireError(null, description, null)
            }
        }

    init {
        teltooFactory.addListener(teltooListener)
    }

    override fun unregisterListeners() {
        // Detaches from the factory before the base adapter unregisters its own listeners.
        teltooFactory.removeListener(teltooListener)
        super.unregisterListeners()
    }

    override fun getP2PTraffic(): Long? = lastP2PTraffic

    override fun getCdnTraffic(): Long? = lastCDNTraffic

    override fun getIsP2PEnabled(): Boolean? = isP2pEnabled
}
