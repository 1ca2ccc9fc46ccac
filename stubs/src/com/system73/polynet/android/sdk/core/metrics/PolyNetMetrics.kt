// Stand-in for System73 PolyNet's metrics (com.system73:polynet), which Maven Central does not
// serve: the accumulated downloads from peers and from the CDN.
package com.system73.polynet.android.sdk.core.metrics

class PolyNetMetrics(
    val accumulatedP2pDownThroughput: Double?,
    val accumulatedCdnDownThroughput: Double?
)
