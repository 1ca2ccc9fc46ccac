/*
 * Selects one of five fixed sets of endpoint addresses and account identifiers from player
 * options. fromOptions reads the environment entry, defaulting to "production", and fromName maps
 * that name to a shared companion instance. Equality, hashing and toString are written by hand
 * over all nine constructor values, so two instances holding the same strings compare equal,
 * including the private stats and thumb values.
 */
package com.selvoro.video.player.util

import io.meltaria.player.base.Options

/**
 * Holds base addresses and account identifiers for one environment; stats and thumb are private,
 * so only this class's own methods read them.
 */
class Environment(
    val security: String,
    val video: String,
    private val stats: String,
    private val thumb: String,
    val liveThumb: String,
    val horizon: String,
    val gaAccount: String,
    val youboraAccount: String,
    val router: String
) {

    /**
     * Checks identity first, then each of the nine fields in declaration order, returning false at
     * the first mismatch; any non-Environment argument, null included, is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Environment) return false
        if (security != other.security) return false
        if (video != other.video) return false
        if (stats != other.stats) return false
        if (thumb != other.thumb) return false
        if (liveThumb != other.liveThumb) return false
        if (horizon != other.horizon) return false
        if (gaAccount != other.gaAccount) return false
        if (youboraAccount != other.youboraAccount) return false
        if (router != other.router) return false
        return true
    }

    /**
     * Folds the nine field hashes with a multiply-by-31 step in the same order as equals, so equal
     * instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = security.hashCode()
        result = 31 * result + video.hashCode()
        result = 31 * result + stats.hashCode()
        result = 31 * result + thumb.hashCode()
        result = 31 * result + liveThumb.hashCode()
        result = 31 * result + horizon.hashCode()
        result = 31 * result + gaAccount.hashCode()
        result = 31 * result + youboraAccount.hashCode()
        result = 31 * result + router.hashCode()
        return result
    }

    /**
     * Prints every field, the private ones too.
     */
    override fun toString(): String {
        return "Environment(security=$security, video=$video, stats=$stats, thumb=$thumb, liveThumb=$liveThumb, horizon=$horizon, gaAccount=$gaAccount, youboraAccount=$youboraAccount, router=$router)"
    }

    companion object {
        /**
         * DEV is also the fallback for any unrecognised name in fromName; its horizon is empty.
         */
        private val DEV = Environment(
            security = "https://security.video-dev.example",
            video = "https://api.videos-dev.example",
            stats = "https://stats.video-dev.example",
            thumb = "https://img.video-dev.example",
            liveThumb = "https://live-thumbs.video.example",
            horizon = "",
            gaAccount = "GA_DEV_ACCOUNT_ID",
            youboraAccount = "YOUBORA_DEV_ACCOUNT",
            router = "https://router.video-dev.example"
        )

        private val PRODUCTION = Environment(
            security = "https://security.video.example",
            video = "https://api.videos.example",
            stats = "https://stats.video.example",
            thumb = "https://s0%d.video-images.example",
            liveThumb = "https://live-thumbs.video.example",
            horizon = "https://horizon.example",
            gaAccount = "GA_PROD_ACCOUNT_ID",
            youboraAccount = "YOUBORA_PROD_ACCOUNT",
            router = "https://router.video.example"
        )

        /**
         * TEST matches PRODUCTION except for gaAccount and youboraAccount, which take the dev
         * values.
         */
        private val TEST = Environment(
            security = "https://security.video.example",
            video = "https://api.videos.example",
            stats = "https://stats.video.example",
            thumb = "https://s0%d.video-images.example",
            liveThumb = "https://live-thumbs.video.example",
            horizon = "https://horizon.example",
            gaAccount = "GA_DEV_ACCOUNT_ID",
            youboraAccount = "YOUBORA_DEV_ACCOUNT",
            router = "https://router.video.example"
        )
        /**
         * INTERNAL points security and video at one host and uses plain http for those, stats and
         * thumb.
         */
        private val INTERNAL = Environment(
            security = "http://api.video-internal.example",
            video = "http://api.video-internal.example",
            stats = "http://stats.video.example",
            thumb = "http://s0%d.video-images.example",
            liveThumb = "https://live-thumbs.video.example",
            horizon = "",
            gaAccount = "GA_DEV_ACCOUNT_ID",
            youboraAccount = "YOUBORA_DEV_ACCOUNT",
            router = "https://router.video-dev.example"
        )

        private val INTERNAL_DEV = Environment(
            security = "http://api.video-internal-dev.example",
            video = "http://api.video-internal-dev.example",
            stats = "http://stats.video-dev.example",
            thumb = "http://img.video-dev.example",
            liveThumb = "https://live-thumbs.video.example",
            horizon = "",
            gaAccount = "GA_DEV_ACCOUNT_ID",
            youboraAccount = "YOUBORA_DEV_ACCOUNT",
            router = "https://router.video-dev.example"
        )

        /**
         * The value stored under the environment key is turned into text with toString; a missing
         * or null entry yields "production", so options without that key get PRODUCTION.
         */
        fun fromOptions(options: Options): Environment {
            val name = options.options[EnvironmentOption.ENVIRONMENT.value]?.toString() ?: "production"
            return fromName(name)
        }

        /**
         * Matching is exact and case-sensitive: "production" gives PRODUCTION, but "Production" or
         * any unknown name falls through to DEV, unlike a missing key.
         */
        private fun fromName(name: String): Environment {
            return when (name) {
                "dev" -> DEV
                "test" -> TEST
                "production" -> PRODUCTION
                "internal" -> INTERNAL
                "internalDev" -> INTERNAL_DEV
                else -> DEV
            }
        }
    }
}
