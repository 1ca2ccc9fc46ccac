/*
 * Once the TextView has been laid out, shortens its ellipsized text so the ellipsis follows a
 * whole word.
 */
package com.selvoro.video.player.internal

import android.view.ViewTreeObserver
import android.widget.TextView

internal fun TextView.trimToEllipsis() {
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    // Removed first so it runs after only one layout pass, and the text change
                    // below does not trigger it again.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val fullString = layout.text.toString()

                    // Example: layout text "Live match tonight…" gives firstHalf "Live match
                    // tonight", whose last space at index 10 leaves "Live match…".
                    val ellipsisIndex = fullString.indexOf("…")
                    val firstHalf = fullString.substring(0, ellipsisIndex)

                    val lastWhitespaceChar = firstHalf.lastIndexOf(" ")
                    val truncatedFirstHalf = firstHalf.substring(0, lastWhitespaceChar)

                    text = "$truncatedFirstHalf…"
                } catch (e: Exception) {
                    // Do nothing: fails when the layout is missing or the text holds no
                    // ellipsis or space.
                }
            }
        }
    )
}
