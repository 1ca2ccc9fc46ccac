/*
 * Renders an HTML string into a TextView, choosing the Html.fromHtml overload that the running API
 * level supports.
 */
package br.tv.horizonte.android.premierefc.commons.utils

import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.setHtmlText(text: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        this.text = Html.fromHtml(text, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV)
    } else {
        @Suppress("DEPRECATION")
        this.text = Html.fromHtml(text)
    }
}
