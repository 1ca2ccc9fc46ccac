/*
 * Sits between the API client and the domain: it fetches the model, rejects empty or error replies
 * with AVCException, stores the ads flag in Prefs, then maps the model to an AVCEntity.
 */
package br.com.alsavel.avcapiclient.data;

import br.com.alsavel.avcapiclient.domain.AVCException;
import br.com.alsavel.avcapiclient.domain.AVCRepositoryContract;
import br.com.alsavel.avcapiclient.domain.level.AVCEntity;

public class AVCRepository implements AVCRepositoryContract {
    private AVCApiClient mApi;

    public AVCRepository(AVCApiClient api) {
        this.mApi = api;
    }

    @Override
    public AVCEntity checkAVC(Integer platformNumber, Integer applicationNumber, Integer versionNumber,
                              String playerVersion) throws Exception {
        AVCModel avcModel = mApi.getAvc(platformNumber, applicationNumber, versionNumber, playerVersion);
        // A null body, for example from a non-2xx reply, becomes an AVCException, which
        // AVCInteractor reports as up to date.
        if (avcModel == null) {
            throw new AVCException("Empty response from server");
        }
        if (avcModel.errorMessage != null) {
            throw new AVCException(avcModel.errorMessage);
        }
        // This must come before the mapping, because the mapper reads the ads flag back from
        // Prefs.
        Prefs.setAdsEnabled(avcModel.isAdsEnabled);
        return AVCDataMapper.avcModelToAVCEntity(avcModel);
    }
}
