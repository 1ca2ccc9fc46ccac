/*
 * Runs a match search for a text query and exposes the results to observers through LiveData.
 * searchQuery stores the query and starts one request for the match list. The success callback
 * keeps the matches whose home name, away name and stadium contain the query, converts them, sorts
 * them by date and splits them by status into four lists. Failures raise a flag that lets the same
 * query be sent again, and they publish the error on errorLiveData, which also receives
 * EmptyStateError when nothing matches.
 */
package br.tv.horizonte.android.premierefc.usecases.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.R
import tv.com.selvoro.commons.utils.ApiResponseListener
import br.tv.horizonte.android.premierefc.commons.api.globo.GloboHttpClient
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel
import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchStatus
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRest
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRestList
import br.tv.horizonte.android.premierefc.commons.utils.normalize
import br.tv.horizonte.android.premierefc.usecases.matchList.data.matchList.MatchResultProcessor
import java.util.regex.Pattern

class SearchViewModel : ViewModel() {
    /**
     * Set before the request is sent, so the success handler filters with whatever query is
     * current when the response arrives.
     */
    var query: String? = null
        private set
    val allMatches: MutableLiveData<List<MatchModel>?> = MutableLiveData()
    val liveMatches: MutableLiveData<List<MatchModel>?> = MutableLiveData()
    val nextMatches: MutableLiveData<List<MatchModel>?> = MutableLiveData()
    val endedMatches: MutableLiveData<List<MatchModel>?> = MutableLiveData()
    val errorLiveData: MutableLiveData<Throwable?> = MutableLiveData()

    private val baseUrl = PremiereApplication.sharedInstance.getString(R.string.url_globo_api)
    private val mediaProcessor = MatchResultProcessor()
    /**
     * Set by either failure path and cleared by each accepted search.
     */
    private var lastRequestFailed = false

    fun searchQuery(query: String) {
        // Repeating the current query makes no request unless the last request failed, so observers keep the last results.
        if (query == this.query && !lastRequestFailed) return
        this.query = query
        lastRequestFailed = false

        requestMatches()
    }

    private fun requestMatches() {
        GloboHttpClient.getInstance(baseUrl).getMatches(object : ApiResponseListener<MatchModelRestList> {
            override fun onSuccess(response: MatchModelRestList) {
                matchesRequestOnSuccess(response)
            }

            override fun onFailure(response: Throwable) {
                matchesRequestOnFailure(response)
            }

            override fun onNetworkFailure(error: Throwable?) {
                matchesRequestOnNetworkFailure(error)
            }
        })
    }

    protected fun matchesRequestOnSuccess(response: MatchModelRestList) {
        // The response's data is replaced in place by the filtered list. With no query set,
        // nothing is filtered.
        query?.let { response.data = filterMatchesByQuery(it, response.data) }

        val matches = response.data
            .asSequence()
            .map { MatchModel.fromRestModel(it, mediaProcessor.selectMedia("${it.id ?: 0}", it.medias ?: emptyList())) }
            .sortedBy { it.matchDate }
            .toList()

        // Matches with any other status appear only in allMatches.
        val liveMatches = matches.filter { it.status == MatchStatus.live }
        val endedMatches = matches.filter { it.status == MatchStatus.ended }
        val nextMatches = matches.filter { it.status == MatchStatus.not_started }

        // Empty lists are published as null, not as empty lists. These direct value setters must
        // run on the main thread, while errors below use postValue.
        allMatches.value = if (matches.isEmpty()) null else matches
        this.liveMatches.value = if (liveMatches.isEmpty()) null else liveMatches
        this.endedMatches.value = if (endedMatches.isEmpty()) null else endedMatches
        this.nextMatches.value = if (nextMatches.isEmpty()) null else nextMatches

        // Sets EmptyStateError apart from a failed request.
        if (matches.isEmpty()) {
            errorLiveData.postValue(EmptyStateError())
        }
    }

    protected fun matchesRequestOnFailure(response: Throwable) {
        lastRequestFailed = true
        errorLiveData.postValue(response)
    }

    protected fun matchesRequestOnNetworkFailure(error: Throwable?) {
        lastRequestFailed = true
        // A null network error becomes a plain Throwable, so observers always receive a non-null
        // value.
        errorLiveData.postValue(error ?: Throwable())
    }

    private fun getInput(match: MatchModelRest): String? {
        if (match.home?.name == null) return null
        if (match.away?.name == null) return null
        val stadiumName = match.stadium ?: ""
        // The names are joined with no separator, so a query can span two fields. For example,
        // "goVas" can match home "Flamengo" followed by away "Vasco", since both sides go through
        // normalize.
        val input = match.home!!.name + match.away!!.name + stadiumName
        return input.normalize()
    }

    private fun filterMatchesByQuery(query: String, matches: List<MatchModelRest>): List<MatchModelRest> {
        // The query is matched literally, not as a regular expression
        val pattern = Pattern.compile(".*(${Pattern.quote(query.normalize())}).*")
        return matches.filter {
            val input = this.getInput(it)
            return@filter if (input == null) {
                false
            } else {
                // With the surrounding .*, find() acts as a contains test on the normalized text.
                pattern.matcher(input).find()
            }
        }
    }

    class EmptyStateError: Throwable()
}
