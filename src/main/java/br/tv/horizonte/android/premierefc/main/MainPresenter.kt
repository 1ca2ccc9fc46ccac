/*
 * Coordinates the main screen's sections, matches first and account second, for a weakly held
 * view. Lifecycle calls and clicks go to every section. Each section reports back through
 * readyToDisplayData, which rebuilds the whole row list.
 */
package br.tv.horizonte.android.premierefc.main

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.leanback.widget.Row

import br.tv.horizonte.android.premierefc.usecases.account.AccountMainSectionController
import br.tv.horizonte.android.premierefc.usecases.matchList.view.MatchListMainSectionController

import java.lang.ref.WeakReference

class MainPresenter(view: View) : MainSectionDataListener {

    interface View{
        fun displayRows(rows: List<Row>)
    }

    private val matchesSection : MatchListMainSectionController = MatchListMainSectionController(this)
    private val accountSection : AccountMainSectionController = AccountMainSectionController(this)
    /**
     * List order sets display order. With three match rows and one account row, the screen shows
     * four rows, matches first.
     */
    private val sections : List<MainSectionDataController> = listOf(matchesSection,accountSection)

    /**
     * Held weakly so the presenter does not keep the fragment alive; if the view is gone,
     * presentSections drops its rows.
     */
    private val view: WeakReference<View> = WeakReference(view)

    fun setup(){
        sections.forEach { section ->
            section.onCreate()
        }
    }

    fun onResume(){
        sections.forEach { section ->
            section.onResume()
        }
    }

    fun didSelectItem(item: Any, row: Row, context: Context){
        // Every section receives every click and must ignore rows it does not own.
        sections.forEach { section ->
            section.respondToClickedEvent(context, row, item)
        }
    }

/* Data controllers listener */

    override fun readyToDisplayData(section: MainSectionDataController) {
        // Posting to the main looper lets sections report from any thread. Each report causes its
        // own full rebuild, whichever section sent it.
        Handler(Looper.getMainLooper()).post{
            presentSections()
        }
    }

/* View related */

    private fun presentSections() {
        val rows = ArrayList<Row>()
        sections.forEach { section ->
            val sectionRows = section.rows
            sectionRows.forEach { row ->
                rows.add(row)
            }
        }
        view.get()?.displayRows(rows)
    }

}
