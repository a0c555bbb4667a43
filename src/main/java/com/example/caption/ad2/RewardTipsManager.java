/*
 * Shows reward-ad guidance, either as a repeating custom toast or as a countdown view attached to
 * an activity's decor view. Text tips (showTipsText) and configured tips (showAdTips, picking the
 * first, second or third tip from AdManager's config) share one main-thread Handler and one
 * repeatTask, which shows the last tip again after a delay and reschedules itself through those
 * same methods. View tips add a CenterTipsView or BottomTipsView under the reward_tips id and
 * start its countdown. The singleton keeps the last activity, tip type, tip text and a toast built
 * on first use across calls.
 */
package com.example.caption.ad2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.caption.App;
import com.example.caption.ad.AdManager;
import com.example.caption.ad.model.AdConfig;
import com.example.caption.ad.sdk.util.AdUtils;
import com.example.caption.java.expand.widgets.BottomTipsView;
import com.example.caption.java.expand.widgets.CenterTipsView;
import com.example.caption.java.expand.widgets.CountdownView;
import com.inane.conspectus.caption.R;

public final class RewardTipsManager {

    /**
     * Last tip type that passed the config checks in showAdTips; replayed by repeatTask when
     * tipText is empty.
     */
    private String tipType;
    /**
     * Activity of the last shown tips view, used and then cleared by hideCurrentTips.
     */
    private Activity activity;
    private String tipText;
    /**
     * Text view inside the reused toast; the toast is built once and later calls only change this
     * text.
     */
    private TextView tipView;
    private Toast toast;
    private static volatile RewardTipsManager instance;

    // Shows the current tip again; reposted while tips are active
    private Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            // While set, tipText takes priority over tipType on every repeat; hideTips clears it.
            if (!TextUtils.isEmpty(tipText)) {
                showTipsText(tipText);
            } else {
                showAdTips(tipType);
            }
        }
    };

    /**
     * Bound to the main looper, so repeatTask runs on the UI thread whichever thread posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RewardTipsManager getInstance() {
        if (instance == null) {
            synchronized (RewardTipsManager.class) {
                if (instance == null) {
                    instance = new RewardTipsManager();
                }
            }
        }
        return instance;
    }

    private void showToast(Context context, String text) {
        // The context argument is ignored.
        showToastAt(text, Gravity.BOTTOM);
    }

    /**
     * The gravity and the 88 dp vertical offset apply only when the toast is first built; later
     * calls keep that first gravity.
     */
    private void showToastAt(String text, int gravity) {
        if (tipView == null) {
            toast = new Toast(App.getInstance().getContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, AdUtils.getInstance().dpToPx(88.0f));
            View view = View.inflate(App.getInstance().getContext(), R.layout.view_toast, null);
            tipView = view.findViewById(R.id.tv_text);
            toast.setView(view);
        }
        if (!TextUtils.isEmpty(text)) {
            tipView.setText(AdUtils.getInstance().formatText(text));
        } else {
            // Empty or null text shows the literal word null.
            tipView.setText("null");
        }
        toast.show();
    }

    /**
     * This is the only place that stops repeatTask. hideCurrentTips removes the view but leaves
     * the repeats running.
     */
    public void hideTips(Activity activity) {
        if (handler != null && repeatTask != null) {
            handler.removeCallbacks(repeatTask);
        }
        tipText = null;
        removeTipsView(activity);
    }

    /**
     * Uses the stored activity, or AdManager's activity when none is stored, and forgets the
     * stored one afterward.
     */
    public void hideCurrentTips() {
        Activity activity = this.activity;
        if (activity == null) {
            activity = AdManager.getInstance().getActivity();
        }
        removeTipsView(activity);
        this.activity = null;
    }

    /**
     * Looks up the view by the reward_tips id and removes it from the decor view; a null activity
     * is ignored and any error is swallowed.
     */
    public void removeTipsView(Activity activity) {
        if (activity != null) {
            try {
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                View tipsView = decorView.findViewById(R.id.reward_tips);
                if (tipsView != null) {
                    decorView.removeView(tipsView);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * A positive style attaches a countdown view; zero or a negative style shows a repeating toast
     * instead and ignores remainSeconds.
     */
    public void showTips(Activity activity, int style, int remainSeconds, String text) {
        if (style > 0) {
            showTipsView(activity, style, remainSeconds, text);
        } else {
            showTipsText(text);
        }
    }

    public void showTipsText(String text) {
        tipText = text;
        showToast(App.getInstance().getContext(), tipText);
        if (handler != null) {
            // repeatTask calls back into this method, so the toast reappears every 5000 ms until
            // hideTips removes the callback. A repeat already scheduled is replaced.
            handler.removeCallbacks(repeatTask);
            handler.postDelayed(repeatTask, 5000);
        }
    }

    public void showAdTips(String tipType) {
        AdConfig adConfig = AdManager.getInstance().getConfig();
        if (TextUtils.isEmpty(tipType) || adConfig == null) {
            return;
        }
        // Tips show only when the config's tips switch is exactly "1"; otherwise nothing is stored
        // or scheduled.
        if (!"1".equals(adConfig.getTipsSwitch())) {
            return;
        }
        // Stored before the tip text is checked, so an unknown type or an empty tip still becomes
        // the type that a pending repeat replays.
        this.tipType = tipType;
        boolean isShow = false;
        if ("1".equals(tipType)) {
            if (!TextUtils.isEmpty(adConfig.getFirstTip())) {
                isShow = true;
                showToast(App.getInstance().getContext(), adConfig.getFirstTip());
            }
        } else if ("2".equals(tipType)) {
            if (!TextUtils.isEmpty(adConfig.getSecondTip())) {
                isShow = true;
                showToast(App.getInstance().getContext(), adConfig.getSecondTip());
            }
        } else if ("3".equals(tipType)) {
            if (!TextUtils.isEmpty(adConfig.getThirdTip())) {
                isShow = true;
                showToast(App.getInstance().getContext(), adConfig.getThirdTip());
            }
        }

        if (isShow) {
            if (handler != null) {
                // The delay is tipsDelay plus 3 seconds; for example, tipsDelay "2" gives (2 + 3)
                // * 1000 = 5000 ms. It is scheduled only when a tip was actually shown, and
                // replaces a repeat already scheduled.
                handler.removeCallbacks(repeatTask);
                handler.postDelayed(repeatTask, (AdUtils.getInstance().toInt(adConfig.getTipsDelay()) + 3) * 1000);
            }
        }
    }

    /**
     * Returns early for empty text or for a missing or finishing activity.
     */
    public void showTipsView(Activity activity, int style, int remainSeconds, String text) {
        if (TextUtils.isEmpty(text) || activity == null || activity.isFinishing()) {
            return;
        }
        this.activity = activity;
        // Any existing tips view is removed first, so the check below returns early only when that
        // removal did not take effect.
        removeTipsView(activity);
        CountdownView countdownView = null;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView.findViewById(R.id.reward_tips) != null) {
            return;
        }
        try {
            // Style 1 builds a CenterTipsView and 2 a BottomTipsView; any other positive style
            // adds nothing, though the activity has already been stored.
            if (1 == style) {
                countdownView = new CenterTipsView(activity);
            } else if (2 == style) {
                countdownView = new BottomTipsView(activity);
            }

            if (countdownView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                countdownView.setText(text);
                // The id lets removeTipsView and the duplicate check above find this view later.
                countdownView.setId(R.id.reward_tips);
                decorView.addView(countdownView, params);
                countdownView.startCountdown(remainSeconds);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
