/*
 * Describes one media item of a match: its id, its service_id, and whether only subscribers may
 * view it.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

data class MatchMedia (
        val id: Int,
        @SerializedName("service_id")
        val serviceId: Int,

        @SerializedName("subscriber_only")
        val subscriberOnly: Boolean
)
