/*
 * Presenter for the dispatch screen. It stores the received intent and asks ValidateUriInteractor
 * to check the intent's data URI. A valid URI leads to the PendingIntent built by
 * DispatchIntentFactory, an invalid one restarts MainActivity, and an intent without data finishes
 * the view.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.dispatch

import android.content.Intent
import android.net.Uri
import android.util.Log

import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.validateUri.ValidateUriCallback
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.validateUri.ValidateUriInteractor
import br.tv.horizonte.android.premierefc.leanback.watchNext.clipData.ClipDataMapper
import br.tv.horizonte.android.premierefc.main.MainActivity

import com.crashlytics.android.Crashlytics

class DispatchPresenter(private val view: DispatchView,
                        private val validateUri: ValidateUriInteractor) : ValidateUriCallback {

    /**
     * Kept so the validation callback can read the clip data extras from the intent under
     * validation.
     */
    private lateinit var validatingIntent: Intent

    fun onIntentReceived(intent: Intent) {
        // Stored before validate is called because the callbacks read it; a later intent replaces
        // it, so callbacks after that see its extras.
        validatingIntent = intent
        intent.data?.toString()?.let {
            validateUri.validate(it, this)
        } ?: view.finish()
    }

    override fun onValidUri(uriString: String) {
        val bundle = validatingIntent.extras
        val clipData = bundle?.let { ClipDataMapper.fromBundle(it) }

        // Built with the application context; a null result leaves the view where it is.
        DispatchIntentFactory.from(Uri.parse(uriString), PremiereApplication.sharedInstance, clipData)?.let {
            view.navigateToActivity(it)
        }
    }

    override fun onInvalidUri(uriString: String) {
        Crashlytics.log(Log.ERROR, TAG, "Failed to parse received URI: $uriString")
        val intent = Intent(PremiereApplication.sharedInstance, MainActivity::class.java)
        // NEW_TASK lets the intent start from a non-activity context; CLEAR_TOP drops any
        // activities above an existing MainActivity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        view.navigateToActivity(intent)
    }

    companion object {
        private const val TAG = "DispatchPresenter"
    }
}
