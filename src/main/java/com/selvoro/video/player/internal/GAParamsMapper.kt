/*
 * Fills a RequestParams with analytics hit data taken from a GASession, the player Options, an
 * optional Context and, for dimensions, the platform URL config and an optional live programme.
 * Each public extension adds one group (custom dimensions, hit parameters, custom metrics or
 * caller-supplied entries) and returns the same receiver so the calls can be chained. All groups
 * write into that one object, so together they build one request. The private put helpers filter
 * every value: blank strings and metrics of zero or less are left out. This means a fallback of ""
 * omits a field, while "undefined" is still sent.
 */
package com.selvoro.video.player.internal

import android.content.Context
import android.os.Build
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.plugin.container.ga.GAAction
import com.selvoro.video.player.plugin.container.ga.GASchema
import io.meltaria.player.base.Options
import java.util.Locale
import java.util.UUID

// Video kinds reported under a shared label; other kinds are reported as they are, lowercased.
private val kindFormats = hashMapOf(
    "excerpt" to "short",
    "segment" to "short",
    "episode" to "full"
)

/**
 * Adds every custom dimension for the session's current video. Most values come from VideoInfo,
 * with the rest taken from the session, the player options and the live programme. Nullable
 * sources fall back either to "" (the dimension is dropped) or to "undefined" (the dimension is
 * sent).
 */
internal fun RequestParams.addDimensions(
    context: Context?,
    session: GASession,
    options: Options,
    liveProgram: LiveProgram?,
    platformInfo: UrlConfig
): RequestParams {

    // Without video info no dimension is written and the receiver is returned unchanged. The other
    // add functions do not depend on this check.
    val videoInfo = session.videoInfo ?: return this

    putDimension(GASchema.GACustomDimensionIds.AMBIENT, "app")
    putDimension(GASchema.GACustomDimensionIds.PLATFORM, platformInfo.videoUrl)
    // The manufacturer is sent only on the TV flavor. Elsewhere the empty string makes
    // putDimension skip the key.
    putDimension(
        GASchema.GACustomDimensionIds.PLATFORM_MANUFACTURER,
        if (isRunningTvFlavor()) Build.MANUFACTURER else ""
    )
    putDimension(GASchema.GACustomDimensionIds.ARCHIVED, if (videoInfo.isArchived) "acervo" else "grade")
    putDimension(
        GASchema.GACustomDimensionIds.SUBSCRIBER_ONLY,
        if (videoInfo.isSubscriberOnly) "fechado" else "aberto"
    )
    putDimension(GASchema.GACustomDimensionIds.VIDEO_ID, videoInfo.id.toString())
    putDimension(GASchema.GACustomDimensionIds.CHANNEL, videoInfo.channel)
    putDimension(GASchema.GACustomDimensionIds.PROGRAM, videoInfo.program)
    putDimension(GASchema.GACustomDimensionIds.EPISODE_NAME, videoInfo.episodeName)
    // Joins the package name and the stats URL with an underscore, for example "pkg" and "x" give
    // "pkg_x". With no context the value is "undefined".
    putDimension(
        GASchema.GACustomDimensionIds.DOMAIN,
        context?.packageName?.let { "${it}_${platformInfo.statsUrl}" } ?: "undefined"
    )
    putDimension(GASchema.GACustomDimensionIds.KIND, videoInfo.formatVideoKind())
    putDimension(GASchema.GACustomDimensionIds.CATEGORY, videoInfo.category.lowercase(Locale.getDefault()))
    // Live videos get "", so the length-range dimension is omitted for them. Other videos get the
    // range string built from the duration.
    putDimension(
        GASchema.GACustomDimensionIds.LENGTH_RANGE,
        if (videoInfo.isLive) "" else TimeRangeFormatter.formatDurationRange(
            videoInfo.durationMillis
        )
    )
    // The option value is read by its key, then converted with toString and lowercased. If the
    // option is absent the value is "", so the dimension is not sent.
    putDimension(
        GASchema.GACustomDimensionIds.GSAT_OP,
        options[PlayerOption.PAY_TV_SERVICE_PROVIDER.value]?.toString()?.lowercase(Locale.getDefault()) ?: ""
    )
    putDimension(
        GASchema.GACustomDimensionIds.PRODUTC_ISP,
        session.userInfo?.product ?: "undefined"
    )
    putDimension(GASchema.GACustomDimensionIds.CHANNEL_ID, videoInfo.channelId.toString())
    putDimension(GASchema.GACustomDimensionIds.PROGRAM_ID, videoInfo.programId.toString())
    putDimension(GASchema.GACustomDimensionIds.KEEP_WATCHING, session.keepWatching.toString())
    putDimension(GASchema.GACustomDimensionIds.AD_LOAD_ERROR, "false")
    putDimension(GASchema.GACustomDimensionIds.EXHIBITED_AT, videoInfo.exhibitedAt)
    putDimension(GASchema.GACustomDimensionIds.CREATED_AT, videoInfo.createdAt)
    // Converts milliseconds to seconds, so a duration of 90000 is sent as "90".
    putDimension(GASchema.GACustomDimensionIds.LENGTH, (videoInfo.durationMillis / 1000).toString())
    putDimension(GASchema.GACustomDimensionIds.AUTO_PLAY, "true")
    putDimension(GASchema.GACustomDimensionIds.QUALITY, options[PlayerOption.VIDEO_QUALITY.value]?.toString()?.lowercase(Locale.getDefault()) ?: "")
    putDimension(GASchema.GACustomDimensionIds.PLAYER_VERSION, "33.3.0")
    putDimension(GASchema.GACustomDimensionIds.SCHEMA_VERSION, "12.0")
    putDimension(GASchema.GACustomDimensionIds.AFFILIATE_CODE, videoInfo.affiliateCode ?: "undefined")
    putDimension(GASchema.GACustomDimensionIds.SERVICE_ID, videoInfo.serviceId?.toString() ?: "")
    putDimension(GASchema.GACustomDimensionIds.CONNECTIVITY, if (session.isOffline) "offline" else "online")
    putDimension(GASchema.GACustomDimensionIds.DVR, session.dvr)
    putDimension(GASchema.GACustomDimensionIds.EPG_CHANNEL_ID, liveProgram?.channelId?.toString() ?: "")
    putDimension(GASchema.GACustomDimensionIds.EPG_CHANNEL, liveProgram?.channel ?: "")
    putDimension(GASchema.GACustomDimensionIds.EPG_PROGRAM_ID, liveProgram?.programId?.toString() ?: "")
    putDimension(GASchema.GACustomDimensionIds.EPG_PROGRAM, liveProgram?.program ?: "")
    putDimension(GASchema.GACustomDimensionIds.AUDIO, session.player.playback?.selectedAudio?.language ?: "")
    putDimension(GASchema.GACustomDimensionIds.SUBTITLE, session.player.playback?.selectedSubtitle ?: "")
    // When the player has no metrics session, a new random UUID is generated on each call. Hits
    // built without that session therefore do not share an ID.
    putDimension(GASchema.GACustomDimensionIds.VIDEO_SESSION_ID,
        session.player.sharedData.getMetricsSession()?.sessionId ?: UUID.randomUUID().toString())
    return this
}


