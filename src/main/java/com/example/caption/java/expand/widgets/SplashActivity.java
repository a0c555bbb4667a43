/*
 * Hosts a splash ad and reports its outcome to AdLauncher. onCreate makes the status bar
 * transparent and sets the AdLauncher flag. It then either registers as listener and shows a ready
 * ad from AdTopManager, or starts a load that calls back through the SplashListener methods. A
 * loaded ad is shown in ad_container. Errors and dismissals report an error, and closes end the
 * activity. Every path ends in the finish override, which clears the flag and emits a ShowInfo or
 * null to the result subject, followed by completion.
 */
package com.example.caption.java.expand.widgets;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anythink.splashad.api.ATSplashAd;
import com.example.caption.ad2.AdLauncher;
import com.example.caption.ad2.AdTopManager;
import com.example.caption.ad.callback.SplashListener;
import com.example.caption.ad.model.ShowInfo;
import com.inane.conspectus.caption.R;

/**
 * Full-screen splash ad host. It shows a preloaded ad if one is ready, otherwise loads one using the
 * "id" and "scene" extras. Every exit passes through finish(), which reports the outcome.
 */
public class SplashActivity extends AppCompatActivity implements SplashListener {
    private FrameLayout adContainer;
    /**
     * Set only when an ad is actually handed to show; finish uses it to choose between a ShowInfo
     * and null.
     */
    private boolean adShown = false;
    private boolean clicked = false;
    private String placementId;

    @Override
    public void onError(int errorCode, String message, String placementId) {
        // The error is always reported with code 0 and with the id from the launch intent, not the
        // callback's arguments.
        AdLauncher.getInstance().onError(0, message, this.placementId);
        finish();
    }

    /**
     * Empty, so back cannot leave the splash early.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public void onClick() {
        clicked = true;
        AdLauncher.getInstance().onClick();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // On KitKat only the translucent flag stays in effect. From Lollipop it is cleared again
        // and replaced by a transparent status bar that the window draws behind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 需要设置这个 flag 才能设置状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Stays true while this activity runs; the finish override sets it back to false.
        AdLauncher.getInstance().setFlag(true);
        adContainer = findViewById(R.id.ad_container);
        ATSplashAd splashAd = AdTopManager.getInstance().getSplashAd();
        placementId = getIntent().getStringExtra("id");
        if (splashAd != null && splashAd.isAdReady()) {
            // The listener is set before showing, so callbacks from the preloaded ad reach this
            // activity.
            AdTopManager.getInstance().setSplashListener(this);
            onSplashLoaded(splashAd);
        } else {
            // A preloaded splash that is still loading reports to this activity when it answers.
            String scene = getIntent().getStringExtra("scene");
            if (TextUtils.isEmpty(scene)) {
                // "9" is the default scene when the intent has none.
                scene = "9";
            }
            AdTopManager.getInstance().loadSplash(placementId, scene, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed and routed to the empty onBackPressed; repeated
        // key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onShow() {
        AdLauncher.getInstance().onAdSource("9");
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources remove the exit animation.
        overridePendingTransition(0, 0);
        AdLauncher.getInstance().setFlag(false);
        // The result is null unless an ad was shown. If one was, it carries the placement and tag
        // "1" when clicked, "0" otherwise. Completion always follows.
        if (adShown) {
            ShowInfo closeInfo = new ShowInfo();
            closeInfo.setSource(placementId);
            closeInfo.setTag(clicked ? "1" : "0");
            AdLauncher.getInstance().getResultSubject().onNext(closeInfo);
        } else {
            AdLauncher.getInstance().getResultSubject().onNext(null);
        }
        AdLauncher.getInstance().getResultSubject().onCompleted();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onSplashLoaded(ATSplashAd splashAd) {
        // A load that answers after the activity has begun finishing is ignored.
        if (isFinishing()) {
            return;
        }
        // With no container or no ad, the activity closes and finish emits null, since adShown is
        // still false.
        if (adContainer == null || splashAd == null) {
            onClose();
            return;
        }
        adShown = true;
        adContainer.removeAllViews();
        splashAd.show(this, adContainer);
        AdLauncher.getInstance().onSuccess();
    }

    @Override
    public void onSplashDismissed() {
        // A dismissal is reported as an error named "TimeOut". finish still emits a ShowInfo
        // afterwards if an ad had been shown.
        AdLauncher.getInstance().onError(0, "TimeOut", placementId);
        finish();
    }
}
