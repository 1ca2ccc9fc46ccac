/*
 * Bridges an activity to shared helpers: one extension hides the soft keyboard, the other passes
 * the next finish result from ProxyBroadcastReceiver to a caller's handler until the activity is
 * destroyed.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Hides the keyboard
 */
fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // With no focused view there is no window token, so nothing is hidden.
    currentFocus?.let {
        imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * Start listening to the Proxy BroadcastReceiver for the finish result
 */
fun FragmentActivity.listenToFinishResult(eventHandler: (result: String, error: Throwable?) -> Unit) {
    // The handler is kept in a nullable local so the destroy observer can drop it. The broadcast
    // observer stays registered but then calls nothing.
    var handler: ((String, Throwable?) -> Unit)? = eventHandler
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            handler = null
        }
    })
    ProxyBroadcastReceiver.addObserver(object : BroadcastObserver {
        override fun onReceive(
            receiver: ProxyBroadcastReceiver,
            result: String,
            error: Throwable?
        ) {
            handler?.invoke(result, error)
        }
    })
}
