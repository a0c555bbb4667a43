/*
 * The engine calls create once per Dart view, passing the decoded creation params; the returned
 * PlatformView hands over the WebView and destroys it on dispose.
 */
package com.example.caption.core.platform.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Makes web views that load the "url" of their creation params. The two registrars pass a different
 * flag, but their views are the same.
 */
public class WebViewFactory extends PlatformViewFactory {

    public WebViewFactory(BinaryMessenger messenger, boolean preview) {
        // StandardMessageCodec decodes the Dart creation params, which is how args arrives as a
        // Map; messenger and preview are not kept.
        super(new StandardMessageCodec());
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        final WebView webView = new WebView(context);
        // Params that are not a map, or that have no url, give a blank web view rather than an
        // error.
        if (args instanceof Map) {
            Object url = ((Map<?, ?>) args).get("url");
            if (url != null) {
                webView.loadUrl(url.toString());
            }
        }
        return new PlatformView() {
            @Override
            public View getView() {
                return webView;
            }

            @Override
            public void dispose() {
                // After destroy the WebView cannot be used again, so each view lives exactly as
                // long as its platform view.
                webView.destroy();
            }
        };
    }
}
