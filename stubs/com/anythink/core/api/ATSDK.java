// Stand-in for the ad SDK (an ad service that is not rebuilt here): records the key it is started with.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    static String appKey;

    public static void init(Context context, String appKey, String appSecret) {
        ATSDK.appKey = appKey;
    }

    public static void setAdLogoVisible(boolean visible) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }
}
