/*
 * Screen operations the dispatch presenter calls: launch a pending or plain intent, or close.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.dispatch

import android.app.PendingIntent
import android.content.Intent

interface DispatchView {
    fun navigateToActivity(intent: PendingIntent)
    fun navigateToActivity(intent: Intent)
    fun finish()
}
