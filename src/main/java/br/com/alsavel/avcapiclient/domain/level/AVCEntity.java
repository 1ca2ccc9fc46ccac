/*
 * Serializable result of a version check, carrying the redirect, update level, message and ads
 * flag that AVCInteractor passes to its callback.
 */
package br.com.alsavel.avcapiclient.domain.level;

import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectEntity;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class AVCEntity implements Serializable {
    public AVCRedirectEntity redirectEntity;
    public AVCLevel avcLevel;
    public String message;
    public boolean isAdsEnabled;

    public AVCEntity(AVCRedirectEntity redirectEntity, AVCLevel avcLevel, String message, boolean isAdsEnabled) {
        this.redirectEntity = redirectEntity;
        this.avcLevel = avcLevel;
        this.message = message;
        this.isAdsEnabled = isAdsEnabled;
    }

    /**
     * Leaves every field null or false; AVCDataMapper fills the fields one by one.
     */
    public AVCEntity() {
    }

    @Override
    public String toString() {
        // A null redirect prints as empty text rather than "null"; the other fields print as is,
        // including null.
        return "AVCEntity{" +
                "redirectEntity=" + (redirectEntity != null ? redirectEntity.toString() : "") +
                ", avcLevel=" + avcLevel +
                ", message='" + message + '\'' +
                ", isAdsEnabled ='" + isAdsEnabled + '\'' +
                '}';
    }

}
