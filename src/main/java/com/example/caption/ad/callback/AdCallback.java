/*
 * Callback contract for one ad display: success, error with source, reward verification, progress,
 * source, tip and click.
 */
package com.example.caption.ad.callback;

public interface AdCallback{

    void onSuccess();

    void onError(int errorCode, String errorMsg, String adSource);

    void onRewardVerify();

    void onProgress(int progress);

    void onAdSource(String adSource);

    void onAdTip(String adTip);

    void onClick();
}
