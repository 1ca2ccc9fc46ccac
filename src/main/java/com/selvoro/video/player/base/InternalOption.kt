/*
 * Names the option keys for video metadata, ad-insertion objects, the current activity class and
 * fallback resources, each exposed as a plain string through value.
 */
package com.selvoro.video.player.base

internal enum class InternalOption(val value: String) {
    MEDIA_TYPE("mediaType"),
    VIDEO_TITLE("videoTitle"),
    VIDEO_PROGRAM("videoProgram"),
    /**
     * Several keys drop the VIDEO_ prefix and differ from the constant name, for example
     * contentRating and duration, so lookups must use value.
     */
    VIDEO_CONTENT_RATING("contentRating"),
    VIDEO_SELF_RATED("selfRated"),
    VIDEO_CONTENT_RATING_CRITERIA("contentRatingCriteria"),
    VIDEO_ID("videoId"),
    VIDEO_DURATION("duration"),
    VIDEO_CATEGORY("category"),
    VIDEO_IS_SUBSCRIBER_ONLY("subscriberOnly"),
    VIDEO_CHANNEL("channel"),
    VIDEO_CREATED_AT_DATE("createdAt"),
    VIDEO_EXHIBITED_AT_DATE("exhibitedAt"),
    VIDEO_KIND("kind"),
    VIDEO_IS_ARCHIVED("archived"),
    VIDEO_CHANNEL_ID("channelId"),
    VIDEO_PROGRAM_ID("programId"),
    VIDEO_SERVICE_ID("serviceId"),
    VIDEO_LANGUAGES("languages"),
    DAI_ANDY_VIDEO_STREAM_PLAYER("daiAndyVideoStreamPlayer"),
    DAI_AD_DISPLAY_CONTAINER("daiAdDisplayContainer"),
    DAI_ADS_LOADER("daiAdsLoader"),
    CURRENT_ACTIVITY_CLASS("currentActivityClass"),
    FALLBACK_RESOURCES("fallbackResources"),
    AD_TAG_URL("adTagUrl"),
    /**
     * The key is plural, resourcesRenewed, while the constant name is singular.
     */
    RESOURCE_RENEWED("resourcesRenewed")
}
