package br.tv.horizonte.android.premierefc

import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.main.MainActivity
import br.tv.horizonte.android.premierefc.main.MainSectionDataController
import br.tv.horizonte.android.premierefc.main.MainSectionDataListener
import br.tv.horizonte.android.premierefc.usecases.matchList.domain.ChampionshipMatches
import br.tv.horizonte.android.premierefc.usecases.matchList.view.MatchListMainSectionController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * The main screen's rows come from the stand-in's data: the live row (live matches and the
 * simulcast card), per championship the finished and the upcoming matches, the account row; a
 * row loads its next page when focus reaches its last card.
 */
@RunWith(TvRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class MainScreenTest {

    /**
     * Gives an empty list while the browse fragment has no adapter, so waitFor can poll before the
     * rows exist.
     */
    private fun rows(tv: Tv): List<ListRow> {
        // The cast throws on another activity; the wait predicate checks for MainActivity first
        // and short-circuits.
        val main = tv.activity as MainActivity
        val browse = main.supportFragmentManager.findFragmentById(R.id.main_browse_fragment) as BrowseSupportFragment
        val adapter = browse.adapter ?: return emptyList()
        return (0 until adapter.size()).map { adapter.get(it) as ListRow }
    }

    /**
     * Returns the row's items themselves, match models or other cards, not strings.
     */
    private fun ListRow.titles() = (0 until adapter.size()).map { adapter.get(it) }

    @Test
    fun rowsFromTheStandInAndTheNextPageOnTheLastCard() {
        val tv = Tv().launch()
        // The live row must hold three items before the checks run; only two of them are match
        // models.
        tv.waitFor("the rows") { tv.activity is MainActivity && rows(tv).size == 6 && rows(tv).all { it.adapter.size() > 0 } && rows(tv)[0].adapter.size() == 3 }
        val rows = rows(tv)
        assertEquals(
            listOf("Ao vivo", "Brasileiro - Jogos Encerrados", "Brasileiro - Próximos Jogos",
                "Copa do Brasil - Jogos Encerrados", "Copa do Brasil - Próximos Jogos", "Conta"),
            rows.map { it.headerItem.name }
        )
        val live = rows[0].titles()
        assertEquals(listOf("1001", "1002"), live.filterIsInstance<MatchModel>().map { it.matchId })
        assertEquals(3, live.size)
        val ended = rows[1]
        // The first page of finished matches holds six cards.
        assertEquals(6, ended.adapter.size())
        assertTrue(ended.titles().all { (it as MatchModel).status == MatchStatus.ended })
        assertTrue(rows[2].titles().all { (it as MatchModel).status == MatchStatus.not_started })
        // Finished matches are sorted newest first: the first card's date is after the sixth
        // card's date.
        assertTrue((ended.adapter.get(0) as MatchModel).matchDate.after((ended.adapter.get(5) as MatchModel).matchDate))

        val browse = (tv.activity as MainActivity).supportFragmentManager.findFragmentById(R.id.main_browse_fragment) as BrowseSupportFragment
        // Focus reaches the last card of the finished matches row.
        browse.setSelectedPosition(1, false, ListRowPresenter.SelectItemViewHolderTask(5))
        // The second page adds three cards: 6 + 3 = 9.
        tv.waitFor("the second page") { rows(tv)[1].adapter.size() == 9 }
        // The page-2 request asks for ended matches of championship 1 in descending order.
        assertTrue(StandInServer.LOG.any { it.contains("status=ended&championship=1&order=desc&page=2") })

        // An update with fewer upcoming matches than the row shows leaves the others in it.
        val upcoming = rows(tv)[2].titles().map { it as MatchModel }
        // A controller of its own with a listener that does nothing, apart from the screen under
        // test.
        val section = MatchListMainSectionController(object : MainSectionDataListener {
            override fun readyToDisplayData(section: MainSectionDataController) {}
        })
        section.onHomeInteractorChampionshipMatchesUpdated(ChampionshipMatches(1, upcoming[0].championship, upcoming))
        section.onHomeInteractorChampionshipMatchesUpdated(ChampionshipMatches(1, upcoming[0].championship, upcoming.drop(1)))
        // After the full list and then the list without its first match, the row holds exactly the
        // second list.
        assertEquals(upcoming.drop(1), (section.rows.single { it.headerItem.name == "Brasileiro - Próximos Jogos" } as ListRow).titles())
    }
}
