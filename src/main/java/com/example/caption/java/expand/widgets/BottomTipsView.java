package com.example.caption.java.expand.widgets;

import android.content.Context;

import com.inane.conspectus.caption.R;

/**
 * Countdown tips in a bar across the screen.
 */
public class BottomTipsView extends CountdownView {

    public BottomTipsView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bottom_tips;
    }

    @Override
    protected void init() {
    }
}
