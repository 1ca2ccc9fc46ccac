// Stand-in for System73 PolyNet's listener (com.system73:polynet), which Maven Central does not
// serve.
package com.system73.polynet.android.sdk

import com.system73.polynet.android.sdk.core.metrics.PolyNetMetrics
import com.system73.polynet.android.sdk.exception.PolyNetException

interface PolyNetListener {
    fun onError(polyNet: PolyNet?, exception: PolyNetException?)

    fun onBufferHealthRequest(polyNet: PolyNet?)

    fun onDroppedFramesRequest(polyNet: PolyNet?)

    fun onPlayBackStartedRequest(polyNet: PolyNet?)

    fun onMetrics(metrics: PolyNetMetrics?)
}
