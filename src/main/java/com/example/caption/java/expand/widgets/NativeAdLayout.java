/*
 * A bare FrameLayout subclass with no extra state, used by NativeAdView as the container whose
 * children it replaces.
 */
package com.example.caption.java.expand.widgets;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the native or banner ad of one platform view.
 */
public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }
}
