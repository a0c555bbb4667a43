// Stand-in for the ad SDK (an ad service that is not rebuilt here): a splash shown in a container. It
// closes by itself after COUNTDOWN_MILLIS, or by its "Close" button.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

import java.util.Map;

public class ATSplashAd {
    public static final long COUNTDOWN_MILLIS = 5000;
    private final ATSplashAdListener listener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, Object defaultAdSource) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void loadAd() {
        StandIn.load(() -> {
            ready = true;
            // isTimeout is always false and onAdLoadTimeout never fires here; the ad SDK sets it
            // when the load outlasts its timeout.
            listener.onAdLoaded(false);
        }, listener::onNoAdError);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, ViewGroup container) {
        ready = false;
        ATAdInfo info = StandIn.adInfo();
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                StandIn.MAIN.removeCallbacks(this);
                container.removeAllViews();
                listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        };
        container.addView(StandIn.placeholder(activity, () -> listener.onAdClick(info), dismiss));
        listener.onAdShow(info);
        StandIn.MAIN.postDelayed(dismiss, COUNTDOWN_MILLIS);
    }
}
