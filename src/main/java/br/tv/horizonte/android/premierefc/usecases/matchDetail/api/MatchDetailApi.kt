/*
 * Declares how one match is fetched by id and reported through a two-method callback. The
 * companion's factory wraps a single completion lambda, passing either the match or the error and
 * null for the other.
 */
package br.tv.horizonte.android.premierefc.usecases.matchDetail.api

import br.tv.horizonte.android.premierefc.commons.model.domain.match.MatchModel

interface MatchDetailApi {
    interface Callback {
        fun onSuccess(match: MatchModel)
        fun onFailure(error: Throwable)
    }

    companion object {
        fun callback(completion: (MatchModel?, Throwable?) -> Unit): Callback {
            return object : Callback {
                override fun onSuccess(match: MatchModel) {
                    completion(match, null)
                }

                override fun onFailure(error: Throwable) {
                    completion(null, error)
                }
            }
        }
    }

    fun getMatch(matchId: String, callback: Callback)
}
