/*
 * Android IntentService that turns recommended matches into system notifications and cancels
 * expired ones. onCreate wires a RecommendationController with this service as its view, a
 * presenter and three interactors. Each incoming intent is then handed to the controller, which
 * calls back into displayRecommendations or deleteExpiredRecommendations. Both callbacks address
 * notifications by the match id, so a cancel reaches the card that was posted.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

import android.app.IntentService
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories.DeleteExpiredRecommendationsInteractorFactory
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories.GetRecommendedMatchesInteractorFactory
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.factories.SaveRecommendedMatchesInteractorFactory

import com.crashlytics.android.Crashlytics

/**
 * Main service class for displaying and cancelling recommendations.
 */
class RecommendationsService : IntentService(TAG), RecommendationsView {


    /**
     * Lazy, so the system service is looked up only on first use, after the service has a context
     * attached.
     */
    private val notificationService: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Set in onCreate, which the framework runs before any onHandleIntent, so the controller
     * exists whenever an intent arrives.
     */
    private lateinit var presenter: RecommendationController

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "$TAG initiated")
        presenter = RecommendationController(
            this,
            RecommendationPresenter(),
            GetRecommendedMatchesInteractorFactory.create(),
            SaveRecommendedMatchesInteractorFactory.create(),
            DeleteExpiredRecommendationsInteractorFactory.create()
        )
    }

    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "Handling intent: $intent")
        // Runs on the IntentService worker thread, one intent at a time; the intent itself is not
        // passed on.
        presenter.onHandleIntent()
    }

    override fun displayRecommendations(recommendations: List<RecommendationViewModel>) {
        Log.d(TAG, "Displaying received recommendations: $recommendations")
        try {
            for (recommendation in recommendations) {
                // Each card is built and posted as its own AsyncTask runnable with its own catch,
                // so one failing image or intent skips only that card.
                AsyncTask.execute {
                    try {
                        val notification = RecommendationNotificationBuilder(
                            context = applicationContext,
                            title = recommendation.title,
                            description = recommendation.description,
                            image = recommendation.thumbnail,
                            backgroundImageURI = recommendation.background,
                            smallIcon = R.drawable.recommendation_card_icon_small,
                            intent = RecommendationPendingIntentBuilder.build(this, recommendation)
                        ).build()

                        // Keyed by matchId, the id expired recommendations are cancelled under;
                        // posting again under the same id replaces the existing notification.
                        notificationService.notify(recommendation.matchId, notification)
                    } catch (ex: Exception) {
                        Crashlytics.log(Log.ERROR, TAG, ex.message)
                    }
                }
            }

        } catch (ex: Exception) {
            // Catches failures while queuing the runnables; errors inside them are caught and
            // logged separately.
            Crashlytics.log(Log.ERROR, TAG, ex.message)
        }
    }

    /**
     * The ids are the matchId values used when posting, so each cancel removes the card for that
     * match.
     */
    override fun deleteExpiredRecommendations(recommendationIds: List<Int>) {
        for (recommendationId in recommendationIds) {
            notificationService.cancel(recommendationId)
        }
    }

    companion object {
        private const val TAG = "RecommendationsService"
    }

}
