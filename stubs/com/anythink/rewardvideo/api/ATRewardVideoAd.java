// Stand-in for the ad SDK (an ad service that is not rebuilt here): a reward video shown in a dialog. It
// grants its reward once it has played for PLAY_MILLIS; "Close" closes it.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

public class ATRewardVideoAd {
    public static final long PLAY_MILLIS = 15000;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** Kept for apps that a download ad brings; this stand-in downloads none. */
    public void setAdDownloadListener(ATAppDownloadListener listener) {
    }

    public void load() {
        StandIn.load(() -> {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        }, listener::onRewardedVideoAdFailed);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        ATAdInfo info = StandIn.adInfo();
        Runnable played = () -> {
            listener.onReward(info);
            listener.onRewardedVideoAdPlayEnd(info);
        };
        StandIn.showInDialog(activity, () -> listener.onRewardedVideoAdPlayClicked(info), () -> {
            StandIn.MAIN.removeCallbacks(played);
            listener.onRewardedVideoAdClosed(info);
        });
        listener.onRewardedVideoAdPlayStart(info);
        StandIn.MAIN.postDelayed(played, PLAY_MILLIS);
    }
}
