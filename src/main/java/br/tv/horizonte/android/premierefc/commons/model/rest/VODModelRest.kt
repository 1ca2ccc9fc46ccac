/*
 * Describes one video entry parsed by Gson, mapping snake_case JSON keys onto camelCase fields;
 * any key absent from the JSON leaves its field null.
 */
package br.tv.horizonte.android.premierefc.commons.model.rest

import com.google.gson.annotations.SerializedName

/**
 * publishedAt and exhibitedAt are kept as the raw JSON strings, unparsed.
 */
data class VODModelRest(

        var duration: Double? = null,

        @SerializedName("subscriber_only")
        var subscriberOnly: Boolean? = null,

        @SerializedName("published_at")
        var publishedAt: String? = null,

        @SerializedName("exhibited_at")
        var exhibitedAt: String? = null,

        var id: Int? = null,

        @SerializedName("program_id")
        var programId: Int? = null,

        var notes: String? = null,

        var tags: List<String>? = null,

        var title: String? = null,

        @SerializedName("url_for_consumption")
        var urlForConsumption: String? = null
)
