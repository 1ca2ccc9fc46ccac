package br.tv.horizonte.android.premierefc.commons.analytics.firebase

import android.content.Context
import android.util.Log

/**
 * The app has no Firebase SDK, so each event is written to the log as it would be sent.
 */
class FirebaseEventSender(context: Context) {

    private val packageName = context.packageName

    fun sendEvent(event: Event) {
        Log.d("FIREBASE",
            """\n
                |=========================================================
                |app    - $packageName
                |event  - ${event.category}
                |params - ${event.params.map { "${it.key}=${it.value}" }.joinToString(", ")}
                |=========================================================
            """.trimMargin())
    }
}
