/*
 * Turns the live matches, simulcast and championship match lists it is given into ordered row
 * models for the home screen. makeAllRows puts the on-air row, id 0, first. It is followed by an
 * ended row and an upcoming row for each championship. The presenter only reads its inputs, and
 * the controller creates a new one for each change.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.view

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.domain.SoccerMediaModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.ChampionshipMatches

import tv.com.selvoro.commons.utils.string

import java.util.Date

class MatchListMainSectionPresenter(
    private val liveMatches: List<MatchModel>,
    private val simulcast: SimulcastModel,
    private val championships: List<ChampionshipMatches>
) {

    //********************************************
    // / Public API
    //********************************************

    fun makeAllRows() = listOf(makeNowOnAirRow()) + makeNotLiveMatchesRows()

    fun makeNowOnAirRow(): MainRowViewModel {
        // Live matches are placed in date order with the simulcast always last, so this row is
        // never empty.
        val matchListModelsForRow = (liveMatches.sortedBy { dateFromModel(it) }) + listOf(simulcast)
        return MainRowViewModel(0, string(R.string.lbl_on_air), matchListModelsForRow)
    }

    fun makeNotLiveMatchesRows(): List<MainRowViewModel> {
        //Prepare the list of channel for matches rows
        val matchesRowList = mutableListOf<MainRowViewModel>()

        var rowId = 0L
        // Championships are numbered from 1 in orderPosition order, so their rows sort after row
        // 0; with two championships the ids are 1, 1, 2, 2.
        for (championshipMatches in championships.sortedBy { it.orderPosition }) {
            // Both rows of a championship share the same row id
            rowId += 1

            //Create the row with the ended matches for this championship
            var rowTitle = "${championshipMatches.championship.simpleName()} - Jogos Encerrados"
            var matchesModel:List<SoccerMediaModel> = championshipMatches.matches.filter { it.status == MatchStatus.ended }
            addRow(matchesRowList, rowId, rowTitle, matchesModel)

            //Create the row with all the next matches for this championship
            rowTitle = "${championshipMatches.championship.simpleName()} - Pr\u00f3ximos Jogos"
            matchesModel = championshipMatches.matches.filter { it.status == MatchStatus.not_started }
            addRow(matchesRowList, rowId, rowTitle, matchesModel)
        }

        // Empty rows are dropped, so a championship without ended matches contributes only its
        // upcoming row.
        return matchesRowList.filter { it.matchList.isNotEmpty() }
    }

    //********************************************
    // / Private
    //********************************************

    private fun addRow(matchesRowList: MutableList<MainRowViewModel>, rowId:Long, rowTitle:String, matchesModel:List<SoccerMediaModel>){
        matchesRowList.add(MainRowViewModel(rowId, rowTitle, (matchesModel)))
    }

    /**
     * Models that are not MatchModel fall back to the current time.
     */
    private fun dateFromModel(model: SoccerMediaModel) = (model as? MatchModel)?.matchDate ?: Date()
}
