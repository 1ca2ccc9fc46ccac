/*
 * Callback contract for ProxyBroadcastReceiver. ACTION, RESULT and ERROR are the intent action and
 * extra keys it reads.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

interface BroadcastObserver {
    fun onReceive(receiver: ProxyBroadcastReceiver, result: String, error: Throwable?)

    companion object {
        const val FILTER: String = "FINISH_PROCESSING"
        const val ACTION = "BROADCAST_ACTION"
        const val RESULT = "BROADCAST_RESULT"
        const val ERROR = "BROADCAST_ERROR"
    }
}
