/*
 * Flattens a video session response into one Resource2 per source, in source order, combining each
 * source's URL, token, CDN and ad-insertion fields with values shared by the whole response.
 */
package com.selvoro.video.player.internal

import com.selvoro.video.player.internal.VideoSessionResponse2.Resource2

internal class VideoSourceMapper : ResourceMapper {
    override fun map(videoSessionResponse: VideoSessionResponse): List<Resource2> {
        // An empty sources list yields an empty result; with two sources, both entries carry
        // identical thumbnail, affiliate, DRM, signal, transmission and content-protection values
        // and differ only in the per-source fields.
        return videoSessionResponse.sources.map { source ->
            Resource2(
                url = source.urlTemplate,
                token = source.token,
                cdn = source.cdn,
                pop = source.pop,
                hasDai = source.dai,
                assetKey = source.assetKey,
                expirationTime = source.expirationTime,
                thumbsPreviewBaseUrl = videoSessionResponse.thumbsPreviewBaseUrl,
                affiliateCode = videoSessionResponse.resource.affiliateCode,
                contentProtectionServer = videoSessionResponse.resource.contentProtection.server,
                hasDrmProtectionEnabled = videoSessionResponse.resource.drmProtectionEnabled,
                signal = videoSessionResponse.resource.signal,
                transmissionId = videoSessionResponse.resource.transmissionId,
                contentProtectionCertificate = videoSessionResponse.resource.contentProtection.certificate
            )
        }
    }
}
