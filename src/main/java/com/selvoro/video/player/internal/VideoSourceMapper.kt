package com.selvoro.video.player.internal

class VideoSourceMapper : ResourceMapper {
    override fun buildVideoSources(videoSessionResponse: VideoSessionResponse): List<Resource2> {
        // Builds one Resource2 per source, in response order; empty sources give an empty list.
        // The thumbnail, affiliate and DRM fields come from the shared response and repeat on
        // every entry.
        return videoSessionResponse.sources.map { source ->
            Resource2(
                urlTemplate = source.urlTemplate,
                token = source.token,
                cdn = source.cdn,
                pop = source.pop,
                dai = source.dai,
                assetKey = source.assetKey,
                expirationTime = source.expirationTime,
                thumbsPreviewBaseUrl = videoSessionResponse.thumbsPreviewBaseUrl,
                affiliateCode = videoSessionResponse.resource.affiliateCode,
                contentProtectionServer = videoSessionResponse.resource.contentProtectionServer,
                hasDrmProtectionEnabled = videoSessionResponse.resource.hasDrmProtectionEnabled,
                drmSignal = videoSessionResponse.resource.drmSignal,
                drmToken = videoSessionResponse.resource.drm.token,
                drmUrl = videoSessionResponse.resource.drm.url
            )
        }
    }
}
