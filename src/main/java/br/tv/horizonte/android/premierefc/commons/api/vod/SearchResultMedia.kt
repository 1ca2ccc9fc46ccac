/*
 * One media search hit, mapping the JSON media_id and subscriber_only keys onto id and
 * isSubscriberOnly.
 */
package br.tv.horizonte.android.premierefc.commons.api.vod

import com.google.gson.annotations.SerializedName

data class SearchResultMedia(@SerializedName("media_id") val id: Long,
                             @SerializedName("subscriber_only") val isSubscriberOnly: Boolean,
                             val title: String)
