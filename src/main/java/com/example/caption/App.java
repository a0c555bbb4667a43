/*
 * Holds the Flutter engine and a static handle to the application, and measures how long the app
 * spent with no started activity. onCreate publishes the instance and registers this object for
 * activity lifecycle callbacks. onActivityStarted and onActivityStopped keep a count of started
 * activities. When the count drops to zero they stamp the time, and when it returns to one they
 * compute the time spent away. onActivityCreated clears the duration first, so it holds only the
 * latest return.
 */
package com.example.caption;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    private FlutterEngine flutterEngine;
    private static volatile App instance;

    public static App getInstance() {
        return instance;
    }
    public long getBackgroundDuration() { return backgroundDurationMillis; }
    /**
     * Can only stay at zero or above if every onActivityStopped follows a matching
     * onActivityStarted.
     */
    private int startedActivityCount = 0;
    private long backgroundStartMillis;
    private long backgroundDurationMillis;

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /**
     * Overwrites the start stamp, so the next return to one started activity measures from this
     * moment instead.
     */
    public void recordBackgroundTime() {
        backgroundStartMillis = System.currentTimeMillis();
    }

    public void setFlutterEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
        backgroundStartMillis = 0;
        backgroundDurationMillis = 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        backgroundDurationMillis = 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
        // First visible activity after being in the background: measure time spent away
        if(startedActivityCount == 1 && backgroundStartMillis > 0) {
            // Example: the last activity stops at 10000 ms and one starts again at 13500 ms,
            // giving a duration of 3500 ms.
            backgroundDurationMillis = System.currentTimeMillis() - backgroundStartMillis;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        if(startedActivityCount == 0) {
            backgroundStartMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
