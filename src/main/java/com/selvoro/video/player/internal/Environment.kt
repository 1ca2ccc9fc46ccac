/*
 * Describes one server environment's endpoints and account identifiers, and picks one from the
 * player options. Five preset instances live in the companion. fromOptions reads the environment
 * option, maps its text through fromName and returns the matching preset, so callers always get
 * one of these shared instances rather than a newly built one.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.util.EnvironmentOption
import io.meltaria.player.base.Options

/**
 * As a data class, two environments with equal field values compare equal even when they were
 * built separately.
 */
internal data class Environment(
    val video: String,
    val stats: String,
    val thumb: String,
    val liveThumb: String,
    val horizon: String,
    val gaAccount: String,
    val youboraAccount: String,
    val bitrateCap: String,
    val environmentLib: ServerEnvironment
) {

    companion object {
        /**
         * Matching is exact and case-sensitive, and any unknown name falls back to DEV rather than
         * PRODUCTION; for example, "Production" or "staging" both give DEV.
         */
        private fun fromName(name: String): Environment {
            return when (name) {
                "dev" -> DEV
                "test" -> TEST
                "internal" -> INTERNAL
                "production" -> PRODUCTION
                "internalDev" -> INTERNAL_DEV
                else -> DEV
            }
        }

        val DEV = Environment(
            video = "https://video.dev.media-internal.example",
            stats = "https://stats.video.dev.media-internal.example",
            thumb = "https://img.video.dev.media-internal.example",
            liveThumb = "https://live-thumbs.video.media.example",
            horizon = "",
            gaAccount = "UA-XXXXXX-DEV",
            youboraAccount = "youbora-account-dev",
            bitrateCap = "https://playback.video.media.example",
            environmentLib = ServerEnvironment.DEVELOPMENT
        )

        /**
         * thumb here, in TEST and in INTERNAL holds a %d format placeholder, while the DEV and
         * INTERNAL_DEV thumb values have none.
         */
        val PRODUCTION = Environment(
            video = "https://video.media.example",
            stats = "https://stats.video.media.example",
            thumb = "https://s0%d.video.images.example",
            liveThumb = "https://live-thumbs.video.media.example",
            horizon = "https://horizon.media.example",
            gaAccount = "UA-XXXXXX-PROD",
            youboraAccount = "youbora-account-prod",
            bitrateCap = "https://playback.video.media.example",
            environmentLib = ServerEnvironment.PRODUCTION
        )

        /**
         * TEST matches PRODUCTION in every field except gaAccount and youboraAccount, which take
         * the DEV values.
         */
        val TEST = Environment(
            video = "https://video.media.example",
            stats = "https://stats.video.media.example",
            thumb = "https://s0%d.video.images.example",
            liveThumb = "https://live-thumbs.video.media.example",
            horizon = "https://horizon.media.example",
            gaAccount = "UA-XXXXXX-DEV",
            youboraAccount = "youbora-account-dev",
            bitrateCap = "https://playback.video.media.example",
            environmentLib = ServerEnvironment.PRODUCTION
        )

        /**
         * INTERNAL uses the same video host as PRODUCTION, but reaches the stats and thumb hosts
         * over http and reports the DEVELOPMENT server environment.
         */
        val INTERNAL = Environment(
            video = "https://video.media.example",
            stats = "http://stats.video.media.example",
            thumb = "http://s0%d.video.images.example",
            liveThumb = "https://live-thumbs.video.media.example",
            horizon = "",
            gaAccount = "UA-XXXXXX-DEV",
            youboraAccount = "youbora-account-dev",
            bitrateCap = "https://playback.video.media.example",
            environmentLib = ServerEnvironment.DEVELOPMENT
        )

        /**
         * INTERNAL_DEV uses DEV's stats and thumb hosts over http, together with PRODUCTION's
         * video host.
         */
        val INTERNAL_DEV = Environment(
            video = "https://video.media.example",
            stats = "http://stats.video.dev.media-internal.example",
            thumb = "http://img.video.dev.media-internal.example",
            liveThumb = "https://live-thumbs.video.media.example",
            horizon = "",
            gaAccount = "UA-XXXXXX-DEV",
            youboraAccount = "youbora-account-dev",
            bitrateCap = "https://playback.video.media.example",
            environmentLib = ServerEnvironment.DEVELOPMENT
        )

        fun fromOptions(options: Options): Environment {
            val env = options.options[EnvironmentOption.ENVIRONMENT.value]
            // A missing option means production, while a present but unrecognised value means DEV
            // through fromName; for example, no entry gives PRODUCTION and "qa" gives DEV.
            return if (env == null) {
                fromName("production")
            } else {
                // The string template turns any stored value into its toString text, so an option
                // that is not a String still reaches fromName.
                fromName("$env")
            }
        }
    }
}
