/*
 * Schedules and runs a job that writes a clip into the TV provider's Watch Next table.
 * scheduleAddWatchNextRequest stores the ClipData in the job's extras through ClipDataMapper.
 * onStartJob maps the extras back and runs addToWatchNext on a worker thread. addToWatchNext
 * builds the program's values, then looks for rows whose internal provider id is the clip id, and
 * chooses update over insert from that. watchNextProgramIds is also used by
 * DeleteWatchNextService, which finds rows the same way.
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
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram

import br.tv.horizonte.android.premierefc.commons.utils.toBundle
import br.tv.horizonte.android.premierefc.commons.utils.toPersistableBundle
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.PremiereUriContract
import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipData
import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipDataMapper

/**
 * Writes the clip to the TV's Watch Next row: the clip's row is updated when it is already there,
 * otherwise a new one is inserted. Selecting it opens the vod deep link with the clip's data as
 * extras, so playback resumes where it stopped.
 */
@SuppressLint("SpecifyJobSchedulerIdRange")
@TargetApi(Build.VERSION_CODES.O)
class AddWatchNextService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        // Extras that don't map back to a clip end the job at once; returning false tells the
        // scheduler no work is running.
        val clipData = ClipDataMapper.fromBundle(params.extras.toBundle()) ?: return false
        // onStartJob is called on the main thread, so the provider calls run on a separate thread.
        // Any exception is only logged, and the job still finishes without a reschedule, so a
        // failed write is not retried.
        Thread {
            try {
                addToWatchNext(this, clipData)
            } catch (exception: Exception) {
                Log.e(TAG, "Failed to add ${clipData.clipId} to Watch Next", exception)
            }
            jobFinished(params, false)
        }.start()
        // True keeps the job alive until the thread calls jobFinished.
        return true
    }

    /**
     * A job stopped by the system is not rescheduled.
     */
    override fun onStopJob(params: JobParameters): Boolean = false

    companion object {
        private const val TAG = "AddWatchNextService"
        private const val JOB_ID = 1

        fun scheduleAddWatchNextRequest(context: Context, clipData: ClipData) {
            // The Watch Next table and this service's target start at API 26, so older systems
            // schedule nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            // Every request uses the same JOB_ID, so the scheduler replaces an earlier job with
            // that id by the newest clip.
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, AddWatchNextService::class.java))
                .setExtras(ClipDataMapper.toBundle(clipData).toPersistableBundle())
                .build()
            context.getSystemService(JobScheduler::class.java).schedule(job)
        }

        fun addToWatchNext(context: Context, clipData: ClipData) {
            // The deep link carries the serialized media message as its last path segment, after
            // the vod path.
            val intentUri = Uri.Builder()
                .scheme(PremiereUriContract.SCHEME)
                .authority(PremiereUriContract.AUTHORITY)
                .appendPath(PremiereUriContract.PATH_VOD)
                .appendPath(clipData.mediaMessage.serialized())
                .build()
            // Duration and progress are taken as seconds and stored as milliseconds: 95 and 30
            // become 95000 and 30000. The intent URI wraps the deep link in an ACTION_VIEW intent
            // carrying all clip extras. That intent is flattened with URI_INTENT_SCHEME so the
            // full intent can be rebuilt from the string. Engagement time is the time of this
            // write.
            val values = WatchNextProgram.Builder()
                .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                .setType(TvContractCompat.PreviewProgramColumns.TYPE_CLIP)
                .setInternalProviderId(clipData.clipId)
                .setContentId(clipData.contentId)
                .setTitle(clipData.title)
                .setDescription(clipData.description)
                .setPosterArtUri(Uri.parse(clipData.cardImageUrl))
                .setIntentUri(Uri.parse(Intent(Intent.ACTION_VIEW, intentUri).putExtras(ClipDataMapper.toBundle(clipData)).toUri(Intent.URI_INTENT_SCHEME)))
                .setDurationMillis((clipData.duration * 1000).toInt())
                .setLastPlaybackPositionMillis((clipData.progress * 1000).toInt())
                .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                .build()
                .toContentValues()

            val resolver = context.contentResolver
            // An empty result, including a null cursor, means the clip has no row yet. Otherwise
            // each matching row gets the same values, so duplicate rows stay in step.
            val existingIds = watchNextProgramIds(context, clipData.clipId)
            if (existingIds.isEmpty()) {
                resolver.insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, values)
            } else {
                existingIds.forEach { resolver.update(TvContractCompat.buildWatchNextProgramUri(it), values, null, null) }
            }
        }

        /**
         * Ids of this app's Watch Next rows written for the given clip.
         */
        fun watchNextProgramIds(context: Context, clipId: String): List<Long> {
            val cursor = context.contentResolver.query(
                TvContractCompat.WatchNextPrograms.CONTENT_URI,
                arrayOf("_id"),
                "${TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID} = ?",
                arrayOf(clipId),
                null
            ) ?: return emptyList()
            return cursor.use {
                // Reads ids until moveToNext fails; use closes the cursor even if reading throws,
                // and an empty cursor gives an empty list.
                generateSequence { if (it.moveToNext()) it.getLong(0) else null }.toList()
            }
        }
    }
}
