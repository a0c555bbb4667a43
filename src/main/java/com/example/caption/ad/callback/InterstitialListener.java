/*
 * Extends AdListener with a notice carrying the loaded AnyThink interstitial object.
 */
package com.example.caption.ad.callback;

import com.anythink.interstitial.api.ATInterstitial;

public interface InterstitialListener extends AdListener{

    void onInterstitialLoaded(ATInterstitial interstitial);
}
