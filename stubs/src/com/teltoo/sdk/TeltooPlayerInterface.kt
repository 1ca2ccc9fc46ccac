// Stand-in for Teltoo's player interface (com.teltoo), which Maven Central does not serve: the
// events a Teltoo factory reports to its listeners.
package com.teltoo.sdk

interface TeltooPlayerInterface {
    interface EventListener {
        fun onState(connected: Boolean)

        fun onMessage(message: String?)

        fun onStats(
            connectedPeers: Int,
            totalBytesReceived: Int,
            p2pBytesReceived: Int,
            cacheBytes: Int,
            requestWithoutTeltoo: Int,
            extraStat: Int
        )

        fun onError(description: String?)
    }
}
