/*
 * Result value with a title and a count string, the item type emitted by the ad launcher's
 * observables.
 */
package com.example.caption.ad.model;

import android.text.TextUtils;

public class ShowInfo {

    private String title;

    private String count;

    public String getTitle() {
        return this.title;
    }

    public String getCount() {
        // An unset or empty count is replaced with "0" and kept, so later calls also return "0".
        if (TextUtils.isEmpty(count)) {
            count = "0";
        }
        return count;
    }

    /**
     * Neither this tag nor the source below is stored.
     */
    public void setTag(String tag) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSource(String source) {
    }
}
