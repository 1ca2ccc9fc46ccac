/*
 * Runs a version check through the repository and delivers the outcome on the main thread via
 * AVCCallback. execute stores the inputs and callback in fields, then hands this interactor to the
 * executor, whose run reads those fields. Results are posted back through the main-thread poster.
 * Builder wires up Prefs, the shared thread executor, the UI thread and the API-backed repository.
 */
package br.com.alsavel.avcapiclient.domain;

import android.content.Context;

import br.com.alsavel.avcapiclient.data.AVCApiClient;
import br.com.alsavel.avcapiclient.data.AVCRepository;
import br.com.alsavel.avcapiclient.data.Prefs;
import br.com.alsavel.avcapiclient.domain.level.AVCEntity;
import br.com.alsavel.avcapiclient.domain.level.AVCLevel;
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.Interactor;
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.InteractorExecutor;
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.MainThread;
import br.tv.horizonte.android.premierefc.leanback.recommendations.domain.base.ThreadExecutor;
import br.tv.horizonte.android.premierefc.leanback.recommendations.presentation.widgets.UIThread;

public class AVCInteractor extends Interactor {

    /**
     * run reads this field and the input fields below, so execute must assign them before passing
     * this interactor to the executor; each execute call overwrites them.
     */
    private AVCCallback avcCallback;
    private AVCRepositoryContract mRepository;

    // input
    private Integer mPlatformNumber;
    private Integer mApplicationNumber;
    private Integer versionNumber;
    private String playerVersion;

    AVCInteractor(InteractorExecutor interactorExecutor, MainThread mainThread, AVCRepositoryContract repository) {
        super(interactorExecutor, mainThread);
        mRepository = repository;
    }

    @Override
    public void run() {
        try {
            // run is invoked through the executor handed this interactor in execute, so the
            // blocking network call happens wherever that executor runs it.
            AVCEntity avcEntity = mRepository.checkAVC(mPlatformNumber, mApplicationNumber, versionNumber, playerVersion);
            postAVCEntity(avcEntity);
        } catch (AVCException e){
            // An AVCException (an empty reply or a server error message) still reaches onSuccess,
            // as UP_TO_DATE with no redirect, no message and ads enabled.
            postAVCEntity(new AVCEntity(null, AVCLevel.UP_TO_DATE, null, true));
        } catch (Exception e) {
            // Any other exception goes to onFailure with its message, which may be null.
            postErrorMessage(e.getMessage());
        }
    }

    public void execute(Integer platformNumber, Integer applicationNumber, Integer versionNumber,
                        String playerVersion, AVCCallback avcCallback) {

        mPlatformNumber = platformNumber;
        mApplicationNumber = applicationNumber;
        this.versionNumber = versionNumber;
        this.playerVersion = playerVersion;
        this.avcCallback = avcCallback;

        getExecutor().run(this);
    }

    /**
     * Returns the flag stored by the most recent successful check, read straight from Prefs.
     */
    public boolean isAdsEnabled() {
        return Prefs.isAdsEnabled();
    }

    /**
     * The callback runs inside a Runnable posted to the main thread, not on the worker thread.
     */
    private void postAVCEntity(final AVCEntity avcEntity) {
        getMainThread().post(new Runnable() {
            @Override
            public void run() {
                avcCallback.onSuccess(avcEntity);
            }
        });
    }

    private void postErrorMessage(final String errorMessage) {
        getMainThread().post(new Runnable() {
            @Override
            public void run() {
                avcCallback.onFailure(errorMessage);
            }
        });
    }

    public static class Builder {
        public AVCInteractor create(Context context) {
            // Prefs is initialised here, before any check can run, because the repository and the
            // mapper both read and write it.
            Prefs.init(context);
            return new AVCInteractor(ThreadExecutor.INSTANCE, UIThread.INSTANCE, new AVCRepository(new AVCApiClient(context)));
        }
    }
}
