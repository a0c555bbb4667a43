/*
 * Connects Flutter's "topon.method" channel to native ad loading and display. attachToEngine
 * stores the activity, registers platform view factories for native and banner ads, and installs
 * this object as the channel handler. onMethodCall dispatches on the method name: SDK init,
 * showing a splash, interstitial or reward video, preloading, or parsing an ad config. Each show
 * request creates a handler bound to a per-type channel that relays ad callbacks to Dart as JSON
 * strings carrying the ad id. The activity, channel and config are static, and App's engine must
 * be set before any show call.
 */
package com.example.caption.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.interstitial.api.ATInterstitial;
import com.example.caption.App;
import com.example.caption.ad.callback.AdCallback;
import com.example.caption.ad.callback.InterstitialListener;
import com.example.caption.ad2.AdLauncher;
import com.example.caption.ad2.AdTopManager;
import com.example.caption.ad.model.AdConfig;
import com.example.caption.ad.model.AdInfo;
import com.example.caption.ad.model.ShowInfo;
import com.example.caption.ad.sdk.util.AdUtils;
import com.example.caption.ad.sdk.util.Logger;
import com.example.caption.java.expand.widgets.NativeAdLayout;
import com.example.caption.java.expand.widgets.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class AdManager implements MethodChannel.MethodCallHandler {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AdManager instance;
    /**
     * Static fields shared by every handler. attachToEngine sets the activity and channel, and the
     * "initAdpop" call sets the config.
     */
    private static MethodChannel methodChannel;
    private static Activity activity;
    private static AdConfig adConfig;

    /**
     * Bound to the looper of the thread that builds the singleton, and every Flutter event is
     * posted through it.
     */
    private Handler mainHandler = new Handler(Looper.myLooper());

    /**
     * Uses the no-argument base constructor, so it has no channel and its sendEvent calls do
     * nothing.
     */
    private class InitChannelHandler extends ChannelHandlerBase {
        public InitChannelHandler() {
            super();
        }

        public void initSdk(String key, String secret, String appName, String appChannel) {
            // An empty channel falls back to the name from the shared AdInfo.
            if (TextUtils.isEmpty(appChannel)) {
                appChannel = AdUtils.getInstance().getAdInfo().getName();
            }
            AdTopManager.getInstance().init(key, secret, appChannel, null);
        }
    }

    /**
     * Each new handler builds a fresh MethodChannel on "topon.splash.view". Setting a handler on
     * the same name replaces the previous one, so only the latest handler receives calls from
     * Dart.
     */
    private class SplashChannelHandler extends ChannelHandlerBase {
        public SplashChannelHandler() {
            super("topon.splash.view");
        }

        public void showSplash(String adId, String mode) {
            this.adId = adId;
            AdLauncher.getInstance().showSplashAd(adId, mode, new AdCallback() {
                @Override
                public void onError(int code, String message, String extra) {
                    // JSONObject.quote wraps and escapes the message. For example, id a1 with
                    // message He said "no" gives {"id":"a1","message":"He said \"no\""}.
                    sendEvent("didError", "{\"id\":\"" + adId + "\",\"message\":" + JSONObject.quote(message) + "}");
                }

                @Override
                public void onAdSource(String scene) {
                    sendEvent("didShow", "{\"id\":\"" + adId + "\",\"scene\":\"" + scene + "\"}");
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onAdTip(String tip) {
                    // For the splash, the tip callback is reported to Dart as a close.
                    sendEvent("didClose", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onClick() {
                    sendEvent("didClick", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onRewardVerify() {
                    sendEvent("didRewardVerify", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onSuccess() {
                    sendEvent("didSuccess", "{\"id\":\"" + adId + "\"}");
                }
            }).subscribe(new Action1<ShowInfo>() {
                @Override
                public void call(ShowInfo showInfo) {
                    // When the show observable emits, the listener set on AdLauncher is cleared
                    // and Dart gets a close for this ad id.
                    AdLauncher.getInstance().setListener(null);
                    sendEvent("didClose", "{\"id\":\"" + adId + "\"}");
                }
            });
        }
    }

    private class InterstitialChannelHandler extends ChannelHandlerBase {
        public InterstitialChannelHandler() {
            super("topon.method.model");
        }

        public void showInterstitial(String adId, String mode) {
            this.adId = adId;
            // Loads with the activity stored by attachToEngine; the listener both shows the ad and
            // reports events.
            AdTopManager.getInstance().loadInterstitial(getActivity(), adId, mode, new InterstitialListener() {
                @Override
                public void onError(int code, String message, String extra) {
                    sendEvent("didError", "{\"id\":\"" + adId + "\",\"message\":" + JSONObject.quote(message) + "}");
                }

                @Override
                public void onInterstitialLoaded(ATInterstitial interstitial) {
                    // Shows only when an activity is stored and not finishing and the SDK returned
                    // an ad. didSuccess is sent right after show() is called, before any onShow.
                    if (isActivityAlive() && interstitial != null) {
                        interstitial.show(activity);
                        sendEvent("didSuccess", "{\"id\":\"" + adId + "\"}");
                    } else {
                        sendEvent("didError", "{\"id\":\"" + adId + "\",\"message\":\"" + "activity is finish or ad not exist!" + "\"}");
                    }
                }

                @Override
                public void onClick() {
                    sendEvent("didClick", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onClose() {
                    sendEvent("didClose", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onShow() {
                    sendEvent("didShow", "{\"id\":\"" + adId + "\"}");
                }
            });
        }
    }

    private class VideoChannelHandler extends ChannelHandlerBase {
        public VideoChannelHandler() {
            super("topon.method.video");
        }

        public void showVideo(String adId, String scene, String tips, int gravity, int delaySecond) {
            Logger.log("GMManager", "show-->id:" + adId + ",scene:" + scene + ",tips:" + tips + ",gravity:" + gravity + ",delaySecond:" + delaySecond);
            this.adId = adId;
            AdLauncher.getInstance().showRewardAd(adId, scene, tips, gravity, delaySecond, new AdCallback() {
                @Override
                public void onError(int code, String message, String extra) {
                    sendEvent("didError", "{\"id\":\"" + adId + "\",\"message\":" + JSONObject.quote(message) + "}");
                }

                @Override
                public void onAdSource(String scene) {
                    sendEvent("didShow", "{\"id\":\"" + adId + "\",\"scene\":\"" + scene + "\"}");
                    // Logs the shown reward video with source "8" and ad type "4". The scene here
                    // is the one passed to onAdSource, not the requested one.
                    reportAdEvent("8",scene,"4",adId);
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onAdTip(String tip) {
                    // An empty tip becomes "0" so the ecpm field always has a value. For example,
                    // tip "" gives {"id":"x","ecpm":"0"}.
                    if (TextUtils.isEmpty(tip)) {
                        tip = "0";
                    }
                    sendEvent("didClose", "{\"id\":\"" + adId + "\",\"ecpm\":\"" + tip + "\"}");
                }

                @Override
                public void onClick() {
                    sendEvent("didClick", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onRewardVerify() {
                    sendEvent("didRewardVerify", "{\"id\":\"" + adId + "\"}");
                }

                @Override
                public void onSuccess() {
                    sendEvent("didSuccess", "{\"id\":\"" + adId + "\"}");
                }
            }).subscribe(new Action1<ShowInfo>() {
                @Override
                public void call(ShowInfo showInfo) {
                    AdLauncher.getInstance().setListener(null);
                    // The ecpm comes from ShowInfo.getCount(); a null ShowInfo reports "0".
                    sendEvent("didClose", "{\"id\":\"" + adId + "\",\"ecpm\":\"" + (showInfo != null ? showInfo.getCount() : "0") + "\"}");
                }
            });
        }
    }

    /**
     * Common base for the per-type handlers. It keeps the current ad id and, when given a channel
     * name, owns the channel that events are sent on.
     */
    private class ChannelHandlerBase implements MethodChannel.MethodCallHandler {
        protected String adId;
        protected String channelName;
        protected MethodChannel channel;

        public ChannelHandlerBase() {

        }

        public ChannelHandlerBase(String channelName) {
            this.channelName = channelName;
            // Throws if App has no engine yet, so handlers can only be built after
            // MainActivity.configureFlutterEngine.
            channel = new MethodChannel(App.getInstance().getFlutterEngine().getDartExecutor().getBinaryMessenger(), channelName);
            channel.setMethodCallHandler(this);
        }

        /**
         * Posts to the handler's looper because invokeMethod must run on the platform thread. The
         * check is repeated inside the runnable because it runs later.
         */
        protected void sendEvent(final String event, final Object data) {
            try {
                if (channel != null) {
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (channel != null) {
                                channel.invokeMethod(event, data);
                            }
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Calls arriving from Dart on the per-type channels are ignored.
         */
        @Override
        public void onMethodCall(@NonNull MethodCall method, @NonNull MethodChannel.Result result) {

        }
    }

    /**
     * Builds NativeAdView platform views. Each factory serves one view type, because the type and
     * messenger are kept in fields.
     */
    private class TopOnViewFactory extends PlatformViewFactory {
        private BinaryMessenger messenger;
        private String viewType;

        public TopOnViewFactory() {
            super(new StandardMessageCodec());
        }

        public void registerViewType(@NonNull FlutterEngine flutterEngine, String viewType, String channelName) {
            if (flutterEngine == null) return;
            this.viewType = viewType;
            // Skips registration when the engine's shim registry already reports a plugin under
            // this name, leaving the messenger unset.
            if (new io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry(flutterEngine).hasPlugin(channelName)) {
                return;
            }
            messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
            flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(channelName, this);
        }

        @NonNull
        @Override
        public PlatformView create(@NonNull Context context, int viewId, @Nullable Object params) {
            NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
            Map<String, Object> creationParams = null;
            // Non-map creation params are dropped, so the view receives null.
            if (params instanceof Map) {
                creationParams = (Map<String, Object>) params;
            }
            // The view type passed on is "1" for the native factory and "3" for the banner
            // factory, as set in attachToEngine.
            return new NativeAdView(nativeAdLayout, messenger, viewId, creationParams, viewType);
        }
    }

    private AdManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when the key is absent or the value does not unbox to an int, for example a Long.
     * For instance, delaySecond 5 gives 5, and a missing delaySecond gives 0.
     */
    private int getIntArgument(final MethodCall method, final String key) {
        try {
            if (method.hasArgument(key)) {
                return (int) method.argument(key);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null when the key is absent or the value is not a String; the cast failure is
     * caught.
     */
    private String getStringArgument(final MethodCall method, final String key) {
        try {
            if (method.hasArgument(key)) {
                return (String) method.argument(key);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    public AdConfig getConfig() {
        return adConfig;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The stored activity must be non-null and not finishing before an interstitial is shown on
     * it.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public void invokeFlutterMethod(final String method, final Object arguments) {
        // Does nothing until attachToEngine has created the channel. Ad SDK callbacks may arrive on
        // other threads, so delivery is posted to the platform thread, as sendEvent does.
        if (methodChannel != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod(method, arguments);
                }
            });
        }
    }

    /**
     * Called for each engine configuration. It replaces the stored activity and channel, so events
     * go to the latest engine.
     */
    public void attachToEngine(Activity activity, FlutterEngine flutterEngine) {

        AdManager.activity = activity;
        TopOnViewFactory factory = new TopOnViewFactory();
        factory.registerViewType(flutterEngine, "1", "topon.native.view");
        // A second factory is needed because viewType is a per-factory field.
        factory = new TopOnViewFactory();
        factory.registerViewType(flutterEngine, "3", "topon.banner.view");
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "topon.method");
        methodChannel.setMethodCallHandler(this);
    }

    /**
     * Re-creates the handler lazily if it was cleared, using the current thread's looper.
     */
    private void postToMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.myLooper());
        }
        mainHandler.post(runnable);
    }
    /**
     * Sends an "adLog" event only when both ad_code and ad_status are non-empty. An empty scene
     * becomes "9". For example, reportAdEvent("8", "", "4", "p1") sends ad_position "9", ad_status
     * "3", error_code "0", event "", plus site and soft ids from AdInfo.
     */
    private void sendAdLog(String type, String scene, String ad_type, String ad_code, String ad_status, String errorId, String message) {
        if (!TextUtils.isEmpty(ad_code) && !TextUtils.isEmpty(ad_status)) {
            if (TextUtils.isEmpty(scene)) {
                scene = "9";
            }

            JSONObject object = new JSONObject();
            try {
                AdInfo info = AdUtils.getInstance().getAdInfo();
                object.put("ad_source", type)
                        .put("ad_type", ad_type)
                        .put("ad_code", ad_code)
                        .put("ad_position", scene)
                        .put("site_id", info.getName())
                        .put("soft_id", info.getValue())
                        .put("ad_status", ad_status)
                        .put("error_code", errorId)
                        .put("event", message)
                        .put("package_name", "com.inane.conspectus.caption")
                        .put("app_version", "40009")
                        .put("ad_log_type", "3");
                invokeFlutterMethod("adLog", object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports an ad shown, with fixed status "3", error code "0" and an empty event text.
     */
    public void reportAdEvent(String type, String scene, String ad_type, String ad_code) {
        sendAdLog(type, scene, ad_type, ad_code, "3", "0", "");
    }
    /**
     * Splash and interstitial shows carry no tips, gravity 0 and delay 0.
     */
    private void showAd(String adType, String id, String scene) {
        showAdWithOptions(adType, id, scene, null, 0, 0);
    }
    // Ad types: "6" splash, "4" reward video, "2" interstitial
    private void showAdWithOptions(String adType, String id, String scene, String tips, int gravity, int delaySecond) {
        // Returns silently when the type or id is empty or null. onMethodCall still replies true
        // to Dart.
        if (TextUtils.isEmpty(adType) || TextUtils.isEmpty(id)) {
            return;
        }
        // A new handler, and with it a new per-type channel, is built for every request.
        if ("6".equals(adType)) {
            new SplashChannelHandler().showSplash(id, scene);
        }else if ("4".equals(adType)) {
            new VideoChannelHandler().showVideo(id, scene, tips,gravity, delaySecond);
        } else if ("2".equals(adType)) {
            new InterstitialChannelHandler().showInterstitial(id, scene);
        }
    }

    /**
     * type is the Dart "type" code ("6", "2", "4") and adId the placement id.
     */
    private void cacheAd(String type, String adId) {
        // Preloads with null listeners, so no events reach Dart; unknown types are ignored.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(adId)) return;
        if ("6".equals(type)) {
            AdTopManager.getInstance().loadSplash(adId, null,null);
        } else if ("2".equals(type)) {
            AdTopManager.getInstance().loadInterstitial(getActivity(), adId,null, null);
        } else if ("4".equals(type)) {
            AdTopManager.getInstance().loadRewardVideo(adId,null, null);
        }
    }
    @Override
    public void onMethodCall(@NonNull MethodCall method, @NonNull MethodChannel.Result result) {
        Logger.log("GMManager", "onMethodCall:call-->method:" + method.method + ",arguments:" + method.arguments);
        if ("initSDK".equals(method.method)) {
            // initSDK is skipped entirely when no key argument is given.
            if (null != method.argument("key")) {
                new InitChannelHandler().initSdk(method.argument("key"), method.argument("sec"), method.argument("appName"), method.argument("appChannel"));
            }
        } else if ("showSplash".equals(method.method)) {
            showAd("6", method.argument("id"), method.argument("scene"));
        } else if ("showModel".equals(method.method)) {
            showAd("2", method.argument("id"), method.argument("scene"));
        }
        else if ("showVideo".equals(method.method)) {
            // Unlike the splash and interstitial branches, the reward video reads its options
            // through the tolerant getters, so missing values become null or 0.
            showAdWithOptions("4", method.argument("id"),
                    getStringArgument(method, "scene"), getStringArgument(method, "tips"),
                    getIntArgument(method, "gravity"), getIntArgument(method, "delaySecond"));
        } else if ("cache".equals(method.method)) {
            cacheAd(method.argument("type"), method.argument("id"));

        } else if ("initAdpop".equals(method.method)) {

            // Expects the arguments to be a JSON string. A parse failure is caught and leaves any
            // earlier config in place.
            try {
                Object parameter = method.arguments;
                if (null != parameter) {
                    Gson gson = new Gson();
                    adConfig = gson.fromJson((String) parameter,
                            new TypeToken<AdConfig>() {
                            }.getType());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Replies true for every method name that reaches here, including unknown ones.
        if (null != result) {
            result.success(true);
        }
    }


}
