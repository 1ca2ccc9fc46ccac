/*
 * Schedules and runs a job that deletes a media's Watch Next rows. scheduleDeleteWatchNextRequest
 * puts the media id in the job extras under MEDIA_ID_KEY. onStartJob reads it back and finds the
 * rows through AddWatchNextService.watchNextProgramIds, which matches the id against the internal
 * provider id, then deletes each row on a worker thread.
 */
package br.tv.horizonte.android.premierefc.leanback.watchNext.services

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import android.util.Log

import androidx.tvprovider.media.tv.TvContractCompat

/**
 * Removes the media's rows from the TV's Watch Next row.
 */
@SuppressLint("SpecifyJobSchedulerIdRange")
@TargetApi(Build.VERSION_CODES.O)
class DeleteWatchNextService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        // A job without the id stops at once, with no work running.
        val mediaId = params.extras.getString(MEDIA_ID_KEY) ?: return false
        // Errors are logged, and the job finishes without reschedule either way.
        Thread {
            try {
                AddWatchNextService.watchNextProgramIds(this, mediaId).forEach {
                    contentResolver.delete(TvContractCompat.buildWatchNextProgramUri(it), null, null)
                }
            } catch (exception: Exception) {
                Log.e(TAG, "Failed to remove $mediaId from Watch Next", exception)
            }
            jobFinished(params, false)
        }.start()
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = false

    companion object {
        private const val TAG = "DeleteWatchNextService"
        /**
         * Differs from AddWatchNextService's id, so an add and a delete don't replace each other
         * in the scheduler.
         */
        private const val JOB_ID = 2
        private const val MEDIA_ID_KEY = "media_id"

        fun scheduleDeleteWatchNextRequest(context: Context, mediaId: String) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val extras = PersistableBundle().apply { putString(MEDIA_ID_KEY, mediaId) }
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, DeleteWatchNextService::class.java))
                .setExtras(extras)
                .build()
            context.getSystemService(JobScheduler::class.java).schedule(job)
        }
    }
}
