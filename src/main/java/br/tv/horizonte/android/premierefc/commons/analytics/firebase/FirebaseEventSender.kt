package br.tv.horizonte.android.premierefc.commons.analytics.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Hands each event to Firebase Analytics, its parameters as strings.
 */
class FirebaseEventSender(context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun sendEvent(event: Event) {
        firebaseAnalytics.logEvent(event.category, Bundle().apply { event.params.forEach { putString(it.key, it.value) } })
    }
}
