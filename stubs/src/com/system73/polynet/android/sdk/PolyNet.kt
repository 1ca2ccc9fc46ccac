// Stand-in for System73 PolyNet (com.system73:polynet), which Maven Central does not serve. Nothing
// in the project builds one: the Youbora adapter only registers its listener on it.
package com.system73.polynet.android.sdk

interface PolyNet {
    fun setListener(listener: PolyNetListener)
}
