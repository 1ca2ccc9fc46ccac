/*
 * Builds the leanback browse screen and acts as the view for MainPresenter. onActivityCreated
 * first creates the presenter, which starts its sections, then sets up headers, branding and the
 * background manager. Rows arrive later through displayRows. Resumes and clicks both check
 * connectivity and show the connection error alert when offline, so clicks reach the presenter
 * only while a network is available.
 */
package br.tv.horizonte.android.premierefc.main

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics

import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.PageRow
import androidx.leanback.widget.Row

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.utils.NetworkUtils
import br.tv.horizonte.android.premierefc.usecases.alert.TvAlertActionActivity

class MainFragment : BrowseSupportFragment(),
                     MainPresenter.View{

    /**
     * Assigned in setupPresenter during onActivityCreated, which runs before onResume and before
     * any click, both of which use it.
     */
    lateinit var presenter: MainPresenter

    private var mBackgroundManager: BackgroundManager? = null
    private var mDefaultBackground: Drawable? = null
    private lateinit var mMetrics: DisplayMetrics

/* Lifecycle */

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupPresenter()
        setupUiElements()
        setupBackgroundManager()
    }

    override fun onResume() {
        super.onResume()
        updateBackground()
        presenter.onResume()
        val context = requireContext()
        if (!NetworkUtils.isConnected(context)) {
            startActivity(TvAlertActionActivity.connectionErrorIntent(requireContext()))
        }
    }

/* Setup */

    private fun setupPresenter(){
        presenter = MainPresenter(this as MainPresenter.View)

        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, row ->
            val shootContext = context!!
            if (!NetworkUtils.isConnected(shootContext)) {
                startActivity(TvAlertActionActivity.connectionErrorIntent(shootContext))
            } else {
                presenter.didSelectItem(item,row,shootContext)
            }
        }

        presenter.setup()
    }

    private fun setupUiElements(){
        // Page rows get their content fragment from MainFragmentFactory.
        mainFragmentRegistry.registerFragment(
                PageRow::class.java,
                MainFragmentFactory())

        val context = context
        // Badge and brand color are set only while the fragment has a context.
        if (context != null) {
            badgeDrawable = resources.getDrawable(R.drawable.badge_app_logo, null)
            brandColor = ContextCompat.getColor(context, R.color.brand_color)
        }
        // Headers are shown, and pressing back from the rows returns focus to the header list.
        headersState = HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = true
    }

    private fun updateBackground() {
        val drawable = resources.getDrawable(R.drawable.background_app, null)
        // Does nothing until setupBackgroundManager has set the manager.
        mBackgroundManager?.drawable = drawable
    }

    private fun setupBackgroundManager(){
        // The manager belongs to the host activity and is bound to its window, so the drawable set
        // in updateBackground shows behind the screen.
        mBackgroundManager = BackgroundManager.getInstance(activity as Activity)
        mBackgroundManager?.attach(activity?.window)

        mDefaultBackground = resources.getDrawable(R.drawable.background_app, null)

        mMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(mMetrics)

        updateBackground()
    }

/* View Protocol */

    override fun displayRows(rows: List<Row>){
        // Each call builds a new adapter from the full list, replacing every row shown before.
        // Rows are laid out by MainListRowPresenter and headers are styled by
        // MainRowHeaderPresenter.
        val listPresenter = MainListRowPresenter()
        listPresenter.headerPresenter = MainRowHeaderPresenter()

        val rowsAdapter = ArrayObjectAdapter( listPresenter)
        rows.forEach { row ->
            rowsAdapter.add(row)
        }
        adapter = rowsAdapter
    }

}
