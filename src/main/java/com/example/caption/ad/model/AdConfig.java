/*
 * Read-only holder of reward-tip settings: it has no setters, every field starts as null, and
 * numeric-looking values such as tipsDelay stay text for callers to convert.
 */
package com.example.caption.ad.model;

/**
 * Tip settings from initAdpop's JSON; tipsSwitch "1" turns the tips on.
 */
public class AdConfig {

    private String tipsSwitch;
    private String firstTip;
    private String secondTip;
    private String thirdTip;
    private String tipsDelay;

    public String getTipsSwitch() {
        return tipsSwitch;
    }

    public String getFirstTip() {
        return firstTip;
    }

    public String getSecondTip() {
        return secondTip;
    }

    public String getThirdTip() {
        return thirdTip;
    }

    public String getTipsDelay() {
        return tipsDelay;
    }
}
