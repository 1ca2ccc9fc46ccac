/*
 * Runs the Watch Next controller as a background job and ends the job once the controller reports
 * that it is done. onStartJob builds and starts the controller and keeps the job parameters, which
 * onFinished later passes to onStopJob so that jobFinished is called.
 */
package br.tv.horizonte.android.premierefc.leanback.watchNext.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log

import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.RecommendationPresenter
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories.GetRecommendedMatchesInteractorFactory
import br.tv.horizonte.android.premierefc.leanback.watchNext.WatchNextController

class WatchNextChannelJobService : JobService(), WatchNextController.Listener {
    companion object {
        private const val TAG = "WatchNextChannelJobService"
    }

    private lateinit var controller: WatchNextController

    // Kept so the job can be finished once the controller is done
    private var jobParameters: JobParameters? = null

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "onStartJob")
        jobParameters = params

        controller =
                WatchNextController(this, GetRecommendedMatchesInteractorFactory.create(), RecommendationPresenter())
        controller.onStart()

        // True tells the system the work goes on asynchronously until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Log.d(TAG, "onStopJob with parameters: $params")
        // Passing false asks the system not to reschedule this job.
        jobFinished(params, false)
        return false
    }

    override fun onFinished() {
        onStopJob(jobParameters)
    }


}
