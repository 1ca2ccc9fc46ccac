/*
 * Receiver that, once boot completes, asks RecommendationAlarmScheduler to schedule
 * recommendations; any other action is only logged.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class SystemBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "SystemBootReceiver initiated")
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            // Application context, since the receiver's own context is valid only for this
            // onReceive call.
            RecommendationAlarmScheduler.schedule(context.applicationContext)
        }
    }

    companion object {
        private const val TAG = "SystemBootReceiver"
    }

}
