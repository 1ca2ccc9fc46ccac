/*
 * Wraps one page of matches from the results key, with optional pagination telling whether another
 * page follows.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

data class MatchModelRestList (
        @SerializedName("results")
        var data: List<MatchModelRest>,

        var pagination: PaginationModelRest? = null
)
