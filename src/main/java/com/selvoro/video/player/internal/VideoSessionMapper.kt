/*
 * Turns string codes and video session responses into the player's own models. Both toVideoSession
 * and toVideoMetadata go through buildVideoSession, which treats the first resource as the main
 * one and feeds its fields and DRM flag into VideoInfo. The remaining resources are listed
 * separately, and the helpers below filter cue points and reshape the language lists.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.VideoSessionResponse2.Metadata
import com.selvoro.video.player.internal.VideoSessionResponse2.Resource2
import com.selvoro.video.player.plugin.container.Cuepoint

/**
 * Only these four exact codes are accepted; any other string, including a different letter case,
 * throws IllegalArgumentException.
 */
internal fun String.toPlayerType(): PlayerPlatform = when (this) {
    "androidtv_hdr" -> PlayerPlatform.ANDROID_TV_HDR
    "androidtv_sdr" -> PlayerPlatform.ANDROID_TV_SDR
    "android_native" -> PlayerPlatform.ANDROID_NATIVE
    "androidtv" -> PlayerPlatform.ANDROID_TV
    else -> throw IllegalArgumentException("PlayerType is invalid")
}

/**
 * Unlike toPlayerType, this never fails: anything other than high, mid or low, such as "ultra" or
 * an empty string, maps to MAX.
 */
internal fun String.toQuality(): QualityLevel = when (this) {
    "high" -> QualityLevel.HIGH
    "mid" -> QualityLevel.MID
    "low" -> QualityLevel.LOW
    else -> QualityLevel.MAX
}

/**
 * Metadata-only path: with no resources, every resource-derived field is null and isDrm is
 * false.
 */
internal fun Metadata.toVideoMetadata(): VideoInfo = buildVideoSession(this, emptyList())

internal fun VideoSessionResponse2.toVideoSession(): VideoInfo {
    return buildVideoSession(
        metadata = this.metadata,
        resources = this.resources,
    )
}

private fun buildVideoSession(
    metadata: Metadata,
    resources: List<Resource2>,
): VideoInfo {
    // Null for an empty list, which leaves every main-resource field null and isDrm false.
    val mainResource = resources.firstOrNull()
    val altResources: MutableList<Resource2> = mutableListOf()

    for (resource in resources) {
        // Compares by identity, so only the first element is skipped; for resources A, B and C, A
        // is the main resource and B and C become the alternates.
        if (resource !== mainResource) {
            altResources.add(resource)
        }
    }

    // A missing duration becomes 0. drm is "widevine" only when a main resource exists with DRM
    // enabled, and null otherwise, which keeps it in step with isDrm.
    return VideoInfo(
        videoId = metadata.id.toInt(),
        title = metadata.title,
        kind = metadata.kind,
        program = metadata.program,
        channel = metadata.channel,
        category = metadata.category,
        createdAt = metadata.createdAt,
        exhibitedAt = metadata.exhibitedAt,
        cuepoints = metadata.cuePoints.toCuepoints(),
        languages = metadata.languages.toHeaderMap(),
        programId = metadata.programId.toInt(),
        channelId = metadata.channelId.toInt(),
        duration = (metadata.duration ?: 0L).toInt(),
        serviceId = metadata.serviceId?.toInt(),
        providerId = metadata.providerId,
        contentType = metadata.type.value,
        geofencingRestriction = metadata.isGeofencing,
        adultRestriction = metadata.isAdult,
        isSubscriberOnly = metadata.isSubscriberOnly,
        isArchived = metadata.isArchived,
        transmissionId = mainResource?.transmissionId?.toInt(),
        affiliateCode = mainResource?.affiliateCode,
        signal = mainResource?.signal,
        drm = if (mainResource != null && mainResource.hasDrmProtectionEnabled) "widevine" else null,
        drmLicenseUrl = mainResource?.contentProtectionServer,
        thumbsPreviewBaseUrl = mainResource?.thumbsPreviewBaseUrl,
        isDrm = mainResource?.hasDrmProtectionEnabled ?: false,
        resource = mainResource?.toResource(),
        adAccountId = metadata.adAccountId,
        adCmsId = metadata.adCmsId,
        adUnit = metadata.adUnit,
        adCustomData = metadata.adCustomData,
        resources = altResources.map { it.toResource() },
        contentRatingCriteria = metadata.contentRatingCriteria,
        contentRating = metadata.contentRating,
        selfRated = metadata.selfRated,
        urlForConsumption = metadata.urlForConsumption,
    )
}

/**
 * For cue points (ad, 30), (blank type, 10) and (ad, no time), only the first survives. Because of
 * this filter, toCuepoint's null fallbacks are never reached from this path.
 */
private fun List<Metadata.CuePoint>.toCuepoints(): List<Cuepoint> =
    this.filter { isValidCuepoint(it) }.map { it.toCuepoint() }

private fun isValidCuepoint(cuepoint: Metadata.CuePoint): Boolean =
    cuepoint.type.isNullOrBlank().not() && cuepoint.time != null

private fun Metadata.CuePoint.toCuepoint(): Cuepoint = Cuepoint(
    this.type ?: "",
    this.title,
    time = this.time?.toInt() ?: 0,
)

/**
 * associate keeps the last entry for a repeated language, so a duplicate overwrites the earlier
 * representations.
 */
private fun List<Metadata.Language>.toHeaderMap(): Map<String, List<String>> =
    this.associate {
        it.language to it.representations.map { representation -> representation.value }
    }

/**
 * Renames assetKey to daiAssetKey and hasDai to isDai and copies the other fields by name.
 */
private fun Resource2.toResource(): Resource =
    Resource(
        url = this.url,
        cdn = this.cdn,
        pop = this.pop,
        expirationTime = this.expirationTime,
        daiAssetKey = this.assetKey,
        token = this.token,
        isDai = this.hasDai,
    )
