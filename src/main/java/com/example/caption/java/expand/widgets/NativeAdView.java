/*
 * Each instance owns one channel and one container. The constructor starts a load through
 * AdTopManager with itself as the listener, and the listener methods put the rendered ad into the
 * layout and forward each event to Dart with the placement id. The layout is what Flutter embeds
 * through getView, so its children are the only visible state, and every close or dispose empties
 * it.
 */
package com.example.caption.java.expand.widgets;

import android.view.View;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
import com.example.caption.ad.AdManager;
import com.example.caption.ad.callback.NativeBannerListener;
import com.example.caption.ad2.AdTopManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Platform view of a native ("1") or banner ("3") ad. The creation params give the placement "id" and
 * the "width" and "height" in dp; events go to Dart on "topon.native.view_<viewId>" or
 * "topon.banner.view_<viewId>", as JSON text like the other ad channels.
 */
public class NativeAdView implements PlatformView, NativeBannerListener {
    private final NativeAdLayout layout;
    private final MethodChannel channel;
    /**
     * Stays null when params has no id, and then appears as the text null in every payload.
     */
    private String adId;

    public NativeAdView(NativeAdLayout layout, BinaryMessenger messenger, int viewId, Map<String, Object> params, String viewType) {
        this.layout = layout;
        // Any viewType other than "3", including null, is treated as a native ad.
        boolean banner = "3".equals(viewType);
        channel = new MethodChannel(messenger, (banner ? "topon.banner.view_" : "topon.native.view_") + viewId);
        float width = 0;
        float height = 0;
        if (null != params) {
            // The cast throws ClassCastException if id is not a String.
            adId = (String) params.get("id");
            // toFloat accepts any Number, so a Dart int such as 320 and a double such as 320.0
            // both work; a missing or non-numeric size stays 0.
            width = toFloat(params.get("width"));
            height = toFloat(params.get("height"));
        }
        if (banner) {
            AdTopManager.getInstance().loadBanner(layout.getContext(), adId, width, height, this);
        } else {
            // A native ad loads against the activity held by AdManager rather than this view's
            // context, and gets width but not height.
            AdTopManager.getInstance().loadNativeAd(AdManager.getInstance().getActivity(), adId, 1, width, this);
        }
    }

    private static float toFloat(Object value) {
        return value instanceof Number ? ((Number) value).floatValue() : 0;
    }

    private void sendEvent(String event) {
        // For placement n1 the payload is the JSON text {"id":"n1"}.
        channel.invokeMethod(event, "{\"id\":\"" + adId + "\"}");
    }

    private void showAd(View adView) {
        // Clearing first keeps exactly one ad child, so a second load replaces the ad instead of
        // stacking it; didSuccess goes out only after the view is attached.
        layout.removeAllViews();
        layout.addView(adView);
        sendEvent("didSuccess");
    }

    @Override
    public void onNativeLoaded(ATNative atNative) {
        NativeAd nativeAd = atNative.getNativeAd();
        if (null == nativeAd) {
            // A load with no ad object reaches Dart as didError with code 0 instead of didSuccess.
            onError(0, "ad not exist!", adId);
            return;
        }
        ATNativeAdView adView = new ATNativeAdView(layout.getContext());
        // A dislike goes through onClose, so it empties the container and reports didClose like a
        // normal close.
        nativeAd.setDislikeCallbackListener((view, info) -> onClose());
        // Renders into a fresh ATNativeAdView with null as the second argument, and that view then
        // replaces the layout's children.
        nativeAd.renderAdContainer(adView, null);
        showAd(adView);
    }

    @Override
    public void onBannerLoaded(ATBannerView bannerView) {
        showAd(bannerView);
    }

    @Override
    public void onError(int errorCode, String errorMsg, String adSource) {
        // Only the message reaches Dart; errorCode and adSource are dropped, and JSONObject.quote
        // adds the quotes and escapes the message text.
        channel.invokeMethod("didError", "{\"id\":\"" + adId + "\",\"message\":" + JSONObject.quote(errorMsg) + "}");
    }

    @Override
    public void onClose() {
        // The container is emptied before didClose, so Dart already has an empty view when it
        // handles the event.
        layout.removeAllViews();
        sendEvent("didClose");
    }

    @Override
    public void onShow() {
        sendEvent("didShow");
    }

    @Override
    public void onClick() {
        sendEvent("didClick");
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void dispose() {
        // Removes the ad view but sends no event to Dart.
        layout.removeAllViews();
    }
}
