/*
 * Paging block of a media search; Gson leaves nextPage and previousPage null when absent.
 */
package br.tv.horizonte.android.premierefc.commons.api.vod

import com.google.gson.annotations.SerializedName

data class Pagination(
    @SerializedName("next_page") val nextPage: Int?,
    @SerializedName("previous_page") val previousPage: Int?,
    @SerializedName("total_pages") val totalPages: Int
)
