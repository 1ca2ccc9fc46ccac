/*
 * Runs a JobScheduler job that asks CreateDefaultChannelInteractor to create the default channel
 * and keeps the job alive until the interactor calls back. onCreate prepares StringLoader with
 * this service. onStartJob stores the job parameters and starts a fresh interactor with this
 * service as its callback. onSuccess then reuses onStopJob to report the job finished.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.presentation.defaultChannel

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import android.util.Log

import br.tv.horizonte.android.premierefc.leanback.channels.domain.CreateDefaultChannelCallback
import br.tv.horizonte.android.premierefc.leanback.channels.domain.CreateDefaultChannelInteractor
import br.tv.horizonte.android.premierefc.leanback.channels.presentation.factories.CreateDefaultChannelInteractorFactory

import tv.com.selvoro.commons.utils.StringLoader

@SuppressLint("SpecifyJobSchedulerIdRange")
@TargetApi(Build.VERSION_CODES.O)
internal class DefaultChannelJobService : JobService(), CreateDefaultChannelCallback {

    companion object {
        private const val TAG = "DefaultChannelJobService"
    }

    /**
     * Kept so that onSuccess, which receives no parameters, can finish the same job that
     * onStartJob started.
     */
    private var thisParameters: JobParameters? = null
    private lateinit var interactor: CreateDefaultChannelInteractor

    override fun onCreate() {
        super.onCreate()
        StringLoader.setup(this)
    }

    override fun onStartJob(parameters: JobParameters?): Boolean {
        Log.d(TAG, "onStartJob")
        thisParameters = parameters
        interactor = CreateDefaultChannelInteractorFactory.create()
        interactor.create(this)
        // The job keeps running until the interactor reports success
        return true
    }

    override fun onStopJob(parameters: JobParameters?): Boolean {
        Log.d(TAG, "onStopJob")
        // Both the false passed to jobFinished and the false return value ask the scheduler not to
        // retry this run.
        jobFinished(parameters, false)
        return false
    }

    override fun onSuccess() {
        onStopJob(thisParameters)
    }
}
