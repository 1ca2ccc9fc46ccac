/*
 * Contract for one section of the main screen: it supplies rows, follows the presenter's lifecycle
 * and may handle clicks.
 */
package br.tv.horizonte.android.premierefc.main

import android.content.Context

import androidx.leanback.widget.Row

interface MainSectionDataController {

    val listener : MainSectionDataListener

    val rows : List<@JvmSuppressWildcards Row>

    fun onCreate()
    fun onResume()

    /**
     * Empty by default, so sections that ignore clicks need not override it.
     */
    fun respondToClickedEvent(context: Context, row: Row, itemClicked: Any){}
}
