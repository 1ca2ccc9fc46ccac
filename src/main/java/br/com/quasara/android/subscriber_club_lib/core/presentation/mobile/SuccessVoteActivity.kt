/*
 * Shows a confirmation after a team vote. start copies the team's id, name and small badge URL,
 * the update flag and the authorization string into intent extras, and onCreate reads each one
 * back under the same key. changeTitle and changeText then adjust the panel texts. Pressing close
 * calls voteCheck on the view model with the stored authorization before finishing.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.mobile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import br.com.quasara.android.subscriber_club_lib.R
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModel
import br.com.quasara.android.subscriber_club_lib.core.presentation.TeamRegistrationViewModelFactory
import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.loadUrl

class SuccessVoteActivity : AppCompatActivity() {

    private lateinit var teamName: String
    private lateinit var teamBadge: String

    /**
     * Stays -1 until onCreate reads the extra, and also stays -1 when the intent lacks team_id;
     * changeText then treats it as an ordinary team, not as an empty vote.
     */
    private var teamId = -1
    private var authorization: String = ""
    private var update = false

    /**
     * Built lazily, so the factory runs only when close is first pressed, not when the activity is
     * created.
     */
    private val viewModel: TeamRegistrationViewModel by lazy {
        TeamRegistrationViewModelFactory.make(this)
    }

    companion object {
        fun start(activity: Activity, authorization: String, team: Team, isUpdate: Boolean) {
            val intent = Intent(activity, SuccessVoteActivity::class.java).apply {
                putExtra("team_id", team.id)
                putExtra("team_name", team.nome)
                putExtra("team_badge", team.escudoPequeno)
                putExtra("isUpdate", isUpdate)
                putExtra("glbId_key", authorization)
            }
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success_vote)

        teamId = intent.getIntExtra("team_id", -1)
        teamName = intent.getStringExtra("team_name").orEmpty()
        teamBadge = intent.getStringExtra("team_badge").orEmpty()
        authorization = intent.getStringExtra("glbId_key").orEmpty()
        update = intent.getBooleanExtra("isUpdate", false)

        changeTitle(update)
        changeText(teamId)
        findViewById<Button>(R.id.btn_close).run {
            setOnClickListener {
                viewModel.voteCheck(authorization)
                finish()
            }
        }
    }

    /**
     * Replaces the title only when the flag is true; otherwise the layout's own text stays.
     */
    private fun changeTitle(update: Boolean) {
        if (update) {
            findViewById<TextView>(R.id.tv_vote_success_panel_text_one).run {
                text = resources.getText(R.string.vote_activity_success_update_text)
            }
        }
    }

    /**
     * For the empty-vote id, only the no-team text is set and the badge and name views keep their
     * layout defaults. For any other id, the badge and the name are each filled only when their
     * extra was non-empty.
     */
    private fun changeText(id: Int) {
        // 999999 stands for voting without choosing a team
        if (id == Constants.EMPTY_VOTE) {
            findViewById<TextView>(R.id.tv_vote_success_panel_text_two).run {
                text = resources.getText(R.string.vote_activity_success_text_no_team)
            }
        } else {
            if (teamBadge.isNotEmpty()) {
                findViewById<ImageView>(R.id.iv_vote_success_team_badge).loadUrl(teamBadge)
            }
            if (teamName.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_vote_success_team_name).run {
                    text = teamName
                }
            }

        }

    }

}
