/*
 * Describes the periodic job that runs WatchNextChannelJobService every 30 minutes;
 * OnInstallReceiver schedules it alongside the default-channel job on API 26 and above.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.presentation.factories

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import android.os.Build

import br.tv.horizonte.android.premierefc.leanback.watchNext.services.WatchNextChannelJobService

import java.util.concurrent.TimeUnit

internal object WatchNextChannelJobFactory {

    /**
     * Thirty minutes converted to milliseconds, 1,800,000, the repeat period handed to
     * setPeriodic.
     */
    private val INTERVAL = TimeUnit.MINUTES.toMillis(30)

    @TargetApi(Build.VERSION_CODES.O)
    fun create(context: Context): JobInfo {
        val name = ComponentName(context, WatchNextChannelJobService::class.java)
        // Job id 3 identifies this job (0 is the default channel's); a periodic job repeats until
        // cancelled.
        return JobInfo.Builder(3, name)
            .setPeriodic(INTERVAL)
            .build()
    }
}
