/*
 * Shows a TV grid of Team entries and lets the user pick one. Each entry gets one of two row
 * layouts, depending on whether its id equals EMPTY_TEAM_ID. Each view holder's bind call makes
 * the holder the row's click and focus listener and stores the team name in the view tag. Focus
 * changes restyle the row using drawables and colors that are loaded once and shared by every
 * holder. A click reports the row's adapter position and tag to the TeamListItemClickListener
 * passed in.
 */
package br.com.quasara.android.subscriber_club_lib.core.presentation.tv

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.quasara.android.subscriber_club_lib.R
import br.com.quasara.android.subscriber_club_lib.core.domain.model.Team
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.inflate
import br.com.quasara.android.subscriber_club_lib.core.utils.extensions.loadUrl

internal class TeamRecyclerViewAdapterTV(
    private val mTeamList: List<Team>,
    private val context: Context,
    private val mOnTeamListItemClickListener: TeamListItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Loaded once when the adapter is built, then reused by every row's focus handler; green marks
     * the focused card and gray the unfocused one.
     */
    private val greenBackground = ContextCompat.getDrawable(
        context, R.drawable.card_backgorund_all_corner_rounded_green
    )
    private val grayBackground = ContextCompat.getDrawable(
        context, R.drawable.card_backgorund_all_corner_rounded_lightgray
    )

    /**
     * White text goes with the focused green card; gray_75 text goes with the unfocused gray card.
     */
    private val fontWhite = ContextCompat.getColor(
        context, R.color.color_white
    )

    private val fontGray = ContextCompat.getColor(
        context, R.color.color_gray_75
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType comes from getItemViewType, so only the placeholder id gets
        // rv_empty_team_row_tv; every other team gets rv_team_list_row_tv.
        return if (viewType == TYPE_TEAM) {

            val itemView = parent.inflate(
                R.layout.rv_team_list_row_tv,
                false
            )
            TeamViewHolder(itemView)
        } else {

            val itemView = parent.inflate(
                R.layout.rv_empty_team_row_tv,
                false
            )
            EmptyTeamViewHolder(itemView)
        }
    }

    override fun getItemCount() = mTeamList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The type is recomputed from the same list entry, so each cast below matches the holder
        // that onCreateViewHolder built for that type.
        if (getItemViewType(position) == TYPE_TEAM) {

            val teamViewHolder = holder as TeamViewHolder

            teamViewHolder.bind(mTeamList[position])
        } else {

            val emptyTeamViewHolder = holder as EmptyTeamViewHolder

            emptyTeamViewHolder.bind(mTeamList[position])
        }
    }

    /**
     * Example: an entry with id 999999 gives TYPE_EMPTY_TEAM (2), and an entry with id 42 gives
     * TYPE_TEAM (1).
     */
    override fun getItemViewType(position: Int): Int {

        return if (mTeamList[position].id == EMPTY_TEAM_ID)
            TYPE_EMPTY_TEAM
        else
            TYPE_TEAM
    }

    inner class TeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener,
        View.OnFocusChangeListener {

        private val teamName: TextView = itemView.findViewById(R.id.tv_team_name)

        private val teamBadge: ImageView = itemView.findViewById(R.id.iv_team_badge)

        private val line: View = itemView.findViewById(R.id.cv_team_line)

        /**
         * Gaining focus scales the card to 1.2 over 200 ms, raises elevation to 15, turns it green
         * with white text and hides the line. Losing focus undoes each of these. Children are
         * looked up on v rather than taken from the cached fields.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {

            if (hasFocus) {

                v?.findViewById<TextView>(R.id.tv_team_name)?.setTextColor(fontWhite)
                v?.background = greenBackground
                v?.animate()?.scaleX(1.2f)?.scaleY(1.2f)?.setDuration(200)?.start()
                v?.elevation = 15f
                v?.findViewById<View>(R.id.cv_team_line)?.visibility = View.INVISIBLE

            } else {

                v?.findViewById<TextView>(R.id.tv_team_name)?.setTextColor(fontGray)
                v?.background = grayBackground
                v?.animate()?.scaleX(1f)?.scaleY(1f)?.setDuration(200)?.start()
                v?.elevation = 0f
                v?.findViewById<View>(R.id.cv_team_line)?.visibility = View.VISIBLE
            }
        }

        /**
         * Listeners and tag are set on every bind because recycled views move between teams; the
         * tag is the name that onClick reports.
         */
        fun bind(team: Team) {

            teamName.text = team.nome
            teamBadge.loadUrl(team.escudoGrande)
            itemView.findViewById<ImageView>(R.id.iv_team_badge)
                .contentDescription = team.nome
            this.itemView.setOnClickListener(this)
            this.itemView.tag = team.nome
            itemView.setOnFocusChangeListener(this)
            // A flat color is set here, and the first focus change replaces it with the green or
            // gray drawable.
            itemView.setBackgroundColor(
                ContextCompat.getColor(context, R.color.card_bottom_background)
            )
        }

        override fun onClick(v: View?) {

            // adapterPosition indexes mTeamList. v?.tag.toString() gives the name set in bind, or
            // the text "null" when v is null.
            mOnTeamListItemClickListener.onTeamListItemClick(adapterPosition, v?.tag.toString())
        }
    }

    inner class EmptyTeamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener,
        View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {

            if (hasFocus) {

                v?.findViewById<TextView>(R.id.tv_empty_team_name)?.setTextColor(fontWhite)
                v?.background = greenBackground
                v?.animate()?.scaleX(1.2f)?.scaleY(1.2f)?.setDuration(200)?.start()
                v?.elevation = 15f
                v?.findViewById<View>(R.id.cv_empty_team_line)?.visibility = View.INVISIBLE
            } else {

                v?.findViewById<TextView>(R.id.tv_empty_team_name)?.setTextColor(fontGray)
                v?.background = grayBackground
                v?.animate()?.scaleX(1f)?.scaleY(1f)?.setDuration(200)?.start()
                v?.elevation = 0f
                v?.findViewById<View>(R.id.cv_empty_team_line)?.visibility = View.VISIBLE
            }
        }

        /**
         * The placeholder row shows no name or badge from the team; only the tag, the listeners
         * and the background are set.
         */
        fun bind(team: Team) {

            this.itemView.setOnClickListener(this)
            this.itemView.tag = team.nome
            itemView.setOnFocusChangeListener(this)
            itemView.setBackgroundColor(
                ContextCompat.getColor(context, R.color.card_bottom_background)
            )
        }

        override fun onClick(v: View?) {

            mOnTeamListItemClickListener.onTeamListItemClick(adapterPosition, v?.tag.toString())
        }
    }

    companion object {

        const val TYPE_TEAM = 1
        const val TYPE_EMPTY_TEAM = 2

        // Id of the placeholder "empty team" entry appended to the list
        const val EMPTY_TEAM_ID = 999999
    }

    /**
     * Receives the clicked row's position and the team name taken from its tag.
     */
    interface TeamListItemClickListener {

        fun onTeamListItemClick(clickedItemIndex: Int, clickedTeamName: String)
    }
}
