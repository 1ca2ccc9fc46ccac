/*
 * Maps a content rating code to a drawable resource id, choosing the self-rating icon variant when
 * selfRated is true.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.R.drawable

internal class ContentRatingMapper {
    companion object {
        /**
         * Matching is exact and case-sensitive, so any code other than "L", "10", "12", "14", "16"
         * or "18" (for example "l" or "G") yields null instead of an icon.
         */
        fun getRatingIconRes(contentRating: String, selfRated: Boolean) =
            when (contentRating) {
                "L" -> if (selfRated) drawable.ic_self_rating_al else drawable.ic_rating_l
                "10" -> if (selfRated) drawable.ic_self_rating_a10 else drawable.ic_rating_10
                "12" -> if (selfRated) drawable.ic_self_rating_a12 else drawable.ic_rating_12
                "14" -> if (selfRated) drawable.ic_self_rating_a14 else drawable.ic_rating_14
                "16" -> if (selfRated) drawable.ic_self_rating_a16 else drawable.ic_rating_16
                "18" -> if (selfRated) drawable.ic_self_rating_a18 else drawable.ic_rating_18
                else -> null
            }
    }
}
