// Stand-in for the ad SDK (an ad service that is not rebuilt here): a banner that shows itself once loaded.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.StandIn;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    /**
     * The placement is ignored here, so every banner is the same box; the ad SDK loads the ad set
     * up for that placement.
     */
    public void setPlacementId(String placementId) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.load(() -> {
            ATAdInfo info = StandIn.adInfo();
            addView(StandIn.placeholder(getContext(), () -> listener.onBannerClicked(info), () -> {
                removeAllViews();
                listener.onBannerClose(info);
            }));
            listener.onBannerLoaded();
        }, listener::onBannerFailed);
    }
}
