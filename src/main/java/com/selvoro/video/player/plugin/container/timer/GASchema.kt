/*
 * Groups the fixed identifiers used when building tracking parameters: a schema version string,
 * two sets of short string keys, and two sets of integer indices for custom dimensions and custom
 * metrics. It holds no state. Each enum only pairs a readable name with its id, so callers must
 * choose the set that matches the kind of value they add.
 */
package com.selvoro.video.player.plugin.container.timer

class GASchema {

    companion object {
        /**
         * Declared const in the companion object, so it is a compile-time string that can be read
         * as GASchema.schemaVersion without an instance.
         */
        const val schemaVersion = "12.0"
    }

    enum class GACustomParamIds(val id: String) {
        // possible entries:
        CLIENT_ID("cid"),
        EVENT_CATEGORY("ec"),
        EVENT_ACTION("ea"),
        EVENT_LABEL("el"),
        NON_INTERACTION("ni"),
        APP_NAME("an"),
        APP_ID("aid"),
        APP_VERSION("av"),
        CACHE_BUSTER("z")
    }

    enum class GATrackerParamIds(val id: String) {
        // possible entries:
        TRACK_ID("tid"),
        API_VERSION("v"),
        USER_AGENT("ua"),
        USER_LANGUAGE("ul"),
        SCREEN_RESOLUTION("sr"),
    }

// ########### GA CUSTOM DIMENSIONS ###########################################
    enum class GACustomDimensionIds(val id: Int) {
        /**
         * Ids are not contiguous (2 to 35, 125, 126 and 129 are unused), so look entries up by id,
         * never by ordinal; AMBIENT has ordinal 0 but id 1.
         */
        AMBIENT(1),

        PLATFORM(36),
        PLATFORM_MANUFACTURER(37),

        ARCHIVED(100),
        SUBSCRIBER_ONLY(101),
        VIDEO_ID(102),
        CHANNEL(103),
        PROGRAM(104),
        EPISODE_NAME(105),
        DOMAIN(106),
        KIND(107),
        CATEGORY(108),
        LENGTH_RANGE(109),
        GSAT_OP(110),
        PRODUTC_ISP(111),
        CHANNEL_ID(112),
        PROGRAM_ID(113),
        KEEP_WATCHING(114),
        AD_LOAD_ERROR(115),
        EXHIBITED_AT(116),
        CREATED_AT(117),
        LENGTH(118),
        AUTO_PLAY(119),
        QUALITY(120),

        PLAYER_VERSION(121),
        SCHEMA_VERSION(122),

        AFFILIATE_CODE(123),
        SERVICE_ID(124),

        CONNECTIVITY(127),
        DVR(128),
        SUBTITLE(130),
        AUDIO(131),
        EPG_PROGRAM_ID(132),
        EPG_PROGRAM(133),
        EPG_CHANNEL_ID(134),
        EPG_CHANNEL(135),

        VIDEO_SESSION_ID(136)
    }

// ########### GA CUSTOM METRICS ##############################################
    enum class GACustomMetricIds(val id: Int) {
        /**
         * Metric ids reuse the range from 100 up that dimensions use, so 100 is VIDEO_START here
         * but ARCHIVED above; only the enum type tells them apart.
         */
        VIDEO_START(100),
        VIDEO_PLAYTIME(101),
        VIDEO_COMPLETE(102),
        VIDEO_BUCKET10(103),
        VIDEO_BUCKET25(104),
        VIDEO_BUCKET50(105),
        VIDEO_BUCKET75(106),
        VIDEO_BUCKET90(107),
        VIDEO_BUCKET100(108),
        VIDEO_SEEK(109),
        VIDEO_LOAD(110),
        VIDEO_LOADTIME(111),
        VIDEO_SKIP_RECAP_DISPLAYED(112),
        VIDEO_SKIP_RECAP_CLICKED(113),
        VIDEO_SKIP_INTRO_DISPLAYED(114),
        VIDEO_SKIP_INTRO_CLICKED(115),
        QUICK_SEEK_TAPPED(116),
        START_OVER_CLICKED(117),
        RECAP_AUTO_SKIP(118)
    }

}
