/*
 * Fetches live or ended matches from the match list API through Retrofit and turns the response
 * into MatchModel lists with MatchResultProcessor. The base URL and the product slug come from
 * string resources, read when the repository is constructed.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.data

import br.tv.horizonte.android.premierefc.R
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.MatchesRepository
import br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList.MatchListApiService
import br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList.MatchResultProcessor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.com.selvoro.commons.utils.string

class MatchesAPIRepository: MatchesRepository {

    private val processor = MatchResultProcessor()
    private val productSlug = string(R.string.tr_api_product_slug)
    private val baseUrl = string(R.string.tr_api_base_url)

    private val service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MatchListApiService::class.java)

    override fun getLiveMatches(): List<MatchModel> = getMatches(MatchStatus.live)

    override fun getFinishedMatches(teamName: String?): List<MatchModel> = getMatches(MatchStatus.ended)

    private fun getMatches(status: MatchStatus): List<MatchModel> {
        // execute() blocks the calling thread, so callers must run this off the main thread. Only
        // page 1 is requested. A missing body gives an empty list, while I/O errors propagate to
        // the caller.
        val APIList = service.getMatches(productSlug, status.rawValue, 1).execute().body()
        APIList?.let {
            return processor.proccessRestResult(it.data) ?: listOf()
        }
        return listOf()
    }
}
