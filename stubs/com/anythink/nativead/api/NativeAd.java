// Stand-in for the ad SDK (an ad service that is not rebuilt here): a loaded native ad.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

public class NativeAd {
    private final ATAdInfo info = StandIn.adInfo();
    private ATNativeDislikeListener dislikeListener;

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    /** Renders the ad into view; its "Close" reaches the dislike listener. */
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        // selfRenderView is ignored here; the ad SDK renders that app-built view into the
        // container.
        view.addView(StandIn.placeholder(view.getContext(), () -> { }, () -> {
            if (dislikeListener != null) {
                dislikeListener.onAdCloseButtonClick(view, info);
            }
        }));
    }
}
