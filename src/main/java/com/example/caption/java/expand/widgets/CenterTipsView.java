package com.example.caption.java.expand.widgets;

import android.content.Context;

import com.inane.conspectus.caption.R;

/**
 * Countdown tips in the middle of the screen.
 */
public class CenterTipsView extends CountdownView {

    public CenterTipsView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_center_tips;
    }

    @Override
    protected void init() {
    }
}
