/*
 * Builds signed tokens for media ids: a prefix of the id, a ten-digit expiry, a ten-digit random
 * user value and, for non-premium ids, a service type, followed by an MD5 digest over those
 * values, the rest of the id and a key.
 */
package com.selvoro.video.player.network.signing;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TokenSigner {

    public static class SignatureException extends Exception {
        public SignatureException() {
            super();
        }

        public SignatureException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * Each piece is cut to a fixed width: 22 characters of the id tail, 10 each of expires and
     * salt, then the service type character unless it is a space.
     */
    private String buildSignature(String mediaId, String expires, String salt, String serviceType, String key) throws SignatureException {
        StringBuilder md5Builder = new StringBuilder();
        md5Builder.append(mediaId.substring(0, 22));
        md5Builder.append(expires.substring(0, 10));
        md5Builder.append(salt.substring(0, 10));

        String serviceTypeValue = serviceType.charAt(0) != ' ' ? String.valueOf(serviceType.charAt(0)) : "";
        md5Builder.append(serviceTypeValue).append(key);
        return md5Base64(md5Builder.toString());
    }

    private String md5Base64(String key) throws SignatureException {
        try {
            byte[] bytesOfMessage = key.getBytes();
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytesOfMessage);

            // The 16 digest bytes encode to 22 URL-safe Base64 characters with no padding or line
            // breaks.
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException("Could not sign hash: " + e.getMessage(), e);
        }
    }

    public String sign(final String mediaId) throws SignatureException {
        SecureRandom randomGenerator = new SecureRandom();
        int salt = Math.abs(randomGenerator.nextInt());
        return signWithTimestamp(mediaId, salt);
    }

    public String signWithTimestamp(final String mediaId, final int salt) throws SignatureException {
        // Ids that start with 0 or 1 followed by 4 are premium: their expiry counts from the
        // current time and they carry no service type.
        boolean premiumVideo = mediaId.matches("^[0-1]4.*");
        long timestamp;
        String serviceType;
        if (!premiumVideo) {
            // Non-premium ids carry their own base time in characters 2 through 11, which must all
            // be digits.
            timestamp = Long.parseLong(mediaId.substring(2, 12));
            serviceType = "2";
        } else {
            timestamp = System.currentTimeMillis() / 1000;
            serviceType = " ";
        }
        // Expiry is one hour past the base time, zero-padded to ten digits: a base of 5 gives
        // 0000003605, and a salt of 7 gives 0000000007.
        String expires = String.format("%010d", timestamp + 3600);
        String randomUser = String.format("%010d", Math.abs(salt));

        StringBuilder tokenBuilder = new StringBuilder();
        if (!premiumVideo) {
            tokenBuilder.append(mediaId.substring(0, 22)).append(expires).append(randomUser).append(serviceType);
        } else {
            tokenBuilder.append(mediaId.substring(0, 23)).append(expires).append(randomUser);
        }
        String key = "YOUR_SIGNING_KEY";

        // The signed tail skips the prefix plus, for premium ids, one more character, so the id
        // needs at least offset plus 22 characters.
        int offset = !premiumVideo ? 22 : 24;
        String signature = buildSignature(mediaId.substring(offset), expires, randomUser, serviceType, key);
        tokenBuilder.append(signature);

        return tokenBuilder.toString();
    }
}
