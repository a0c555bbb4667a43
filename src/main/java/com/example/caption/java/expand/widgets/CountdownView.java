/*
 * Abstract LinearLayout base for views that show a caption followed by a seconds countdown. The
 * constructor inflates the layout supplied by the subclass and then calls init. startCountdown
 * runs a one-second CountDownTimer that writes the text set through setText, plus "(N秒)", into the
 * view with id window_text. When the timer finishes it hides the current reward tips. A running
 * timer is cancelled on restart, on cancelCountdown and on detach.
 */
package com.example.caption.java.expand.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.caption.ad2.RewardTipsManager;
import com.example.caption.ad.sdk.util.AdUtils;
import com.inane.conspectus.caption.R;

import java.util.Locale;

public abstract class CountdownView extends LinearLayout {
    private TextView textView;
    private CountDownTimer countDownTimer;
    private String text;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated before init, so a subclass's init can look up its child views.
        inflate(context, getLayoutId(), this);
        init();
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops ticks and the onFinish hide from firing after the view has left
        // the window.
        cancelCountdown();
        super.onDetachedFromWindow();
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void startCountdown(int total) {
        // Only 1 to 3599 seconds are accepted. Any other value does nothing and leaves a running
        // timer untouched.
        if (total > 0 && total < 3600) {
            // A layout without window_text makes the call a no-op.
            if (findViewById(R.id.window_text) == null) return;
            textView = findViewById(R.id.window_text);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The extra 500 ms makes the first tick show the full count: total 5 gives 5500 ms,
            // the first tick computes 5500/1000 = 5, and the later ticks count down from there.
            countDownTimer = new CountDownTimer((total * 1000 + 500), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (textView != null) {
                        long d = millisUntilFinished / 1000;
                        String count = String.format(Locale.CHINESE, "(%d秒)", d);
                        CharSequence textValue = AdUtils.getInstance().formatText(text + count);
                        textView.setText(textValue);
                    }
                }

                @Override
                public void onFinish() {
                    RewardTipsManager.getInstance().hideCurrentTips();
                }
            };
            countDownTimer.start();
        }
    }

    public void setText(String text) {
        this.text = text;
    }
}
