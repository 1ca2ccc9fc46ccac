/*
 * Hides the soft keyboard for the view that currently has focus in the activity; when no view has
 * focus, it does nothing.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import android.app.Activity
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard() {
    val imm = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    var view = this.currentFocus
    if (view != null)
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}
