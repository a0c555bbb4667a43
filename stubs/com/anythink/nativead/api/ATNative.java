// Stand-in for the ad SDK (an ad service that is not rebuilt here): loads a native ad.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.StandIn;

import java.util.Map;

public class ATNative {
    private final ATNativeNetworkListener listener;
    private NativeAd nativeAd;

    /**
     * placementId is ignored here; the ad SDK requests ads for that placement.
     */
    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        StandIn.load(() -> {
            nativeAd = new NativeAd();
            listener.onNativeAdLoaded();
        }, listener::onNativeAdLoadFail);
    }

    /** The loaded ad, handed out once; null before a load or after it was taken. */
    public NativeAd getNativeAd() {
        NativeAd ad = nativeAd;
        nativeAd = null;
        return ad;
    }
}
