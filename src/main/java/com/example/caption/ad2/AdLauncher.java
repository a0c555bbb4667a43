/*
 * Process-wide entry point that starts the reward or splash ad activity and hands back an RxJava
 * Observable of ShowInfo results. Each show call stores the caller's AdCallback; on subscription
 * it creates a fresh PublishSubject, starts the activity with its parameters as intent extras, and
 * returns that subject, into which results are pushed through getResultSubject. AdLauncher itself
 * implements AdCallback and forwards success, error, source, tip, click and reward events to the
 * stored listener, so only the most recent caller's listener hears them. Progress events are
 * dropped.
 */
package com.example.caption.ad2;

import android.content.Context;
import android.content.Intent;

import com.example.caption.App;
import com.example.caption.ad.callback.AdCallback;
import com.example.caption.ad.model.ShowInfo;
import com.example.caption.ad.sdk.util.Logger;
import com.example.caption.java.expand.widgets.RewardActivity;
import com.example.caption.java.expand.widgets.SplashActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public final class AdLauncher implements AdCallback {

    private String adSource;
    private AdCallback listener;
    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance see a
     * fully built object.
     */
    private static volatile AdLauncher instance;
    /**
     * Replaced on every show subscription, so a result pushed into an older subject does not reach
     * the current subscriber.
     */
    private PublishSubject<ShowInfo> resultSubject;

    public static AdLauncher getInstance() {
        if (instance == null) {
            synchronized (AdLauncher.class) {
                if (instance == null) {
                    instance = new AdLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * Each forwarding callback here does nothing when no listener is set, so events before the
     * first show call are dropped.
     */
    @Override
    public void onError(int code, String msg, String adSource) {
        if (listener != null) {
            listener.onError(code, msg, adSource);
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onAdSource(String adSource) {
        if (listener != null) {
            listener.onAdSource(adSource);
        }
    }

    @Override
    public void onAdTip(String adTip) {
        if (listener != null) {
            listener.onAdTip(adTip);
        }
    }

    public String getAdSource() {
        return adSource;
    }

    /**
     * Creates a subject only when none exists; otherwise returns the one made by the latest show
     * subscription, which is where results for the running ad must go.
     */
    public PublishSubject<ShowInfo> getResultSubject() {
        if (resultSubject == null) {
            resultSubject = PublishSubject.create();
        }
        return resultSubject;
    }

    /**
     * Stores the source for getAdSource; the onAdSource callback only forwards to the listener and
     * does not update this field.
     */
    public void setAdSource(String adSource) {
        Logger.log("TaskManager", "adSource:" + adSource);
        this.adSource = adSource;
    }

    /**
     * The flag is not stored.
     */
    public void setFlag(boolean bonus) {
    }

    public void setListener(AdCallback callback) {
        this.listener = callback;
    }

    /**
     * Nothing launches until subscription: just("") wrapped in flatMap defers subject creation and
     * the activity start, so each subscription starts the activity again with its own subject. The
     * listener, by contrast, is replaced at call time.
     */
    public Observable<ShowInfo> showRewardAd(final String id, final String scene, final String tips, final int gravity, final int delay, AdCallback callback) {
        this.listener = callback;
        return Observable.just("").flatMap(new Func1<String, Observable<? extends ShowInfo>>() {
            @Override
            public Observable<? extends ShowInfo> call(String s) {
                // Created before the launch so the reward activity, through getResultSubject,
                // reaches the same subject returned below.
                resultSubject = PublishSubject.create();
                Context context = App.getInstance().getContext();
                Intent intent = new Intent(context, RewardActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("scene", scene);
                intent.putExtra("tips", tips);
                intent.putExtra("gravity", gravity);
                intent.putExtra("delaySecond", delay);
                // Needed because the application context, not an activity, starts the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return resultSubject;
            }
        });
    }

    public Observable<ShowInfo> showRewardAdWithDelay(String id, String scene, String tips, int delay, AdCallback callback) {
        // Passes gravity 0.
        return showRewardAd(id, scene, tips, 0, delay, callback);
    }

    public Observable<ShowInfo> showRewardAdSimple(String id, String scene, String tips, AdCallback callback) {
        // Passes delay 0 too, so showRewardAd receives gravity 0 and delaySecond 0.
        return showRewardAdWithDelay(id, scene, tips, 0, callback);
    }

    @Override
    public void onClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void onRewardVerify() {
        if (listener != null) {
            listener.onRewardVerify();
        }
    }

    @Override
    public void onSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Same deferred pattern as showRewardAd, passing only id and scene to the splash activity.
     */
    public Observable<ShowInfo> showSplashAd(final String id, final String scene, AdCallback callback) {
        this.listener = callback;
        return Observable.just("").flatMap(new Func1<String, Observable<? extends ShowInfo>>() {
            @Override
            public Observable<? extends ShowInfo> call(String s) {
                resultSubject = PublishSubject.create();
                Context context = App.getInstance().getContext();
                Intent intent = new Intent(context, SplashActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("scene", scene);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return resultSubject;
            }
        });
    }
}
