// Stand-in for the ad SDK (an ad service that is not rebuilt here): a reward video shown in the content of
// the activity that it is given, so that what the app adds to that activity's decor view is drawn over it. It
// grants its reward once it has played for PLAY_MILLIS; "Close" closes it. A click on a download ad
// (StandIn.downloadApk) reports the download's start and finish of that file to the download listener.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

import java.io.File;

public class ATRewardVideoAd {
    public static final long PLAY_MILLIS = 15000;
    private ATRewardVideoListener listener;
    private ATAppDownloadListener downloadListener;
    private boolean ready;

    /**
     * placementId is ignored here; the ad SDK loads the video set up for that placement.
     */
    public ATRewardVideoAd(Context context, String placementId) {
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setAdDownloadListener(ATAppDownloadListener listener) {
        this.downloadListener = listener;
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
        StandIn.showInContent(activity, () -> {
            listener.onRewardedVideoAdPlayClicked(info);
            if (StandIn.downloadApk != null && downloadListener != null) {
                long bytes = new File(StandIn.downloadApk).length();
                // Start and finish are reported at once, with no appName and no updates in
                // between; the ad SDK reports progress while the file downloads.
                downloadListener.onDownloadStart(info, bytes, 0, StandIn.downloadApk, null);
                downloadListener.onDownloadFinish(info, bytes, StandIn.downloadApk, null);
            }
        }, () -> {
            StandIn.MAIN.removeCallbacks(played);
            listener.onRewardedVideoAdClosed(info);
        });
        listener.onRewardedVideoAdPlayStart(info);
        StandIn.MAIN.postDelayed(played, PLAY_MILLIS);
    }
}
