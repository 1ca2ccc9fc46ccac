/*
 * Hosts the search fragment from its layout and hands it the query from the launching intent.
 * Pressing the search key starts voice recognition instead of a new search.
 */
package br.tv.horizonte.android.premierefc.usecases.search

import android.app.SearchManager
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import br.tv.horizonte.android.premierefc.R

class SearchActivity : FragmentActivity() {

    private lateinit var fragment: SearchFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // The cast throws if the layout has no SearchFragment under this id.
        fragment = supportFragmentManager.findFragmentById(R.id.searchFragment) as SearchFragment
        fragment.setSearchQuery(intent.getStringExtra(SearchManager.QUERY), true)
    }

    override fun onSearchRequested(): Boolean {
        fragment.startRecognition()
        // Returning true reports the search request as handled.
        return true
    }
}
