/*
 * Creates the PendingIntent that opens when a recommendation card is selected. Both variants
 * launch DispatchActivity with a flag marking the recommendation source. Each also carries a
 * content URI whose last segment is the match serialized through MediaMessageMapper. Live matches
 * use the live_match path and also carry match_id; other matches use the match path.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import br.tv.horizonte.android.premierefc.leanback.DispatchActivity
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessageMapper

object RecommendationPendingIntentBuilder {
    /**
     * isLive alone chooses the variant.
     */
    fun build(context: Context, recommendation: RecommendationViewModel): PendingIntent = if (recommendation.isLive)
        buildLiveMatchPendingIntent(context, recommendation)
    else buildMatchDetailsPendingIntent(context, recommendation)

    private fun buildLiveMatchPendingIntent(context: Context, recommendation: RecommendationViewModel): PendingIntent {
        val dispatchIntent = Intent(context, DispatchActivity::class.java)
                .putExtra("from_recommendation_service", true)
                .putExtra("match_id", recommendation.match.mediaId)
                .setData(Uri.parse("content://br.tv.horizonte.android.premierefc/live_match/${serializedMediaMessage(recommendation)}"))

        // Request code 0 is shared, but the data URI differs per match and per path, so each match
        // gets its own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when the same URI is
        // built again.
        return PendingIntent.getActivities(context, 0, arrayOf<Intent>(dispatchIntent), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun buildMatchDetailsPendingIntent(context: Context, recommendation: RecommendationViewModel): PendingIntent {
        val dispatchIntent = Intent(context, DispatchActivity::class.java)
                .putExtra("from_recommendation_service", true)
                .setData(Uri.parse("content://br.tv.horizonte.android.premierefc/match/${serializedMediaMessage(recommendation)}"))

        return PendingIntent.getActivities(context, 0, arrayOf<Intent>(dispatchIntent), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun serializedMediaMessage(recommendation: RecommendationViewModel): String {
        val mediaMessage = MediaMessageMapper.mapMatchModel(recommendation.match)

        return mediaMessage.serialized()
    }
}
