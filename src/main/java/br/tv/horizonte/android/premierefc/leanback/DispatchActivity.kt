/*
 * An entry activity that refreshes product permissions, shows its layout and, after a 2000 ms
 * delay, passes its launching Intent to a DispatchPresenter. The presenter replies through one of
 * the two navigateToActivity callbacks. Each of them launches the target and then finishes this
 * activity.
 */
package br.tv.horizonte.android.premierefc.leanback

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.sessionController.UserPermissionController
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.dispatch.DispatchPresenter
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.dispatch.DispatchView
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories.ValidateUriInteractorFactory

class DispatchActivity : Activity(), DispatchView {

    private lateinit var presenter: DispatchPresenter

    private val handler = Handler()

    /**
     * intent is read when the runnable runs, so the presenter gets the activity's intent at that
     * moment.
     */
    private val dispatchRunnable = Runnable { presenter.onIntentReceived(intent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserPermissionController.updatePermissionToAllProductServices()

        setContentView(R.layout.activity_dispatch)
        // The presenter must be assigned before the runnable is posted, because the runnable reads
        // this lateinit field.
        presenter = DispatchPresenter(this, ValidateUriInteractorFactory.create())

        handler.postDelayed(
                dispatchRunnable,
                SPLASH_DURATION_MS
        )
    }

    override fun onDestroy() {
        // Removing the pending runnable stops the presenter from navigating after the activity is
        // gone, for example when the user leaves during the 2000 ms delay.
        handler.removeCallbacks(dispatchRunnable)
        super.onDestroy()
    }

    override fun navigateToActivity(intent: PendingIntent) {
        intent.send()
        finish()
    }

    override fun navigateToActivity(intent: Intent) {
        startActivity(intent)
        finish()
    }


    companion object {
        const val SELECTED_MEDIA_KEY = "SELECTED_MEDIA_KEY"
        private const val SPLASH_DURATION_MS = 2000L
    }
}
