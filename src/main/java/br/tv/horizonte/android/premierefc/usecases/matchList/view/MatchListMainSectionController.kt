/*
 * Builds and maintains the home screen's leanback rows of soccer media, and handles focus and
 * clicks on their cards. HomeInteractor callbacks store the latest simulcast, live matches and
 * per-championship matches. Each change runs that state through MatchListMainSectionPresenter to
 * get row models, which buildRow merges into the shared rows list by header title before the list
 * is sorted by row id. The listener is asked to redisplay only when the number of championships
 * changes. onCreate must run first, since it registers this controller and starts loading.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.view

import android.app.Activity
import android.content.Context

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row

import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.analytics.MatchInfoSource
import br.tv.horizonte.android.premierefc.commons.analytics.Screen
import br.tv.horizonte.android.premierefc.commons.model.domain.SoccerMediaModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.domain.simulcast.SimulcastModel
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessageMapper
import br.tv.horizonte.android.premierefc.main.MainSectionDataController
import br.tv.horizonte.android.premierefc.main.MainSectionDataListener
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import br.tv.horizonte.android.premierefc.usecases.matchList.data.SimulcastService
import br.tv.horizonte.android.premierefc.usecases.matchList.data.championshipList.ChampionshipListApiClient
import br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList.MatchListApiClient
import br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList.MatchResultProcessor
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.ChampionshipMatches
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.HomeInteractor
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.workers.TimerScheduler
import br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard.MatchCardPresenter
import br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard.MatchCardView
import br.tv.horizonte.android.premierefc.usecases.player.Media
import br.tv.horizonte.android.premierefc.usecases.player.PlayerTvActivity

import java.util.concurrent.TimeUnit

import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class MatchListMainSectionController(override val listener: MainSectionDataListener)
    : MainSectionDataController, HomeInteractor.Listener, MatchCardView.Listener {

    companion object {
        /**
         * Converted to milliseconds below, so the TimerScheduler receives 60,000 ms.
         */
        private const val PERIODIC_SECONDS_TO_REFRESH: Long = 60
        /**
         * Upper bound on cards per row: buildRow keeps only the first 100 items, so a list of 150
         * shows 100.
         */
        private const val MAX_MATCHES_FOR_ROW = 100
    }

    /**
     * Exposed through MainSectionDataController; buildRow adds, removes and edits entries, and
     * every data change re-sorts them by id.
     */
    override val rows = mutableListOf<Row>()

    private var selectedRowIndex = 0
    private var selectedMatchIndex: Int? = null

    /**
     * The latest simulcast and live matches from the interactor; together they make up row 0, the
     * on-air row.
     */
    private var simulcast = SimulcastModel.placeholderSimulcast()
    private var liveMatches: List<MatchModel> = emptyList()
    /**
     * Holds one entry per championship id, with the newest update first; the presenter reorders
     * them by orderPosition.
     */
    private var championships = emptyList<ChampionshipMatches>()

    private val periodToReloadData = TimeUnit.SECONDS.toMillis(PERIODIC_SECONDS_TO_REFRESH)
    private val homeInteractor = HomeInteractor(
        MatchListApiClient(MatchResultProcessor()),
        ChampionshipListApiClient(),
        SimulcastService(),
        TimerScheduler(periodToReloadData))

    /**
     * Row models from the last rebuild, searched when a card gains focus to find the row that the
     * card ends.
     */
    private var allRowViewModels: List<MainRowViewModel> = emptyList()

    //********************************************
    // / Public API
    //********************************************

    override fun onCreate() {
        // Set before startLoadingData, so this controller is already registered when loading
        // begins.
        homeInteractor.setListener(this)
        homeInteractor.startLoadingData()
    }

    override fun onResume() {
        // Rebuilds rows from the data already held, without asking the listener to redisplay.
        onHomeInteractorDataChanged(shouldReloadAllSection = false)
    }

    //********************************************
    // / HomeInteractor.Listener
    //********************************************

    override fun onHomeInteractorLiveMatchesUpdated(simulcastModel: SimulcastModel, matchList: List<MatchModel>) {
        simulcast = simulcastModel
        liveMatches = matchList
        // A live update never changes the championship count, so it only edits rows in place.
        onHomeInteractorDataChanged(shouldReloadAllSection = false)
    }

    override fun onHomeInteractorChampionshipMatchesUpdated(championshipMatches: ChampionshipMatches) {
        val prevList = championships
        // Replaces any earlier entry with the same championship id and puts the new entry first.
        // For example, [A, B] updated with B gives [B', A], and because the size stays 2 there is
        // no full reload. A new C gives [C, B', A], which triggers a full reload.
        championships = listOf(championshipMatches) + championships.filter { it.championship.id != championshipMatches.championship.id }
        onHomeInteractorDataChanged(shouldReloadAllSection = (prevList.size != championships.size))
    }

    override fun onHomeInteractorDataNotChanged() {
        // Ignore
    }

    override fun onErrorToRequestData(error: Throwable) {
        // Ignore
    }

    /**
     * Rebuilds every row model from the current state and merges each one into rows; when
     * shouldReloadAllSection is true, the listener is then asked to display this section again.
     */
    fun onHomeInteractorDataChanged(shouldReloadAllSection: Boolean) {
        val presenter = MatchListMainSectionPresenter(liveMatches, simulcast, championships)
        allRowViewModels = presenter.makeAllRows()
        allRowViewModels.forEach { rowModel ->
            // If it is the first row, make sure we reset it and it's values
            val replaceRow = rowModel.id == 0L
            // Row 0 is cleared and refilled, while other rows are patched item by item.
            buildRow(rowModel, replaceRow)
        }
        // Sort rows in ascending order
        if (rows.size > 1) {
            // sortBy is stable, so a championship's ended and upcoming rows, which share an id,
            // keep their insertion order; newly appended rows move into place here.
            rows.sortBy { it.id }
        }

        if (shouldReloadAllSection) {
            listener.readyToDisplayData(this)
        }
    }

    //********************************************
    // / MatchCardView.Listener
    //********************************************

    override fun onFocusedMatchCardView(view: MatchCardView) {
        // Paging starts only when the focused card is the last item of some row. Rows are matched
        // on their last item's matchId, and the on-air row ends with the simulcast, which is not a
        // MatchModel, so that row never matches.
        val idToFind = view.bindedEntityId ?: return

        // Find row for the BindedComponent presented
        val rowModel:MainRowViewModel = allRowViewModels.firstOrNull { (it.matchList.lastOrNull() as? MatchModel)?.matchId == idToFind } ?: return
        val cardModel: MatchModel = rowModel.matchList.lastOrNull() as? MatchModel ?: return

        selectedRowIndex = allRowViewModels.indexOf(rowModel)
        selectedMatchIndex = rowModel.matchList.size - 1

        // Asks the interactor for the next page, passing the row's last match.
        homeInteractor.loadNextPageOfMatch(cardModel)
    }

    //********************************************
    // / Click handling
    //********************************************

    override fun respondToClickedEvent(context: Context, row: Row, itemClicked: Any) {
        // Clicks on items that are not SoccerMediaModel do nothing.
        if (itemClicked !is SoccerMediaModel) {
            return
        }

        performActionForMedia(context, itemClicked)
    }

    //********************************************
    // / Private
    //********************************************

    private fun performActionForMedia(context: Context, media: SoccerMediaModel) {
        // Live and simulcast items need an authenticated session to play. Ended and upcoming items
        // open details only when they are MatchModel, and any other status does nothing.
        when (media.status) {
            MatchStatus.live, MatchStatus.simulcast -> {
                val isLogged = TvSessionController().isAuthenticated
                if (isLogged) {
                    displayPlayerForMedia(context, media, false)
                } else {
                    // Without a session, the media is mapped and handed to the login dialog with
                    // LoginSource.Video.
                    val mappedMedia = MediaMessageMapper.mapSoccerMediaModel(media)
                    context.startActivity(AccountDialogActivity.loginIntent(context, mappedMedia, LoginSource.Video))
                }
            }

            MatchStatus.ended, MatchStatus.not_started -> if (media is MatchModel) displayMatchDetails(context, media)
            else -> Unit
        }
    }

    private fun displayMatchDetails(context: Context, match: MatchModel) {

        val parentActivity = context as? Activity
        // The analytics source is Next for a not-started match and Finished for an ended one;
        // parentActivity is null when the context is not an Activity.
        GoogleAnalyticsHelper.instance.sendScreen(parentActivity,
                Screen.MatchInfo(
                        if (match.status == MatchStatus.not_started) MatchInfoSource.Next else MatchInfoSource.Finished,
                        match.championship.name, match.homeTeam.name, match.awayTeam.name))

        context.startActivity(MatchDetailActivity.newIntent(context, match.matchId))
    }

    private fun displayPlayerForMedia(context: Context, soccerMediaModel: SoccerMediaModel, isOpenVideo: Boolean) {
        // The player needs an Activity; with any other context nothing is shown.
        val parentActivity = context as? Activity ?: return

        // Matches and simulcasts are converted to Media in different ways; any other model type
        // ends the call without playing.
        val media = when (soccerMediaModel) {
            is MatchModel -> Media.makeFromMatch(soccerMediaModel)
            is SimulcastModel -> Media.makeDefault(MediaMessageMapper.mapPremiereSimulcast(soccerMediaModel))
            else -> null
        } ?: return

        PlayerTvActivity.displayPlayer(parentActivity, media, isOpenVideo)
    }

    private fun buildRow(rowViewModel: MainRowViewModel, resetRow: Boolean) {
        buildRow(rowViewModel.id, rowViewModel.title, rowViewModel.matchList, resetRow)
    }

    private fun buildRow(id: Long, title: String, matchList: List<SoccerMediaModel>, resetRow: Boolean) {
        // Takes at most MAX_MATCHES_FOR_ROW items from the start; for example, 150 items in gives
        // items 0 to 99.
        val list = matchList.subList(0, Math.min(matchList.size, MAX_MATCHES_FOR_ROW))
        // Rows are found by header title rather than id, because a championship's ended and
        // upcoming rows share one id, so titles must stay unique across rows.
        var rowFound = rows.firstOrNull { it.headerItem.name == title } as? ListRow
        if (rowFound != null) {
            if (list.isEmpty()) {
                // An empty list drops the existing row entirely.
                rows.remove(rowFound)
            } else {
                val arrayObjectAdapter = rowFound.adapter as? ArrayObjectAdapter
                arrayObjectAdapter?.let {
                    if (resetRow) {
                        it.clear()
                        it.addAll(0, list)
                    } else {
                        // Shown items are replaced in place, items past the current adapter size
                        // are appended and surplus items are removed. For example, with 10 shown
                        // and 15 given, the first 10 are replaced and items 10 to 14 are added.
                        val shown = it.size()
                        for (i in 0 until Math.min(shown, list.size)) it.replace(i, list[i])
                        if (list.size > shown) {
                            it.addAll(shown, list.subList(shown, list.size))
                        } else if (list.size < shown) {
                            it.removeItems(list.size, shown - list.size)
                        }
                    }
                }
                // The id is refreshed because a championship's row id follows its orderPosition
                // rank and can shift between rebuilds, and the later sort relies on it.
                rowFound.id = id
            }
        } else {
            if (list.isNotEmpty()) {
                // Each new row gets its own MatchCardPresenter, given this controller as its
                // MatchCardView listener.
                val gridItemPresenter = MatchCardPresenter(this)
                val arrayObjectAdapter = ArrayObjectAdapter(gridItemPresenter)
                arrayObjectAdapter.addAll(0, list)
                val header = HeaderItem(title)
                rowFound = ListRow(id, header, arrayObjectAdapter)
                rows.add(rowFound)
            }
        }
    }
}
