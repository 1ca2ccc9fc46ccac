/*
 * Describes the one-shot job that runs DefaultChannelJobService, with job id 0 and a one-second
 * minimum latency; OnInstallReceiver schedules it on API 26 and above.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.presentation.factories

import android.annotation.TargetApi
import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import android.os.Build

import br.tv.horizonte.android.premierefc.leanback.channels.presentation.defaultChannel.DefaultChannelJobService

import java.util.concurrent.TimeUnit

internal object DefaultChannelJobFactory {

    /**
     * One second converted to milliseconds, 1000, the unit setMinimumLatency expects.
     */
    private val MINIMUM_LATENCY = TimeUnit.SECONDS.toMillis(1)

    @TargetApi(Build.VERSION_CODES.O)
    fun create(context: Context): JobInfo {
        val name = ComponentName(context, DefaultChannelJobService::class.java)
        return JobInfo.Builder(0, name)
                .setMinimumLatency(MINIMUM_LATENCY)
                .build()
    }
}
