/*
 * Callback contract for an ad's error, close, show and click events.
 */
package com.example.caption.ad.callback;

public interface AdListener {

    void onError(int errorCode, String errorMsg, String adSource);

    void onClose();

    void onShow();

    void onClick();
}
