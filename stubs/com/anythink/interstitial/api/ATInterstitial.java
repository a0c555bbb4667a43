// Stand-in for the ad SDK (an ad service that is not rebuilt here): an interstitial shown in a dialog.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

public class ATInterstitial {
    private ATInterstitialListener listener;
    private boolean ready;

    /**
     * placementId is ignored here; the ad SDK loads the ad set up for that placement.
     */
    public ATInterstitial(Context context, String placementId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.load(() -> {
            ready = true;
            listener.onInterstitialAdLoaded();
        }, listener::onInterstitialAdLoadFail);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        ATAdInfo info = StandIn.adInfo();
        StandIn.showInDialog(activity, () -> listener.onInterstitialAdClicked(info),
                () -> listener.onInterstitialAdClose(info));
        listener.onInterstitialAdShow(info);
    }
}
