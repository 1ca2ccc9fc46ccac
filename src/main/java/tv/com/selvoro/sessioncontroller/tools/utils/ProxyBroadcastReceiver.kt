/*
 * Process-wide relay that turns a finish intent into calls on registered observers. Each observer
 * is called at most once, because the list is emptied after every matching broadcast.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.content.Context
import android.content.Intent

object ProxyBroadcastReceiver {
    private val observers = mutableListOf<BroadcastObserver>()

    fun sendBroadcast(context: Context?, intent: Intent?) {
        val action = intent?.action
        // A missing intent, extras or result gives an empty string. An error extra that is not a
        // Throwable becomes null.
        val result = intent?.extras?.getString(BroadcastObserver.RESULT) ?: ""
        val error = intent?.extras?.getSerializable(BroadcastObserver.ERROR) as? Throwable

        // A null intent or any other action leaves the observers registered.
        if (action == BroadcastObserver.ACTION) {
            observers.forEach {
                it.onReceive(this, result, error)
            }
            observers.clear()
        }
    }

    fun addObserver(observer: BroadcastObserver) {
        if (observers.contains(observer).not()) {
            observers.add(observer)
        }
    }

    fun removeObserver(observer: BroadcastObserver) {
        if (observers.contains(observer)) {
            observers.remove(observer)
        }
    }

}
