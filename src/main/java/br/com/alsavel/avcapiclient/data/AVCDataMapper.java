/*
 * Converts the server's AVCModel into the domain AVCEntity: redirect data, update level and
 * message are copied over, and the ads flag is read back from Prefs.
 */
package br.com.alsavel.avcapiclient.data;

import br.com.alsavel.avcapiclient.domain.level.AVCEntity;
import br.com.alsavel.avcapiclient.domain.level.AVCLevel;
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectEntity;
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectType;

class AVCDataMapper {

    static AVCEntity avcModelToAVCEntity(AVCModel avcModel) {
        AVCEntity avcEntity = new AVCEntity();

        if (avcModel.redirect != null) {
            AVCRedirectModel redirectModel = avcModel.redirect;
            AVCRedirectEntity redirectEntity = new AVCRedirectEntity();
            // A non-empty url takes precedence over androidPackage. If both are null or empty,
            // type and path stay unset, but productName is still copied and the redirect entity is
            // still attached.
            if (redirectModel.url != null && !redirectModel.url.isEmpty()) {
                redirectEntity.type = AVCRedirectType.SITE;
                redirectEntity.path = redirectModel.url;
            } else if (redirectModel.androidPackage != null && !redirectModel.androidPackage.isEmpty()) {
                redirectEntity.type = AVCRedirectType.APP;
                redirectEntity.path = redirectModel.androidPackage;
            }
            redirectEntity.productName = redirectModel.productName;
            avcEntity.redirectEntity = redirectEntity;
        }

        // isUpdated overrides levelNumber entirely, so a model with isUpdated true and levelNumber
        // 3 still maps to UP_TO_DATE.
        if (avcModel.isUpdated) {
            avcEntity.avcLevel = AVCLevel.UP_TO_DATE;
        } else {
            // Values 0 to 3 map in order to SIMPLE, MEDIUM, CRITICAL and DEATH; any other number,
            // such as 4 or -1, leaves avcLevel null.
            switch (avcModel.levelNumber) {
                case 0:
                    avcEntity.avcLevel = AVCLevel.SIMPLE;
                    break;
                case 1:
                    avcEntity.avcLevel = AVCLevel.MEDIUM;
                    break;
                case 2:
                    avcEntity.avcLevel = AVCLevel.CRITICAL;
                    break;
                case 3:
                    avcEntity.avcLevel = AVCLevel.DEATH;
                    break;
            }
        }

        avcEntity.message = avcModel.message;
        // The ads flag comes from Prefs rather than avcModel; AVCRepository stores the model's
        // flag there just before calling this mapper.
        avcEntity.isAdsEnabled = Prefs.isAdsEnabled();

        return avcEntity;
    }
}
