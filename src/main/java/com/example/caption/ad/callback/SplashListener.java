/*
 * Extends AdListener with notices for a loaded AnyThink splash ad and for its dismissal.
 */
package com.example.caption.ad.callback;

import com.anythink.splashad.api.ATSplashAd;

public interface SplashListener extends AdListener{

    void onSplashLoaded(ATSplashAd splashAd);
    void onSplashDismissed();
}
