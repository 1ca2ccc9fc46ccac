// Stand-in for NPAW Youbora's IMA ads adapter (com.npaw.ima.ImaAdapter), which Maven Central does
// not serve: turns the IMA SDK's ad events and errors into Youbora ad events.
package com.npaw.ima;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.npaw.youbora.lib6.adapter.AdAdapter;

import java.util.Map;

public class ImaAdapter extends AdAdapter implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    private String adTag;

    /** Without an AdsManager, the player hands the events in through onAdEvent and onAdError. */
    public ImaAdapter() {
        super(null);
    }

    public ImaAdapter(AdsManager adsManager) {
        super(adsManager);
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    @Override
    public void registerListeners() {
        if (getPlayer() instanceof AdsManager) {
            ((AdsManager) getPlayer()).addAdEventListener(this);
            ((AdsManager) getPlayer()).addAdErrorListener(this);
        }
    }

    @Override
    public void unregisterListeners() {
        if (getPlayer() instanceof AdsManager) {
            ((AdsManager) getPlayer()).removeAdEventListener(this);
            ((AdsManager) getPlayer()).removeAdErrorListener(this);
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        if (adEvent == null) return;
        switch (adEvent.getType()) {
            case CONTENT_PAUSE_REQUESTED:
                fireAdBreakStart();
                break;
            case STARTED:
                fireStart();
                break;
            case PAUSED:
                firePause();
                break;
            case RESUMED:
                fireResume();
                break;
            case COMPLETED:
            case SKIPPED:
                fireStop();
                break;
            case CONTENT_RESUME_REQUESTED:
                fireAdBreakStop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if (adErrorEvent == null) return;
        AdError error = adErrorEvent.getError();
        fireError(String.valueOf(error.getErrorCodeNumber()), error.getMessage(), null);
    }

    @Override
    protected void addPlayerInfo(Map<String, String> params) {
        if (adTag != null) params.put("adTag", adTag);
    }
}
