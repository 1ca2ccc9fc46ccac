/*
 * Option keys that callers put into the Options map passed to Player.configure, with each
 * constant's value being the string key. Of these keys, Player.configure reads only TOKEN. The
 * nested enums hold the keys used inside the METADATA map and the accepted quality names.
 */
package com.selvoro.video.player

enum class PlayerOption(val value: String) {
    TOKEN("token"),
    LATITUDE("latitude"),
    LONGITUDE("longitude"),
    PAY_TV_SERVICE_PROVIDER("payTvServiceProvider"),
    DAX_EXTRAS("daxExtras"),
    HORIZON_EXTRAS("horizonExtras"),
    AD_UNIT("adUnit"),
    AD_CUSTOM_DATA("adCustomData"),
    DISABLE_ADS("disableAds"),
    AD_ACCOUNT("adAccount"),
    AD_CMS("adCms"),
    GA_PRODUCT_UA("gaProductUA"),
    GA_CLIENT_ID("gaClientId"),
    GA_EXTRAS("gaExtras"),
    VIDEO_QUALITY("videoQuality"),
    ALLOW_RESTRICTED_CONTENT("allowRestrictedContent"),
    IS_LIVE_CONTENT("isLiveContent"),
    GLOBO_ID("globoId"),
    SKIP_RECAP("skipRecap"),
    AD_PUBLISHER_PROVIDED_ID("adPublisherProvidedId"),
    DAI_CUSTOM_DATA("daiCustomData"),
    DISABLE_BACKGROUND_PLAYBACK("disableBackgroundPlayback"),
    DISABLE_PICTURE_IN_PICTURE_MODE("disablePictureInPictureMode"),
    ENABLE_BACK_BUTTON("enableBackButton"),
    METADATA("metadata");

    /**
     * Keys of the map held under METADATA.
     */
    enum class MetadataOption(val value: String) {
        TITLE("title"),
        SECONDARY_TEXT("secondaryText")
    }

    enum class QualityOption(val value: String) {
        LOW("low"),
        MID("mid"),
        HIGH("high"),
        MAX("max");

        companion object {
            /**
             * Matching is on the lowercase value, not the constant name, so "mid" returns MID,
             * while "MID" or any unknown string returns null.
             */
            fun findByValue(name: String): QualityOption? {
                return values().find { it.value == name }
            }
        }
    }
}
