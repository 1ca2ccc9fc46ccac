package com.selvoro.video.player.internal

import android.net.Uri
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.plugin.container.VideoInfo
import io.meltaria.player.base.Options

/**
 * The ad tag of a video's ad server request: the ad unit, account and CMS come from the options
 * the app gives, or else from the video. No tag for live videos (their ads come in the stream),
 * with ads disabled, or without an ad unit.
 */
internal class AdTagUrlBuilder {

    fun buildAdTagUrl(videoInfo: VideoInfo, options: Options): String? {
        if (videoInfo.isLive || options.isDisableAds()) return null
        val unit = options[PlayerOption.AD_UNIT.value] as? String ?: videoInfo.adUnit ?: return null
        val account = options[PlayerOption.AD_ACCOUNT.value] as? String ?: videoInfo.adAccountId
        val builder = Uri.parse(AD_SERVER).buildUpon()
            .appendQueryParameter("iu", listOfNotNull(account, unit).joinToString("/", prefix = "/"))
            .appendQueryParameter("vid", videoInfo.videoId.toString())
        (options[PlayerOption.AD_CMS.value] as? String ?: videoInfo.adCmsId)?.let { builder.appendQueryParameter("cmsid", it) }
        (options[PlayerOption.AD_CUSTOM_DATA.value] as? String ?: videoInfo.adCustomData)?.let {
            builder.appendQueryParameter("cust_params", it)
        }
        return builder.build().toString()
    }

    private companion object {
        const val AD_SERVER = "https://ads.video.example/gampad/ads"
    }
}
