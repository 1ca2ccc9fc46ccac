/*
 * Exercises the app's two search entries: the in-app search screen fed by ACTION_SEARCH, and the
 * content provider that Tv queries as the TV's global search. results starts a search and waits
 * for the results header before returning every row. ids reads the match ids of a row. The last
 * test picks the first global suggestion while the app is running and signed out.
 */
package br.tv.horizonte.android.premierefc

import android.app.SearchManager
import androidx.leanback.widget.ListRow
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.usecases.account.AccountDialogActivity
import br.tv.horizonte.android.premierefc.usecases.matchDetail.MatchDetailActivity
import br.tv.horizonte.android.premierefc.usecases.search.SearchActivity
import br.tv.horizonte.android.premierefc.usecases.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The TV's search sends a query to the app's search screen, which lists the stand-in's
 * matches whose teams or stadium hold it and opens the one chosen; the TV's global search gets the
 * videos from the app's provider, and a subscriber video chosen while signed out asks for login.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SearchTest {

    /**
     * rows() reads the adapter again on each poll. The header test tells the results apart from a
     * screen that has not answered yet.
     */
    private fun results(tv: Tv, query: String): List<ListRow> {
        tv.search(query)
        fun rows() = ((tv.activity as SearchActivity).supportFragmentManager.findFragmentById(R.id.searchFragment) as SearchFragment).resultsAdapter
        tv.waitFor("the results for $query") { rows().size() > 0 && (rows().get(0) as ListRow).headerItem.name.startsWith("Resultados") }
        return (0 until rows().size()).map { rows().get(it) as ListRow }
    }

    /**
     * Every item is cast to MatchModel, so a row holding anything else fails here.
     */
    private fun ListRow.ids() = (0 until adapter.size()).map { (adapter.get(it) as MatchModel).matchId }

    @Test
    fun searchListsTheMatchesOfATeamAndOpensTheOneChosen() {
        val tv = Tv()
        val rows = results(tv, "gremio PLANALTO")
        assertEquals(listOf("Resultados para \"gremio PLANALTO\":", "Jogos Encerrados", "Próximos Jogos"), rows.map { it.headerItem.name })
        // The first row holds all seven results in the order asserted. The other two rows split
        // the same matches under their headers.
        assertEquals(listOf("1018", "1012", "1009", "1003", "1019", "1027", "1025"), rows[0].ids())
        // DOWN from the search field reaches the first result. The extra checked afterwards
        // confirms the first id, 1018, was opened.
        tv.press("DPAD_DOWN").press("DPAD_CENTER")
        tv.waitFor("the match detail") { tv.activity is MatchDetailActivity }
        assertEquals("1018", tv.activity!!.intent.getStringExtra(MatchDetailActivity.MATCH_ID))
    }

    @Test
    fun globalSearchRowsCarryTheVideosTitlesAndImages() {
        // The `!!` fails the test if the provider returns no cursor.
        val rows = Tv().suggestions("gol FLUMINENSE grêmio")!!
        // Each value is read by moving the cursor to its position, so the lists follow the
        // provider's row order.
        fun column(name: String) = (0 until rows.count).map { rows.moveToPosition(it); rows.getString(rows.getColumnIndex(name)) }
        assertEquals(listOf("Gol do Fluminense das Águas contra o Grêmio Planalto", "Gol do Grêmio Planalto contra o Fluminense das Águas"),
            column(SearchManager.SUGGEST_COLUMN_TEXT_1))
        assertEquals(listOf("https://s02.video.thumbs.example/x720/710031.jpg", "https://s02.video.thumbs.example/x720/710121.jpg"),
            column(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE))
    }

    @Test
    fun aSubscriberVideoChosenWhileTheAppRunsAndSignedOutAsksForLogin() {
        val tv = Tv().launch()
        tv.waitFor("the main screen") { tv.activity is MainActivity }
        // globalSearch builds its intent from the first suggestion row and starts the searchable
        // activity with it while MainActivity is already on the stack.
        tv.globalSearch("jogo completo fluminense grêmio")
        tv.waitFor("the login dialog") { tv.activity is AccountDialogActivity }
        assertTrue(ShadowLog.getLogsForTag("GAv4").any { it.msg.contains("pre-login") })
    }
}
