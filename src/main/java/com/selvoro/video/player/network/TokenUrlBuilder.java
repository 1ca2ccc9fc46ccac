/*
 * Builds a playback URL by appending a query string, filled from a template with a token derived
 * from the video's hash, to the video's playback URL.
 */
package com.selvoro.video.player.network;

import com.selvoro.video.player.network.signing.TokenSigner;
import com.selvoro.video.player.plugin.container.CdnType;
import com.selvoro.video.player.plugin.container.UserProfile;
import com.selvoro.video.player.plugin.container.VideoInfo;

public class TokenUrlBuilder {
    private TokenSigner signer;

    public TokenUrlBuilder() {
        this(new TokenSigner());
    }

    public TokenUrlBuilder(TokenSigner signer) {
        this.signer = signer;
    }

    /**
     * Akamai-encoded videos use the hash unchanged as the token; every other encoding gets a token
     * signed by TokenSigner.
     */
    private String buildToken(VideoInfo videoInfo) throws TokenSigner.SignatureException {
        return (CdnType.AKAMAI == videoInfo.getEncoding()) ?
                videoInfo.getPlaybackInfo().getHash() :
                signer.sign(videoInfo.getPlaybackInfo().getHash());
    }

    public String buildUrl(VideoInfo videoInfo, UserProfile userProfile) throws TokenSigner.SignatureException {
        boolean openClosed = videoInfo.isSubscriberOnly();
        String userId = userProfile != null ? userProfile.getUserId() : null;

        String token = buildToken(videoInfo);
        // An explicit template wins; otherwise live streams get hash, user, access flag and key,
        // named-hash videos get h and k, and all others get the bare hash and k.
        String queryStringTemplate = videoInfo.getQueryStringTemplate() != null ?
                videoInfo.getQueryStringTemplate() :
                videoInfo.isLive() ?
                        "h={{hash}}&u={{user}}&a={{openClosed}}&k={{key}}" :
                        videoInfo.getPlaybackInfo().usesNamedHash() ?
                                "h={{hash}}&k={{key}}" :
                                "{{hash}}&k={{key}}";
        queryStringTemplate = queryStringTemplate.replaceAll("\\{\\{token\\}\\}", token)
                .replaceAll("\\{\\{hash\\}\\}", token)
                .replaceAll("\\{\\{key\\}\\}", "app");

        if(userId != null) {
            queryStringTemplate = queryStringTemplate.replaceAll("\\{\\{user\\}\\}", userId);
        }
        queryStringTemplate = queryStringTemplate.replaceAll("\\{\\{openClosed\\}\\}", openClosed ? "F" : "A");
        // Leftover placeholders are erased: a live video with token T, user 42 and subscriber-only
        // set gives h=T&u=42&a=F&k=app, and without a user h=T&u=&a=F&k=app.
        queryStringTemplate = queryStringTemplate.replaceAll("\\{\\{.*?\\}\\}", "");

        // A template that ends up empty yields the playback URL alone, with no question mark.
        return queryStringTemplate.length() == 0 ?
                videoInfo.getPlaybackInfo().getUrl() :
                String.format("%s?%s", videoInfo.getPlaybackInfo().getUrl(), queryStringTemplate);
    }
}
