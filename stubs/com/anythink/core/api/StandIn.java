// Stand-in for the ad SDK (an ad service that is not rebuilt here): what its formats share. Loads answer
// on the main looper and fail until ATSDK.init has run; a shown ad is a plain box with the word "Ad" and
// a "Close" button.
package com.anythink.core.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

public final class StandIn {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Setting of the host's part: the network firm id that fills the next ads. */
    public static int networkFirmId;

    /** Setting of the host's part: the APK file that a clicked reward video's download brings; null downloads nothing. */
    public static String downloadApk;

    public static void load(Runnable onLoaded, Consumer<AdError> onFailed) {
        MAIN.post(() -> {
            if (ATSDK.appKey == null) {
                onFailed.accept(new AdError("2001", "SDK not initialised"));
            } else {
                onLoaded.run();
            }
        });
    }

    public static ATAdInfo adInfo() {
        return new ATAdInfo(networkFirmId);
    }

    /** Tapping the box is a click; its "Close" button closes. */
    public static View placeholder(Context context, Runnable onClick, Runnable onClose) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(0xFF3949AB);
        box.setOnClickListener(v -> onClick.run());
        TextView word = new TextView(context);
        word.setText("Ad");
        word.setTextColor(Color.WHITE);
        word.setTextSize(32);
        box.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> onClose.run());
        box.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return box;
    }

    /** Shows the box over the activity's content, under what is added to its decor view; "Close" removes it, then runs onClose. */
    public static void showInContent(Activity activity, Runnable onClick, Runnable onClose) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout layer = new FrameLayout(activity);
        layer.addView(placeholder(activity, onClick, () -> {
            content.removeView(layer);
            onClose.run();
        }));
        content.addView(layer);
    }

    /** Shows the box full screen over the activity; "Close" dismisses it, then runs onClose. */
    public static void showInDialog(Activity activity, Runnable onClick, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(placeholder(activity, onClick, () -> {
            dialog.dismiss();
            onClose.run();
        }));
        dialog.show();
    }
}
