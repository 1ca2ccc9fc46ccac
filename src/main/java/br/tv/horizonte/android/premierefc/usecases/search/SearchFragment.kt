/*
 * Runs a leanback search screen for matches. Typed or submitted text goes to SearchViewModel, and
 * the fragment observes the view model's LiveData results and errors, rebuilding them into card
 * rows in rowsAdapter. onCreate must create rowsAdapter and the view model before registering the
 * fragment as result provider and click listener, because getResultsAdapter and the query
 * callbacks use both. Clicking a match card opens its detail screen.
 */
package br.tv.horizonte.android.premierefc.usecases.search

import android.os.Bundle
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard.MatchCardPresenter

class SearchFragment : SearchSupportFragment(),
    SearchSupportFragment.SearchResultProvider,
    OnItemViewClickedListener {

    companion object {
        val REQUEST_SPEECH = 45
    }

    private lateinit var rowsAdapter: ArrayObjectAdapter
    private lateinit var matchesViewModel: SearchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // rowsAdapter must be assigned before getResultsAdapter is first called, because reading a
        // lateinit property early throws.
        rowsAdapter = ArrayObjectAdapter(ListRowPresenter())

        setupMatchesViewModel()

        setSearchResultProvider(this)
        setOnItemViewClickedListener(this)
    }

    override fun getResultsAdapter(): ObjectAdapter {
        return rowsAdapter
    }

    override fun onQueryTextChange(newQuery: String?): Boolean {
        // A null query counts as length 0. "abc" triggers a load while "ab" does not, and the
        // returned flag tells whether results were refreshed.
        val shouldRefreshResults = (newQuery?.length ?: 0) >= 3

        if (shouldRefreshResults) {
            loadQuery(newQuery)
        }

        return shouldRefreshResults
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting loads the query even when it is shorter than three characters.
        loadQuery(query)
        return true
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?,
                               item: Any?,
                               rowViewHolder: RowPresenter.ViewHolder?,
                               row: Row?) {
        // Only MatchModel items open details, and only while the fragment has an activity.
        val match = item as? MatchModel
        val cxt = activity
        if (match != null && cxt != null) {
            val intent = MatchDetailActivity.newIntent(cxt, match.matchId)
            cxt.startActivity(intent)
        }
    }

    private fun loadQuery(query: String?) {
        if (query != null) {
            matchesViewModel.searchQuery(query)
        }
    }

    private fun setupMatchesViewModel() {
        // The view model is scoped to this fragment, and both observers use the fragment as
        // lifecycle owner. Null emissions are skipped.
        this@SearchFragment.matchesViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)

        this@SearchFragment.matchesViewModel.allMatches.observe(this, Observer { matches ->
            matches?.also {
                displayMatches(it)
            }
        })

        this@SearchFragment.matchesViewModel.errorLiveData.observe(this, Observer { error ->
            error?.also {
                displayError(it)
            }
        })
    }

    private fun displayMatches(matches: List<MatchModel>) {
        rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size())
        // Every display rebuilds all rows from scratch.
        rowsAdapter.clear()

        fun insertSection(position: Long, title: String, matches: List<Any>) {
            val headerItem = HeaderItem(position, title)
            val listRowAdapter = ArrayObjectAdapter(MatchCardPresenter(null))
            for (match in matches) {
                listRowAdapter.add(match)
            }
            this@SearchFragment.rowsAdapter.add(ListRow(headerItem, listRowAdapter))
        }

        // Section 0 always appears and lists every match. With 3 matches, one ended and one not
        // started, the rows hold 3, 1 and 1 cards; matches with any other status appear only in
        // section 0.
        insertSection(0, getSectionTitle(matches), matches)

        val endedMatches = matches.filter { it.status == MatchStatus.ended }
        if (endedMatches.isNotEmpty()) {
            insertSection(1, "Jogos Encerrados", endedMatches)
        }

        val upcomingMatches = matches.filter { it.status == MatchStatus.not_started }
        if (upcomingMatches.isNotEmpty()) {
            insertSection(2, "Próximos Jogos", upcomingMatches)
        }
    }

    private fun displayError(error: Throwable) {
        // Only EmptyStateError changes the screen: it shows an empty section 0 under the prompt or
        // no-results title. Other errors are ignored.
        if (error is SearchViewModel.EmptyStateError) {
            displayMatches(matches = emptyList())
        }
    }

    /**
     * The title depends on the view model's query. A null or empty query gives a prompt, an empty
     * match list gives a no-results message, and otherwise the title is a header quoting the
     * query.
     */
    private fun getSectionTitle(matches: List<MatchModel>): String {
        val query = matchesViewModel.query
        if (query.isNullOrEmpty()) return "Informe o nome do estádio ou do time que deseja buscar."
        if (matches.isEmpty()) return "Não foram encontrados resultados para esta pesquisa."

        return "Resultados para \"${matchesViewModel.query}\":"
    }
}
