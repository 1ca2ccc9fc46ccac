/*
 * Reuses the vote grid for editing, with the init block marking the card whose id matches the
 * current vote. indexOfFirst gives -1 when no team matches, which equals RecyclerView.NO_POSITION,
 * so then nothing is selected.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.editvote

import android.content.Context
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.presentation.mobile.vote.TeamVoteRecyclerViewAdapter

/**
 * The vote grid, opened with the card of the current vote selected.
 */
class TeamEditVoteRecyclerViewAdapter(
    context: Context,
    teams: List<Team>,
    selectedTeamId: Int,
    listener: TeamListItemClickListener
) : TeamVoteRecyclerViewAdapter(context, teams, listener) {

    init {
        selectedPosition = teams.indexOfFirst { it.id == selectedTeamId }
    }

    interface TeamListItemClickListener : TeamVoteRecyclerViewAdapter.TeamListItemClickListener
}
