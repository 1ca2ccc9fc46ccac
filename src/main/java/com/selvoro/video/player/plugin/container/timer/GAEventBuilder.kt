/*
 * Each add method takes a ParamBuilder, puts its share of values on it and returns it, so a caller
 * can chain dimensions, metrics, hit parameters and app extras onto one event. Dimensions come
 * from the tracker's VideoInfo, the options, the live program and the playback's selected tracks.
 * Metrics come from the action's flags and the tracker's counters, while parameters come from the
 * options, the app's package data and the clock. The private dimension, metric and param helpers
 * decide what is dropped. Live sessions skip the completion, bucket, seek and skip metrics and the
 * length dimensions.
 */
package com.selvoro.video.player.plugin.container.timer

import android.content.Context
import android.os.Build
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.internal.LiveProgram
import com.selvoro.video.player.internal.getMetricsSession
import com.selvoro.video.player.util.TimeRangeFormatter
import com.selvoro.video.player.util.TvDetector
import io.meltaria.player.base.Options
import java.util.Locale

/**
 * Fills a GA event with the video's dimensions, the action's metrics and the hit parameters. Blank
 * dimensions and parameters and metrics that are not positive are left out.
 */
internal object GAEventBuilder {

    /**
     * A fixed string sent as the PLAYER_VERSION dimension; it is not read from the build or the
     * package.
     */
    private const val PLAYER_VERSION = "9.16.2"

    // Kinds reported under a shared label; other kinds are reported lowercased.
    private val kindFormats = mapOf("excerpt" to "short", "segment" to "short", "episode" to "full")

    /**
     * Returns the builder untouched when the tracker has no VideoInfo. Missing values, such as
     * those from a null live program, become empty strings that dimension drops. Numeric ids and
     * booleans always print, so they are always sent, "0" and "false" included.
     */
    fun addCustomDimensionData(
        builder: ParamBuilder,
        context: Context?,
        session: PlaybackTracker,
        options: Options,
        liveProgram: LiveProgram?
    ): ParamBuilder {
        val videoInfo = session.getVideoInfo() ?: return builder
        // Lowercased before the kindFormats lookup, so "Episode" and "EPISODE" both become "full".
        // An unmapped kind such as "Trailer" is sent as "trailer". Locale.ROOT keeps the result
        // independent of the device language.
        val kind = "${videoInfo.kind}".lowercase(Locale.ROOT)
        // A NaN duration counts as 0, and toInt truncates, so 125.9 gives 125. A non-live video
        // with a NaN duration still sends LENGTH "0", since "0" is not blank.
        val durationSeconds = session.currentDuration.takeUnless { it.isNaN() }?.toInt() ?: 0
        // May be null, in which case the audio and subtitle dimensions are empty and dropped.
        val playback = session.player.playback
        // LENGTH_RANGE is formatted from milliseconds, so 125 seconds is passed as 125000. For
        // live sessions, both LENGTH_RANGE and LENGTH are empty. AD_LOAD_ERROR and AUTO_PLAY are
        // fixed values sent on every event that has video info.
        return builder
            .dimension(GASchema.GACustomDimensionIds.AMBIENT, "app")
            .dimension(GASchema.GACustomDimensionIds.PLATFORM, if (TvDetector.isTvBuild()) "androidtv" else "android")
            .dimension(GASchema.GACustomDimensionIds.PLATFORM_MANUFACTURER, Build.MANUFACTURER ?: "")
            .dimension(GASchema.GACustomDimensionIds.ARCHIVED, if (videoInfo.isArchived) "acervo" else "grade")
            .dimension(GASchema.GACustomDimensionIds.SUBSCRIBER_ONLY, if (videoInfo.isSubscriberOnly) "fechado" else "aberto")
            .dimension(GASchema.GACustomDimensionIds.VIDEO_ID, "${videoInfo.videoId}")
            .dimension(GASchema.GACustomDimensionIds.CHANNEL, "${videoInfo.channel}")
            .dimension(GASchema.GACustomDimensionIds.PROGRAM, "${videoInfo.program}")
            .dimension(GASchema.GACustomDimensionIds.EPISODE_NAME, "${videoInfo.title}")
            .dimension(GASchema.GACustomDimensionIds.DOMAIN, context?.packageName ?: "undefined")
            .dimension(GASchema.GACustomDimensionIds.KIND, kindFormats[kind] ?: kind)
            .dimension(GASchema.GACustomDimensionIds.CATEGORY, "${videoInfo.category}".lowercase(Locale.ROOT))
            .dimension(
                GASchema.GACustomDimensionIds.LENGTH_RANGE,
                if (session.isLive) "" else TimeRangeFormatter.format(durationSeconds * 1000)
            )
            .dimension(
                GASchema.GACustomDimensionIds.GSAT_OP,
                options[PlayerOption.PAY_TV_SERVICE_PROVIDER.value]?.toString()?.lowercase(Locale.ROOT) ?: ""
            )
            .dimension(GASchema.GACustomDimensionIds.CHANNEL_ID, "${videoInfo.channelId}")
            .dimension(GASchema.GACustomDimensionIds.PROGRAM_ID, "${videoInfo.programId}")
            .dimension(GASchema.GACustomDimensionIds.KEEP_WATCHING, session.keepWatching.toString())
            .dimension(GASchema.GACustomDimensionIds.AD_LOAD_ERROR, "false")
            .dimension(GASchema.GACustomDimensionIds.EXHIBITED_AT, "${videoInfo.exhibitedAt}")
            .dimension(GASchema.GACustomDimensionIds.CREATED_AT, "${videoInfo.createdAt}")
            .dimension(GASchema.GACustomDimensionIds.LENGTH, if (session.isLive) "" else durationSeconds.toString())
            .dimension(GASchema.GACustomDimensionIds.AUTO_PLAY, "true")
            .dimension(
                GASchema.GACustomDimensionIds.QUALITY,
                options[PlayerOption.VIDEO_QUALITY.value]?.toString()?.lowercase(Locale.ROOT) ?: ""
            )
            .dimension(GASchema.GACustomDimensionIds.PLAYER_VERSION, PLAYER_VERSION)
            .dimension(GASchema.GACustomDimensionIds.SCHEMA_VERSION, GASchema.schemaVersion)
            .dimension(GASchema.GACustomDimensionIds.CONNECTIVITY, if (session.isOffline) "offline" else "online")
            .dimension(GASchema.GACustomDimensionIds.DVR, session.isDvrInUse.toString())
            .dimension(GASchema.GACustomDimensionIds.EPG_CHANNEL_ID, liveProgram?.channelId?.toString() ?: "")
            .dimension(GASchema.GACustomDimensionIds.EPG_CHANNEL, liveProgram?.channel ?: "")
            .dimension(GASchema.GACustomDimensionIds.EPG_PROGRAM_ID, liveProgram?.programId?.toString() ?: "")
            .dimension(GASchema.GACustomDimensionIds.EPG_PROGRAM, liveProgram?.program ?: "")
            .dimension(GASchema.GACustomDimensionIds.AUDIO, playback?.selectedAudio?.language ?: "")
            .dimension(GASchema.GACustomDimensionIds.SUBTITLE, playback?.selectedSubtitle ?: "")
            .dimension(
                GASchema.GACustomDimensionIds.VIDEO_SESSION_ID,
                session.player.sharedData.getMetricsSession()?.sessionId ?: ""
            )
    }

