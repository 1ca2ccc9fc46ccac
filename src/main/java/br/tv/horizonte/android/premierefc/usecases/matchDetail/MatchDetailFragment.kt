/*
 * Shows one match as a leanback rows screen, with a detail card in row 0 and its videos in row 1.
 * onCreate builds the rows adapter, shows a spinner and asks the controller for the match id taken
 * from the activity's intent. The controller then calls displayMatch, followed by displayVODs or
 * displayError, which fill the rows and dismiss the spinner. Tapping a video opens the player, or
 * the login dialog when the video is locked and there is no session.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail

import android.app.NotificationManager
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

import br.tv.horizonte.android.premierefc.commons.analytics.AnalyticsEvent
import br.tv.horizonte.android.premierefc.commons.analytics.GoogleAnalyticsHelper
import br.tv.horizonte.android.premierefc.commons.analytics.LoginSource
import br.tv.horizonte.android.premierefc.commons.analytics.Screen
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.vod.VOD
import br.tv.horizonte.android.premierefc.commons.utils.loading.dismissLoadingSpinner
import br.tv.horizonte.android.premierefc.commons.utils.loading.prepareForLoadingSpinner
import br.tv.horizonte.android.premierefc.commons.utils.loading.showLoadingSpinner
import br.tv.horizonte.android.premierefc.leanback.mediaMessage.MediaMessage
import br.tv.horizonte.android.premierefc.main.MainListRowPresenter
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.detailCard.MatchDetailPresenter
import br.tv.horizonte.android.premierefc.usecases.matchDetail.vodCard.VODRowPresenter
import br.tv.horizonte.android.premierefc.usecases.player.Media
import br.tv.horizonte.android.premierefc.usecases.player.PlayerTvActivity

import tv.com.selvoro.sessioncontroller.tv.TvSessionController

class MatchDetailFragment: RowsSupportFragment(), MatchDetailController.View {

    /**
     * Created on first use with this fragment as its view, so controller callbacks land in the
     * display methods below.
     */
    private val matchDetailController: MatchDetailController by lazy {
        MatchDetailController(this)
    }

    private var matchDetailRow: ListRow? = null
    private var vodListRow: ListRow? = null

    /**
     * Assigned in setupAdapter, which must run before any rebuildSection call adds rows to it.
     */
    lateinit var rowsAdapter: ArrayObjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the load request, because the controller's callbacks insert rows into
        // rowsAdapter.
        setupAdapter()
        showLoading()
        activity?.intent?.let {
            // A missing extra is sent as an empty id, and the request still goes out.
            matchDetailController.loadDataToDisplay(it.getStringExtra(MatchDetailActivity.MATCH_ID) ?: "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMatchDetailRowPositionOnScreenAndLoadVods()
    }

    fun setupAdapter() {
        val listRowPresenter = MainListRowPresenter()
        listRowPresenter.headerPresenter = RowHeaderPresenter()
        rowsAdapter = ArrayObjectAdapter(listRowPresenter)
        adapter = rowsAdapter
    }

    private fun matchDetailWasTapped(matchModel: MatchModel) {
    }

    private fun vodItemWasTapped(vod: VOD) {
        // Does nothing if the match has not loaded yet, since the media and analytics screen both
        // need it.
        val matchDetail = matchDetailController.getMatch() ?: return

        GoogleAnalyticsHelper.instance.sendScreen(
                this@MatchDetailFragment.activity,
                Screen.Vod(
                        matchDetail.championship.name,
                        matchDetail.homeTeam.name,
                        matchDetail.awayTeam.name
                )
        )

        val media = Media.makeFromVOD(
                matchDetail,
                vod
        )

        displayPlayer(media, vod.isOpenVideo)
    }

    private fun setupMatchDetailRowPositionOnScreenAndLoadVods() {
        val currentWindow = activity?.window ?: return
        val decorView = currentWindow.decorView ?: return
        val treeObserver = decorView.viewTreeObserver ?: return

        treeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {

                // The listener keeps running on each layout pass until the grid has a first row
                // view to measure.
                val childView = verticalGridView.getChildAt(0)

                if (childView != null){
                    //Align cardView on center of Y-axis
                    val heightCurrentWindow = activity?.window?.decorView?.height ?: 0
                    // Centres the first row at 80% of its height. With a 1080 px window and a 400
                    // px row, this gives 540 - 320/2 = 380.
                    val y = (heightCurrentWindow/2) - (childView.height * 0.8f).toInt()/2
                    setAlignment(y)

                    // Removed after the first successful alignment, so later layouts don't move
                    // the rows again.
                    activity?.window?.decorView?.viewTreeObserver?.let {
                        it.removeOnGlobalLayoutListener(this)
                    }

                }
            }
        })
    }

    override fun displayMatch(match: MatchModel) {
        val isFromRecommendationService =
                activity?.intent?.getBooleanExtra(MatchDetailActivity.FROM_RECOMMENDATION_SERVICE, false) ?: false

        // Dismisses the notification that opened this screen, using the match id as the
        // notification id. The id must parse as an Int, or toInt throws.
        if (isFromRecommendationService) {
            (activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(match.matchId.toInt())
        }

        displayMatchDetail(match)
    }

    override fun displayVODs(vods: List<VOD>) {
        displayVODList(vods)

        // The spinner stays up until the videos arrive or fail, not when the match is shown.
        activity?.let {
            it.dismissLoadingSpinner()
        }
    }

    override fun displayError(error: Throwable) {
        // The same video-failure toast is shown whether the match request or the video request
        // failed.
        displayErrorInVODRequest()

        activity?.let {
            it.dismissLoadingSpinner()
        }
    }

    private fun showLoading() {
        val display = Point()
        activity?.windowManager?.defaultDisplay?.getSize(display)

        // Places the spinner at 70% of the display height, for example at 756 px on a 1080 px
        // display. If the display size can't be read, the Point stays 0 and so does the margin.
        val topMargin = (display.y * 0.7).toInt()

        activity?.let {
            it.prepareForLoadingSpinner()
        }

        activity?.let {
            it.showLoadingSpinner(topMargin) {}
        }
    }

    private fun displayMatchDetail(match: MatchModel) {
        matchDetailRow = rebuildSection(
                0,
                null,
                matchDetailRow,
                listOf(match),
                MatchDetailPresenter()
        )

        // Replaced on each call, so only the latest listener handles clicks on both rows.
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->

            if (item is MatchModel) {
                matchDetailWasTapped(item)

            } else if (item is VOD) {
                vodItemWasTapped(item)
            }
        }
    }

    private fun displayVODList(modelList: List<VOD>) {

        // An empty list adds no row and leaves any earlier video row as it was.
        if (modelList.isEmpty()) {
            return
        }

        // Inserted at index 1, which relies on the detail row already sitting at index 0. The
        // controller requests videos only after displayMatch has run.
        vodListRow = rebuildSection(
                1,
                "Vídeos desse jogo",
                vodListRow,
                modelList,
                VODRowPresenter()
        )
    }

    private fun displayErrorInVODRequest() {
        Toast.makeText(
                context,
                "Não foi possível carregar os lances deste jogo",
                Toast.LENGTH_LONG
        ).show()
    }

    private fun displayPlayer(media: Media, isOpenVideo: Boolean) {

        // Locked videos need a session, while open videos play without one.
        if (!TvSessionController().isAuthenticated && !isOpenVideo)
            displayNotAuthenticationStateForItemSelected(media.mediaMessage)
        else
            activity?.let {
                PlayerTvActivity.displayPlayer(it, media, isOpenVideo)
            }
    }

    /**
     * Creates a row and inserts it into rowsAdapter at position id when listRow is null. Otherwise
     * it refills the existing row in place, so the caller must keep the returned row and pass it
     * back on the next update.
     */
    protected fun rebuildSection(id: Int,
                                 title: String?,
                                 listRow: ListRow?,
                                 data: List<Any?>,
                                 presenter: Presenter): ListRow {
        fun headerItem(title: String?): HeaderItem? {
            return title?.let {
                HeaderItem(it)
            }
        }

        return if (listRow == null) {
            val header = headerItem(title)
            val listRowAdapter = ArrayObjectAdapter(presenter).apply {
                data.forEach {
                    add(it)
                }
            }

            ListRow(header, listRowAdapter).apply {
                rowsAdapter.add(id, this)
            }

        } else {
            // A null title removes the header, because the header item is rebuilt on every call.
            listRow.headerItem = headerItem(title)
            val currentAdapter = listRow.adapter

            (currentAdapter as? ArrayObjectAdapter)?.apply {
                clear()

                data.forEach {
                    add(it)
                }
            }

            listRow
        }
    }

    private fun displayNotAuthenticationStateForItemSelected(media: MediaMessage) {

        // The same source is sent to analytics and to the login intent.
        val loginSource = LoginSource.Video

        //Track the pre-login event
        GoogleAnalyticsHelper.instance.sendEvent(AnalyticsEvent.PreLogin(loginSource))

        activity?.let {
            it.startActivity(AccountDialogActivity.loginIntent(it, media, loginSource))
        }
    }
}
