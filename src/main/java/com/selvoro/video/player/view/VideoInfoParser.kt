/*
 * Builds a VideoInfo from player options after checking that each required option is present with
 * the expected type. If the check fails, getValidVideoInfo throws VideoInfoException instead of
 * failing partway through a cast. serviceId is the only field read with a safe cast, so it may be
 * null and is not part of the check.
 */
package com.selvoro.video.player.view

import com.selvoro.video.player.base.InternalOption
import com.selvoro.video.player.plugin.container.VideoInfo
import io.meltaria.player.base.Options

fun Options.getValidVideoInfo(): VideoInfo =
    if (!hasRequiredOptions(this)) throw VideoInfoException()
    else {
        // The check has already confirmed that the ID string parses, so parseInt here cannot fail.
        VideoInfo(
            Integer.parseInt((options[InternalOption.VIDEO_ID.value] as String)),
        ).apply {
            title = options[InternalOption.VIDEO_TITLE.value] as String
            program = options[InternalOption.VIDEO_PROGRAM.value] as String
            duration = options[InternalOption.VIDEO_DURATION.value] as Int
            kind = options[InternalOption.VIDEO_KIND.value] as String
            channel = options[InternalOption.VIDEO_CHANNEL.value] as String
            category = options[InternalOption.VIDEO_CATEGORY.value] as String
            createdAt = options[InternalOption.VIDEO_CREATED_AT_DATE.value] as String
            exhibitedAt = options[InternalOption.VIDEO_EXHIBITED_AT_DATE.value] as String
            isSubscriberOnly = options[InternalOption.VIDEO_IS_SUBSCRIBER_ONLY.value] as Boolean
            isArchived = options[InternalOption.VIDEO_IS_ARCHIVED.value] as Boolean
            channelId = options[InternalOption.VIDEO_CHANNEL_ID.value] as Int
            programId = options[InternalOption.VIDEO_PROGRAM_ID.value] as Int
            // If serviceId is missing or not an Int, it becomes null rather than throwing.
            serviceId = options[InternalOption.VIDEO_SERVICE_ID.value] as? Int
        }
    }

private fun hasRequiredOptions(options: Options): Boolean {
    return try {
        // The ID is stored as a string, and toInt is called only so that a non-numeric ID throws;
        // for example, "12a" raises NumberFormatException, the catch returns false, and the caller
        // throws VideoInfoException.
        val videoId = options[InternalOption.VIDEO_ID.value] as? String?
        videoId?.toInt()

        // Types must match exactly: a duration stored as a Long makes as? Int? give null, so the
        // check fails.
        videoId != null &&
            options[InternalOption.VIDEO_TITLE.value] as? String? != null &&
            options[InternalOption.VIDEO_PROGRAM.value] as? String? != null &&
            options[InternalOption.VIDEO_DURATION.value] as? Int? != null &&
            options[InternalOption.VIDEO_CATEGORY.value] as? String? != null &&
            options[InternalOption.VIDEO_CHANNEL.value] as? String? != null &&
            options[InternalOption.VIDEO_CREATED_AT_DATE.value] as? String? != null &&
            options[InternalOption.VIDEO_EXHIBITED_AT_DATE.value] as? String? != null &&
            options[InternalOption.VIDEO_KIND.value] as? String? != null &&
            options[InternalOption.VIDEO_IS_SUBSCRIBER_ONLY.value] as? Boolean? != null &&
            options[InternalOption.VIDEO_IS_ARCHIVED.value] as? Boolean? != null &&
            options[InternalOption.VIDEO_CHANNEL_ID.value] as? Int? != null &&
            options[InternalOption.VIDEO_PROGRAM_ID.value] as? Int? != null
    } catch (e: Exception) {
        // Any exception during the checks counts as missing information, not as a crash.
        false
    }
}
