package br.tv.horizonte.android.premierefc.commons.api.globo

import android.util.LongSparseArray
import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.R
import tv.com.selvoro.commons.utils.ApiResponseListener
import br.tv.horizonte.android.premierefc.commons.model.rest.ChampionshipModelRestResponse
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRest
import br.tv.horizonte.android.premierefc.commons.model.rest.MatchModelRestList
import br.tv.horizonte.android.premierefc.commons.model.rest.ScoresModelRest
import br.tv.horizonte.android.premierefc.commons.model.rest.ScoresModelRestList
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.com.selvoro.commons.utils.RetryableRequestHelper

/**
 * Implements the access to the Globo API using retrofit
 *
 * @property baseUrl Globo API base url
 */
class GloboHttpClient private constructor(private var baseUrl: String) {

    /**
     * This is assigned once by build() from the init block, so it is set before any public method
     * can run.
     */
    private lateinit var apiService: GloboApiService

    /**
     * Constructor.
     */
    init {
        this.build()
    }

    /**
     * Build the retrofit using the configured base url.
     */
    private fun build() {
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        apiService = retrofit.create(GloboApiService::class.java)
    }

    /**
     * Make a call to the api to get all matches.
     *
     * @param listener Async call callback
     */
    fun getMatches(listener: ApiResponseListener<MatchModelRestList>) {
        // A Retrofit Call runs only once, so each request takes a fresh call from apiService.
        RetryableRequestHelper<MatchModelRestList>().request(apiService.getMatches(),
                object : Callback<MatchModelRestList> {
                    override fun onResponse(call: Call<MatchModelRestList>?,
                                            response: Response<MatchModelRestList>) {

                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            // Matches reach the listener only after a second request for scores
                            // completes. A failure of that request goes to this listener instead.
                            addScoreToMatches(body, listener)
                        } else {
                            listener.onFailure(Throwable(response.errorBody()?.string()))
                        }
                    }

                    override fun onFailure(call: Call<MatchModelRestList>?, t: Throwable?) {
                        // Transport errors go to onNetworkFailure. HTTP errors and empty bodies go
                        // to onFailure.
                        listener.onNetworkFailure(t)
                    }
                }
        )
    }

    /**
     * Make a call to the api to get all scores.
     *
     * @param listener Async call callback
     */
    fun getScores(listener: ApiResponseListener<ScoresModelRestList>) {
        RetryableRequestHelper<ScoresModelRestList>().request(apiService.getScores(),
                object : Callback<ScoresModelRestList> {
                    override fun onFailure(call: Call<ScoresModelRestList>, t: Throwable) {
                        listener.onNetworkFailure(t)
                    }

                    override fun onResponse(call: Call<ScoresModelRestList>,
                                            response: Response<ScoresModelRestList>) {

                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            listener.onSuccess(body)
                        } else {
                            listener.onFailure(Throwable(response.errorBody()?.string()))
                        }
                    }
                }
        )
    }

    /**
     * Make a call to the api to get all championships.
     *
     * @param callback a function to be invoked once the content is retrieved
     */
    fun getChampioshipList(callback: (result: ChampionshipModelRestResponse?, error: Throwable?) -> Unit) {

        // Unlike the listener methods, this reports through one callback, passing exactly one
        // non-null argument.
        RetryableRequestHelper<ChampionshipModelRestResponse>().request(apiService.getChampionshipList(),
                object : Callback<ChampionshipModelRestResponse> {
                    override fun onResponse(call: Call<ChampionshipModelRestResponse>?, response: Response<ChampionshipModelRestResponse>) {
                        if (response.isSuccessful && response.body() != null){
                            val body = response.body()

                            callback.invoke(body, null)
                        } else {
                            callback.invoke(null, Throwable("Não completou requisição ou body nulo"))
                        }
                    }

                    override fun onFailure(call: Call<ChampionshipModelRestResponse>?, t: Throwable?) {
                        // This gives the callback a non-null error even when Retrofit passes none.
                        callback.invoke(null, t ?: Throwable("Não completou requisição ou body nulo"))
                    }
                }
        )
    }

    /**
     * Make a call to the API to get the scores, merge them into the matches
     * and return them to the listener.
     *
     * @param matches Matches data response
     */
    private fun addScoreToMatches(matches: MatchModelRestList,
                                  listener: ApiResponseListener<MatchModelRestList>) {

        getScores(object : ApiResponseListener<ScoresModelRestList> {
            override fun onSuccess(response: ScoresModelRestList) {
                // The merge changes the same match objects that are then handed to the listener.
                mergeScoresIntoMatches(matches.data, response.data)

                listener.onSuccess(matches)
            }

            override fun onFailure(response: Throwable) {
                listener.onFailure(response)
            }

            override fun onNetworkFailure(error: Throwable?) {
                listener.onNetworkFailure(error)
            }
        })
    }

    /**
     * Iterate over the matches and scores to merge both data into one.
     *
     * @param matches List of fixture data
     * @param scores List of scores
     */
    internal fun mergeScoresIntoMatches(matches: List<MatchModelRest>,
                                        scores: List<ScoresModelRest>) {

        // Create a helper array to relate the score with its match to be merged in the loop.
        val scoresAuxArray = LongSparseArray<ScoresModelRest>()
        for (score in scores) {
            // A null match id is stored under key 0. For a key already present, append replaces
            // the earlier value, so the last score per id wins.
            scoresAuxArray.append(score.matchId?.toLong() ?: 0, score)
        }

        // Go through the matches to merge them with the scores helper array.
        for (match in matches) {
            // A match with a null id looks up key 0, which pairs it with any score that had a null
            // match id.
            match.awayScore = scoresAuxArray[match.id ?: 0]?.awayGoals?.toLong()
            match.homeScore = scoresAuxArray[match.id ?: 0]?.homeGoals?.toLong()
        }
    }

    /**
     * A synchronous call to the API get all matches.
     *
     * @see [Call.execute] method for more details.
     */
    @Throws(IOException::class)
    fun getMatchesSynchronous(): List<MatchModelRest> {

        // Get the matches.
        val matches = apiService.getMatches().execute().body()?.data
        // Scores are requested only after matches return. Each execute() blocks the calling thread
        // and throws IOException on a network failure, so this must run off the main thread.
        val scores = apiService.getScores().execute().body()?.data

        // Merge the scores into matches.
        mergeScoresIntoMatches(matches!!, scores!!)

        // These are the same objects the response held, now carrying scores. A null body from
        // either call throws before this point.
        return matches
    }


    /**
     * Factory of this class.
     */
    companion object {

        /**
         * Creates a Globo API client.
         *
         * @param baseUrl Globo API base url, by default the one configured in the app resources.
         * @return Globo HTTP client
         */
        fun getInstance(
                baseUrl: String = PremiereApplication.sharedInstance
                        .getString(R.string.url_globo_api)): GloboHttpClient {
            // Nothing is cached, so each call builds a new client with its own Retrofit instance.
            return GloboHttpClient(baseUrl)
        }
    }
}