/**
 * Adds the standard hit parameters: client ID, event category, action and label, interaction flag,
 * app identity and a cache buster. Every value is a string and passes through putParam.
 */
internal fun RequestParams.addParams(
    context: Context?,
    action: GAAction,
    session: GASession,
    options: Options,
    clockFunction: () -> Long
): RequestParams {
    putParam(GASchema.GACustomParamIds.CLIENT_ID, options[PlayerOption.GA_CLIENT_ID.value]?.toString() ?: "")
    putParam(GASchema.GACustomParamIds.EVENT_CATEGORY, "video")
    putParam(GASchema.GACustomParamIds.EVENT_ACTION, action.formattedName)
    putParam(GASchema.GACustomParamIds.EVENT_LABEL, session.eventLabel(action))
    putParam(GASchema.GACustomParamIds.NON_INTERACTION, action.nonInteractionEvent.toString())

    putParam(
        GASchema.GACustomParamIds.APP_NAME,
        context?.let {
            // Reads the app's display label through the PackageManager. A missing context or
            // applicationInfo gives "", so APP_NAME is skipped.
            it.applicationInfo?.loadLabel(it.packageManager)?.toString()
        } ?: ""
    )
    putParam(GASchema.GACustomParamIds.APP_ID, context?.packageName ?: "")
    // getPackageInfo runs only when a context exists. Its versionName may be null, and that null
    // falls back to "".
    putParam(
        GASchema.GACustomParamIds.APP_VERSION,
        context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
    )
    // The cache buster is whatever clockFunction returns, so the caller decides the time source.
    putParam(GASchema.GACustomParamIds.CACHE_BUSTER, clockFunction().toString())
    return this
}

/**
 * Adds the custom metrics for one action. Each GAAction flag decides whether its counter is
 * reported or forced to 0, and a 0 is never written.
 */
