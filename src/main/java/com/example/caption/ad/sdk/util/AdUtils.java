/*
 * A lazily built singleton that reads display metrics from App's context and offers stateless text
 * and number helpers; the only state it holds is the shared AdInfo.
 */
package com.example.caption.ad.sdk.util;

import android.text.Html;
import android.util.DisplayMetrics;

import com.example.caption.App;
import com.example.caption.ad.model.AdInfo;

/**
 * Screen sizes, tip text and number helpers shared by the ad code.
 */
public final class AdUtils {
    private static volatile AdUtils instance;
    private final AdInfo adInfo = new AdInfo();

    public static AdUtils getInstance() {
        // Double-checked locking: the volatile field publishes a fully built instance, and the
        // inner check stops two threads that both saw null from building two.
        if (instance == null) {
            synchronized (AdUtils.class) {
                if (instance == null) {
                    instance = new AdUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The one AdInfo of the app; its fields stay empty until something sets them.
     */
    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Delegates to toInt, so a code that is not a number maps to 0.
     */
    public int mapErrorCode(String code) {
        return toInt(code);
    }

    private DisplayMetrics getDisplayMetrics() {
        // Read fresh on every call, so a rotation or density change is picked up; App must already
        // hold a context here.
        return App.getInstance().getContext().getResources().getDisplayMetrics();
    }

    public int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /**
     * Tip texts carry HTML such as font colours; this turns them into styled text.
     */
    public CharSequence formatText(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * 0 when the text is not a whole number.
     */
    public int toInt(String text) {
        try {
            // parseInt throws NumberFormatException for null, empty text, spaces or values outside
            // int range, and each of these becomes 0.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
