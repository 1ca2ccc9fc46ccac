/*
 * Reports DNA client traffic stats through the ExoPlayer adapter. Between fireStart and fireStop,
 * a timer thread asks the client for stats every second. The callback stores CDN, P2P and upload
 * byte counts and marks P2P as enabled. The getters return the latest values, which are null or
 * false before the first callback.
 */
package com.npaw.youbora.lib6.exoplayer2

import com.google.android.exoplayer2.ExoPlayer
import io.streamroot.dna.core.DnaClient
import io.streamroot.dna.core.InformationCallback
import io.streamroot.dna.core.State
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

open class Exoplayer2StreamrootAdapter(val dnaClient: DnaClient, player: ExoPlayer) : Exoplayer2Adapter(player) {

    var isP2pEnabled = false
    var lastP2PTraffic: Long? = null
    var lastCDNTraffic: Long? = null
    var lastUploadTraffic: Long? = null

    /**
     * Non-null only between fireStart and fireStop.
     */
    var statsTimer: Timer? = null

    var informationCallback: InformationCallback = object : InformationCallback {
        // The state and peers arguments are ignored; each callback overwrites all three counters.
        override fun onInformation(state: State, cdn: Long, dna: Long, upload: Long, peers: Int) {
            lastCDNTraffic = cdn
            lastUploadTraffic = upload
            lastP2PTraffic = dna
            isP2pEnabled = true
        }
    }

    override fun getP2PTraffic(): Long? = lastP2PTraffic

    override fun getCdnTraffic(): Long? = lastCDNTraffic

    override fun getIsP2PEnabled(): Boolean? = isP2pEnabled

    override fun getUploadTraffic(): Long? = lastUploadTraffic

    override fun fireStart(params: MutableMap<String, String>) {
        // Polls the DNA client for traffic stats every second while playing
        statsTimer = fixedRateTimer("infoTimer", initialDelay = 0L, period = 1000L) {
            dnaClient.fetchStats(informationCallback)
        }
        super.fireStart(params)
    }

    /**
     * Stops polling after the superclass stop. Cancel ends the timer thread, and nulling the field
     * lets a later start create a new timer.
     */
    override fun fireStop(params: MutableMap<String, String>) {
        super.fireStop(params)
        statsTimer?.purge()
        statsTimer?.cancel()
        statsTimer = null
    }
}
