// Stand-in for Umeng analytics (a service that can't be had here): records what it is given.
package com.umeng.analytics;

public class MobclickAgent {
    public static PageMode pageCollectionMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageCollectionMode = mode;
    }

    public enum PageMode {
        AUTO
    }
}
