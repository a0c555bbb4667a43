/*
 * Extends AdListener with separate notices for a loaded AnyThink native ad and a loaded banner
 * view.
 */
package com.example.caption.ad.callback;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNative;

public interface NativeBannerListener extends AdListener {

    void onNativeLoaded(ATNative atNative);

    void onBannerLoaded(ATBannerView bannerView);
}
