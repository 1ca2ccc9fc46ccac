/*
 * Builds the launch intent for the match detail screen and hosts that screen. newIntent stores the
 * match id and a recommendation flag as extras, and the screen's fragment reads both back from the
 * activity's intent.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import br.tv.horizonte.android.premierefc.R

/*
    Hosts the match detail screen, built from the activity_match_detail layout.
*/
class MatchDetailActivity : FragmentActivity() {
    companion object {
        const val MATCH_ID = "match_id"
        const val FROM_RECOMMENDATION_SERVICE = "from_recommendation_service"

        /**
         * isRecommendation defaults to false, so callers that omit it still store an explicit
         * false extra.
         */
        fun newIntent(context: Context,
                      matchId: String,
                      isRecommendation: Boolean = false): Intent {
            return Intent(context, MatchDetailActivity::class.java)
                    .apply {
                        putExtra(FROM_RECOMMENDATION_SERVICE, isRecommendation)
                        putExtra(MATCH_ID, matchId)
                    }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_detail)
    }
}
