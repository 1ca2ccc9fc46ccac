/*
 * Binds each team to a card with its name and badge, colouring the card at selectedPosition as
 * selected. A click moves the selection within the adapter first and then reports the position to
 * the listener, which decides what the choice means.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.vote

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.quasara.android.subscriber_club_lib.R
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.utils.Constants
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.inflate
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.loadUrl

/**
 * Team grid of the mobile vote screen. A click selects a card (green) and a second click on it
 * clears the selection, as the view model's teamSelected does.
 */
open class TeamVoteRecyclerViewAdapter(
    private val context: Context,
    private val teams: List<Team>,
    private val listener: TeamListItemClickListener
) : RecyclerView.Adapter<TeamVoteRecyclerViewAdapter.TeamViewHolder>() {

    /**
     * Position of the highlighted card, or NO_POSITION; protected so a subclass can preselect one
     * before binding.
     */
    protected var selectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TeamViewHolder(parent.inflate(R.layout.rv_team_list_row_tv))

    override fun getItemCount() = teams.size

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {
        holder.bind(teams[position], position == selectedPosition)
    }

    inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        private val teamName: TextView = itemView.findViewById(R.id.tv_team_name)

        private val teamBadge: ImageView = itemView.findViewById(R.id.iv_team_badge)

        fun bind(team: Team, selected: Boolean) {
            teamName.text = team.nome
            // The blank-vote placeholder has no badge URLs, so a local drawable is shown instead
            // of loading one.
            if (team.id == Constants.EMPTY_VOTE) {
                teamBadge.setImageResource(R.drawable.empty_badge)
            } else {
                teamBadge.loadUrl(team.escudoPequeno)
            }
            teamName.setTextColor(
                ContextCompat.getColor(context, if (selected) R.color.color_white else R.color.color_gray_75)
            )
            itemView.background = ContextCompat.getDrawable(
                context,
                if (selected) R.drawable.card_backgorund_all_corner_rounded_green
                else R.drawable.card_backgorund_all_corner_rounded_lightgray
            )
            // Set on every bind; the holder reads adapterPosition at click time, so a recycled
            // view reports its current row.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val previous = selectedPosition
            // Example: with card 3 selected, clicking 3 clears to NO_POSITION; clicking 5 selects
            // 5, and card 3 is redrawn unselected.
            selectedPosition = if (adapterPosition == previous) RecyclerView.NO_POSITION else adapterPosition
            // Redraws the old card only when one was selected.
            if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous)
            notifyItemChanged(adapterPosition)
            // Reports the clicked position even when the click cleared the selection.
            listener.onTeamListItemClick(adapterPosition)
        }
    }

    interface TeamListItemClickListener {

        fun onTeamListItemClick(clickedItemIndex: Int)
    }
}