    /**
     * VIDEO_START and VIDEO_PLAYTIME are written for every session, live or not. Through the
     * metric helper, a zero or negative value never reaches the builder.
     */
    fun addCustomMetricData(builder: ParamBuilder, action: GAAction, session: PlaybackTracker): ParamBuilder {
        builder
            .metric(GASchema.GACustomMetricIds.VIDEO_START, if (action.trackStart) 1 else 0)
            .metric(GASchema.GACustomMetricIds.VIDEO_PLAYTIME, if (action.trackSecondsWatched) session.playedSeconds.toInt() else 0)
        // Completion, buckets, seeks and skip buttons mean nothing for live streams.
        if (!session.isLive) {
            // A bucket is sent only for actions with calculateBucket and only when session.bucket
            // returns a positive value. Seek needs both PLAY and a tracker that is seeking. The
            // skip counters go only on END and COMPLETE, and only COMPLETE sets trackComplete.
            builder
                .metric(GASchema.GACustomMetricIds.VIDEO_COMPLETE, if (action.trackComplete) 1 else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_BUCKET10, if (action.calculateBucket) session.bucket(10) else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_BUCKET25, if (action.calculateBucket) session.bucket(25) else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_BUCKET50, if (action.calculateBucket) session.bucket(50) else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_BUCKET75, if (action.calculateBucket) session.bucket(75) else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_BUCKET90, if (action.calculateBucket) session.bucket(90) else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_BUCKET100, if (action.calculateBucket) session.bucket(100) else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_SEEK, if (action.trackSeek && session.isSeeking) 1 else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_SKIP_RECAP_DISPLAYED, if (action.trackSkipActions) session.skipRecapDisplayed else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_SKIP_RECAP_CLICKED, if (action.trackSkipActions) session.skipRecapClicked else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_SKIP_INTRO_DISPLAYED, if (action.trackSkipActions) session.skipIntroDisplayed else 0)
                .metric(GASchema.GACustomMetricIds.VIDEO_SKIP_INTRO_CLICKED, if (action.trackSkipActions) session.skipIntroClicked else 0)
        }
        // Only START has trackLoading, so only START reports load metrics. VIDEO_LOAD is 1 just
        // when the truncated load time is positive, so a load time that truncates to 0 sends
        // neither metric.
        val loadTime = session.loadTime.toInt()
        // These three counters go on every action, live or not, with no flag check, whenever they
        // are positive.
        return builder
            .metric(GASchema.GACustomMetricIds.VIDEO_LOAD, if (action.trackLoading && loadTime > 0) 1 else 0)
            .metric(GASchema.GACustomMetricIds.VIDEO_LOADTIME, if (action.trackLoading) loadTime else 0)
            .metric(GASchema.GACustomMetricIds.START_OVER_CLICKED, session.startOverClicked)
            .metric(GASchema.GACustomMetricIds.QUICK_SEEK_TAPPED, session.quickSeekTapped)
            .metric(GASchema.GACustomMetricIds.RECAP_AUTO_SKIP, session.recapAutoSkip)
    }

