/*
 * Adds no behaviour beyond choosing its layout and centring itself vertically in the FrameLayout
 * that holds it.
 */
package com.example.caption.java.expand.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inane.conspectus.caption.R;

/**
 * Countdown tips in the middle of the screen.
 */
public class CenterTipsView extends CountdownView {

    public CenterTipsView(Context context) {
        super(context);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Placed by the FrameLayout (the decor view) that adds it.
        if (params instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
        // With only a vertical gravity set, FrameLayout places the view at the start edge
        // horizontally; other params types pass through unchanged.
        super.setLayoutParams(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_center_tips;
    }

    /**
     * Left empty, so this view does no setup after its layout.
     */
    @Override
    protected void init() {
    }
}
