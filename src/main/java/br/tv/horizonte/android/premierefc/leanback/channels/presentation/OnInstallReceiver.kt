/*
 * Reacts to the TV provider's program-initialization broadcast by setting up the app's home-screen
 * content. On API 26 and above, it builds two JobInfo objects from DefaultChannelJobFactory and
 * WatchNextChannelJobFactory and hands both to the system JobScheduler. On older versions it uses
 * RecommendationAlarmScheduler instead.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.presentation

import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.os.Build
import android.util.Log

import br.tv.horizonte.android.premierefc.leanback.channels.presentation.factories.DefaultChannelJobFactory
import br.tv.horizonte.android.premierefc.leanback.channels.presentation.factories.WatchNextChannelJobFactory
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.RecommendationAlarmScheduler

internal class OnInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored, so the receiver does nothing unless the broadcast carries
        // ACTION_INITIALIZE_PROGRAMS.
        if (intent.action == TvContract.ACTION_INITIALIZE_PROGRAMS) {
            Log.d("OnInstallReceiver", "InitializePrograms")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("OnInstallReceiver", "InitializePrograms - Android O")
                val jobInfo = DefaultChannelJobFactory.create(context)
                val scheduler = context.getSystemService(JobScheduler::class.java)
                Log.d("OnInstallReceiver", "InitializePrograms - Schedule defaultChannelJob")
                scheduler.schedule(jobInfo)
                // The two jobs use distinct ids, 0 and 3, so scheduling the second does not
                // replace the first.
                scheduler.schedule(WatchNextChannelJobFactory.create(context))
            } else {
                Log.d("OnInstallReceiver", "InitializePrograms - Recommendations.Schedule()")
                RecommendationAlarmScheduler.schedule(context)
            }
        }
    }
}