    /**
     * CLIENT_ID, EVENT_LABEL and the app fields are dropped when blank, for example with a null
     * context or no video info. EVENT_CATEGORY, EVENT_ACTION and NON_INTERACTION are never blank,
     * so they are always sent. CACHE_BUSTER is the clock's value at call time.
     */
    fun addCustomParamData(
        builder: ParamBuilder,
        context: Context?,
        action: GAAction,
        session: PlaybackTracker,
        options: Options,
        clock: () -> Long
    ): ParamBuilder = builder
        .param(GASchema.GACustomParamIds.CLIENT_ID, options[PlayerOption.GA_CLIENT_ID.value]?.toString() ?: "")
        .param(GASchema.GACustomParamIds.EVENT_CATEGORY, "video")
        .param(GASchema.GACustomParamIds.EVENT_ACTION, action.formattedName)
        .param(GASchema.GACustomParamIds.EVENT_LABEL, eventLabel(action, session))
        .param(GASchema.GACustomParamIds.NON_INTERACTION, if (action.nonInteractionEvent) "1" else "0")
        .param(
            GASchema.GACustomParamIds.APP_NAME,
            context?.let { it.applicationInfo?.loadLabel(it.packageManager)?.toString() } ?: ""
        )
        .param(GASchema.GACustomParamIds.APP_ID, context?.packageName ?: "")
        .param(GASchema.GACustomParamIds.APP_VERSION, context?.let { appVersion(it) } ?: "")
        .param(GASchema.GACustomParamIds.CACHE_BUSTER, clock().toString())

    /**
     * The extras the app passes for GA go out as parameters, under their own keys.
     */
    fun addAllParams(builder: ParamBuilder, params: Map<String, String>?): ParamBuilder {
        // Keys get the same "&" prefix as param, but values go in even when blank, and a null map
        // adds nothing. An extra whose key matches a fixed parameter id is written under that same
        // key.
        params?.forEach { (key, value) -> builder.putString("&$key", value) }
        return builder
    }

    // A milestone is labelled with its minute, every other action with the video id.
    private fun eventLabel(action: GAAction, session: PlaybackTracker): String =
        if (action == GAAction.MILESTONE) session.milestoneMinute.toString()
        else session.getVideoInfo()?.videoId?.toString() ?: ""

    /**
     * Any failure, such as a package that is not found, or a null versionName yields an empty
     * version, which param then drops.
     */
    private fun appVersion(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    /**
     * isNotBlank also drops values that are only whitespace, such as "  ".
     */
    private fun ParamBuilder.dimension(key: GASchema.GACustomDimensionIds, value: String) =
        if (value.isNotBlank()) putStringByIndex(key.id, value) else this

    /**
     * Stores only positive counts, as floats under the metric's index, so 0 means absent.
     */
    private fun ParamBuilder.metric(key: GASchema.GACustomMetricIds, value: Int) =
        if (value > 0) putFloatByIndex(key.id, value.toFloat()) else this

    /**
     * Prefixes the id with "&", the same form addAllParams uses for extras.
     */
    private fun ParamBuilder.param(key: GASchema.GACustomParamIds, value: String) =
        if (value.isNotBlank()) putString("&" + key.id, value) else this
}
