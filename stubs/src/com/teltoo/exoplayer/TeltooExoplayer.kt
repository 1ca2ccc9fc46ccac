// Stand-in for Teltoo's ExoPlayer integration (com.teltoo), which Maven Central does not serve.
// Nothing in the project builds a Factory: the Youbora adapter only adds and removes its listener.
package com.teltoo.exoplayer

import com.teltoo.sdk.TeltooPlayerInterface

interface TeltooExoplayer {
    interface Factory {
        fun addListener(listener: TeltooPlayerInterface.EventListener)

        fun removeListener(listener: TeltooPlayerInterface.EventListener)
    }
}
