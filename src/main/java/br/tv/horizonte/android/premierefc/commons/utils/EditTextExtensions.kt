/*
 * Extensions that send both the keyboard Done action and a hardware Enter key-down to one
 * callback, and that cap a field's input length.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import android.text.InputFilter
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText

fun EditText.setDoneButtonEventListener(eventHandler: () -> Unit) {
    fun (() -> Unit).dispatchEvent() {
        this()
    }

    setOnEditorActionListener { view, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            eventHandler.dispatchEvent()
            true
        } else {
            false
        }
    }
    // Only ACTION_DOWN is consumed, so one Enter press fires the callback once instead of again on
    // key up.
    setOnKeyListener { view, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            eventHandler.dispatchEvent()
            true
        } else {
            false
        }
    }
}

fun EditText.setMaxLength(maxLength:Int)
{
    // Replaces the whole filter array, so any filter set earlier on this field is dropped.
    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
}
