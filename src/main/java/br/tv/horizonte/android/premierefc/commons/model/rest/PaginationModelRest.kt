/*
 * Tells whether another page of results exists, read from has_next.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

data class PaginationModelRest(
        @SerializedName("has_next")
        val hasNextPage: Boolean
)
