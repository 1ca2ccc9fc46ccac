/*
 * Sends screen views, events and custom metrics; sendScreen accepts a null activity.
 */
package br.tv.horizonte.android.premierefc.commons.analytics

import android.app.Activity

interface AnalyticsEventDispatcher {
    fun sendScreen(activity: Activity?, screen: Screen)
    fun sendEvent(event: AnalyticsEvent)
    fun sendCustomMetric(metric: CustomMetric)
}