internal fun RequestParams.addMetrics(
    action: GAAction,
    session: GASession,

): RequestParams {
    // When video info is missing, the video is treated as not live, so the on-demand metrics block
    // below still runs.
    val isLive = session.videoInfo?.isLive ?: false

    // A flag that is off yields 0, which putMetric drops instead of sending as zero.
    putMetric(GASchema.GACustomMetricIds.VIDEO_START, if (action.trackStart) 1 else 0)
    putMetric(GASchema.GACustomMetricIds.VIDEO_PLAYTIME, if (action.trackSecondsWatched) session.playtime else 0)
    // Completion, buckets, seeks and skip actions are not reported for live videos.
    if (!isLive) {
        putMetric(GASchema.GACustomMetricIds.VIDEO_COMPLETE, if (action.trackComplete) 1 else 0)
        // Every bucket threshold (10 through 100) is sent only when the action asks for bucket
        // calculation. The reported value is what session.bucket returns for that threshold.
        putMetric(GASchema.GACustomMetricIds.VIDEO_BUCKET10, if (action.calculateBucket) session.bucket(10) else 0)
        putMetric(GASchema.GACustomMetricIds.VIDEO_BUCKET25, if (action.calculateBucket) session.bucket(25) else 0)
        putMetric(GASchema.GACustomMetricIds.VIDEO_BUCKET50, if (action.calculateBucket) session.bucket(50) else 0)
        putMetric(GASchema.GACustomMetricIds.VIDEO_BUCKET75, if (action.calculateBucket) session.bucket(75) else 0)
        putMetric(GASchema.GACustomMetricIds.VIDEO_BUCKET90, if (action.calculateBucket) session.bucket(90) else 0)
        putMetric(GASchema.GACustomMetricIds.VIDEO_BUCKET100, if (action.calculateBucket) session.bucket(100) else 0)
        // A seek counts only when the action tracks seeks and the session is seeking right now.
        putMetric(GASchema.GACustomMetricIds.VIDEO_SEEK, if (action.trackSeek && session.isSeeking) 1 else 0)
        putMetric(
            GASchema.GACustomMetricIds.VIDEO_SKIP_RECAP_DISPLAYED,
            if (action.trackSkipActions) session.skipRecapDisplayed else 0
        )
        putMetric(
            GASchema.GACustomMetricIds.VIDEO_SKIP_RECAP_CLICKED,
            if (action.trackSkipActions) session.skipRecapClicked else 0
        )
        putMetric(
            GASchema.GACustomMetricIds.VIDEO_SKIP_INTRO_DISPLAYED,
            if (action.trackSkipActions) session.skipIntroDisplayed else 0
        )
        putMetric(
            GASchema.GACustomMetricIds.VIDEO_SKIP_INTRO_CLICKED,
            if (action.trackSkipActions) session.skipIntroClicked else 0
        )
    }
    // The load flag is 1 only when loading is tracked and loadTime is positive. For example,
    // loadTime 0 or -5 gives 0.
    putMetric(GASchema.GACustomMetricIds.VIDEO_LOAD, if (!action.trackLoading || session.loadTime <= 0) 0 else 1)
    // loadTime is passed through as is when loading is tracked. A value of zero or less is then
    // dropped by putMetric.
    putMetric(GASchema.GACustomMetricIds.VIDEO_LOADTIME, if (action.trackLoading) session.loadTime else 0)
    // These three counters have no action flag or live check, so they are sent whenever they are
    // positive.
    putMetric(GASchema.GACustomMetricIds.START_OVER_CLICKED, session.startOverClicked)
    putMetric(GASchema.GACustomMetricIds.QUICK_SEEK_TAPPED, session.quickSeekTapped)
    putMetric(GASchema.GACustomMetricIds.RECAP_AUTO_SKIP, session.recapAutoSkip)
    return this
}

// Extra entries are sent as parameters, so their keys get the "&" prefix.
internal fun RequestParams.addEntries(
    toAdd: Map<String, String>?
): RequestParams {
    toAdd?.forEach { entry ->
        put("&${entry.key}", entry.value)
    }

    return this
}

/**
 * Lowercases the kind, then maps it through kindFormats. For example, "Excerpt" becomes "excerpt"
 * and then "short", while "Trailer" becomes "trailer" and is kept.
 */
private fun VideoInfo.formatVideoKind(): String {
    return kindFormats[kind.lowercase(Locale.getDefault())] ?: kind.lowercase(Locale.getDefault())
}

/**
 * A value that is empty or all whitespace is never stored, so "" works as "omit this dimension".
 */
private fun RequestParams.putDimension(key: GASchema.GACustomDimensionIds, value: String) {
    if (value.isNotBlank()) put(key.id, value)
}

/**
 * Only positive counts are stored, so 0 and negative values both leave the metric out of the
 * request.
 */
private fun RequestParams.putMetric(key: GASchema.GACustomMetricIds, value: Int) {
    if (value > 0) put(key.id, value)
}

/**
 * Parameter keys get the same "&" prefix that addEntries uses, and blank values are skipped.
 */
private fun RequestParams.putParam(key: GASchema.GACustomParamIds, value: String) {
    if (value.isNotBlank()) put("&" + key.id, value)
}
