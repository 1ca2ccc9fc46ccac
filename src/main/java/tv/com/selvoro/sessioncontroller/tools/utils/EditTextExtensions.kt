/*
 * Runs a caller's handler once when editing finishes, through either the keyboard's Done action or
 * a hardware Enter press.
 */
package tv.com.selvoro.sessioncontroller.tools.utils

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

fun EditText.setDoneButtonEventListener(eventHandler: () -> Unit) {
    var handler: (() -> Unit)? = eventHandler
    // Both listeners share this function, and clearing the handler after the first call means any
    // later Done or Enter does nothing.
    fun dispatchEvent() {
        handler?.invoke()
        handler = null
    }
    setOnEditorActionListener(object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dispatchEvent()
                return true
            }
            return false
        }
    })
    setOnKeyListener(object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Only key-down counts, so one Enter press fires once, not twice.
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                dispatchEvent()
                return true
            }
            return false
        }
    })
}
