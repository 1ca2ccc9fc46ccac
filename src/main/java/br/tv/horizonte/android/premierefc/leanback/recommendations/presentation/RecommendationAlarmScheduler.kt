/*
 * Registers a repeating alarm that starts RecommendationsService about once an hour. schedule() is
 * the only entry point and may be called many times.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import java.util.concurrent.TimeUnit

class RecommendationAlarmScheduler {
    companion object {
        private val TAG = "RecommendationAlarmScheduler"
        private val requestCode = 1001
        private val INITIAL_DELAY = TimeUnit.SECONDS.toMillis(5)
        private val INTERVAL = TimeUnit.HOURS.toMillis(1)

        fun schedule(context: Context) {
            Log.d(TAG, "Scheduling recommendations update")

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val alarmIntent = Intent(context, RecommendationsService::class.java)
            // The fixed requestCode with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
            // call, so AlarmManager replaces the earlier alarm rather than adding another.
            val pendingIntent = PendingIntent.getService(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // ELAPSED_REALTIME_WAKEUP reads the trigger time on the since-boot clock and wakes the
            // device. INTERVAL is 3,600,000 ms, and inexact repetition lets the system shift each
            // firing.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, INITIAL_DELAY, INTERVAL, pendingIntent)
        }
    }
}
