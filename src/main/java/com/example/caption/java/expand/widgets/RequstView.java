/*
 * Status row with a progress spinner and a text line, inflated from view_requst. showProgress
 * makes the spinner visible and hideProgress removes it from layout with GONE. Both replace the
 * text with the given message.
 */
package com.example.caption.java.expand.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.inane.conspectus.caption.R;

public class RequstView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView contentView;

    /**
     * Only the attribute-taking constructors exist, so the view is created from XML or with an
     * explicit attrs argument.
     */
    public RequstView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequstView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_requst, this);
        // Either view may be null if the layout lacks the id, which is why every setter checks
        // first.
        progressBar = findViewById(R.id.view_progress);
        contentView = findViewById(R.id.view_content);
    }

    public void showProgress(String message) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            contentView.setText(message);
        }
    }

    public void hideProgress(String message) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setText(message);
        }
    }
}
