// Stand-in for System73 PolyNet's exception (com.system73:polynet), which Maven Central does not
// serve.
package com.system73.polynet.android.sdk.exception

class PolyNetException(message: String?) : Exception(message)
