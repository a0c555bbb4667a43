/*
 * Wraps the ad SDK in one process-wide singleton. It initializes the SDK once, loads splash,
 * interstitial, reward video, banner and native ads, and turns each SDK callback into a call on
 * the app's own listener interfaces. Splash, interstitial and reward video each keep one ad object
 * and one listener in fields. A repeated load can therefore reuse the held ad, and that ad's
 * callbacks read whatever listener the field holds when they fire. Banner and native ads are built
 * by short-lived inner loaders that keep their own view and listener. Reward video clicks and
 * downloads also update shared state in ApkInstaller and AdLauncher, through a delayed task on the
 * manager's handler.
 */
package com.example.caption.ad2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.china.api.ATAppDownloadListener;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.example.caption.App;
import com.example.caption.ad.callback.AdListener;
import com.example.caption.ad.callback.InterstitialListener;
import com.example.caption.ad.callback.NativeBannerListener;
import com.example.caption.ad.callback.RewardVideoListener;
import com.example.caption.ad.callback.SplashListener;
import com.example.caption.ad.sdk.util.AdUtils;
import com.example.caption.ad.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one splash, one interstitial and one reward video ad at a time. A held ad is
 * released when its close or failure callback runs, or when clearSplash or clearRewardVideo is
 * called.
 */
public final class AdTopManager {
    private SplashListener splashListener;
    private RewardVideoListener rewardListener;
    private InterstitialListener interstitialListener;
    private ATInterstitial interstitialAd;
    private ATSplashAd splashAd;
    private ATRewardVideoAd rewardVideoAd;
    /**
     * Set only after a successful SDK init, so any later initSdk call is rejected as a repeat.
     */
    private boolean initialized = false;
    /**
     * Volatile so that the double-checked read in getInstance sees a fully built object from any
     * thread.
     */
    private static volatile AdTopManager instance;
    /**
     * Created lazily by getHandler. It carries the 20 000 ms task posted on a reward video click.
     */
    private Handler handler;

    /**
     * The first null check skips locking once the instance exists. The second check, made under
     * the class lock, stops two threads that both saw null from creating two instances.
     */
    public static AdTopManager getInstance() {
        if (instance == null) {
            synchronized (AdTopManager.class) {
                if (instance == null) {
                    instance = new AdTopManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null error maps to 0, the same code the early argument checks report. Any other error has
     * its SDK code translated by AdUtils.
     */
    private int toErrorCode(AdError error) {
        if (null == error) {
            return 0;
        }
        return AdUtils.getInstance().mapErrorCode(error.getCode());
    }

    /**
     * Replaces the listener that the splash callbacks read at fire time, so a listener set after
     * loadSplash still receives later splash events.
     */
    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    /**
     * Returns the fixed string "0" without reading any state.
     */
    public String getPlatformId() {
        return "0";
    }

    /**
     * Binds to the looper of the first calling thread, which must have one, such as the main
     * thread. Later calls from any thread get that same handler.
     */
    public Handler getHandler() {
        if (null == handler) {
            handler = new Handler(Looper.myLooper());
        }
        return handler;
    }

    public ATSplashAd getSplashAd() {
        return splashAd;
    }

    /**
     * Checks run in this order: a repeat call is reported before empty keys. Each rejection
     * reports code 0 with a null tag and leaves the SDK untouched. httpsDns is accepted here but
     * not used.
     */
    public void initSdk(Context context, final String appKey, final String appSecret,
                        final String httpsDns, boolean isDebug, final AdListener adListener) {
        if (initialized) {
            if (null != adListener) {
                adListener.onError(0, "sdk repeat init", null);
            }
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so either missing key stops the init.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            if (null != adListener) {
                adListener.onError(0, "appKey or appSecrecy is avail", null);
            }
            return;
        }

        ATSDK.init(context, appKey, appSecret);
        // The one isDebug flag controls both ad logo visibility and SDK network logging.
        ATSDK.setAdLogoVisible(isDebug);
        ATSDK.setNetworkLogDebug(isDebug);

        // Set only after ATSDK.init, so a call rejected for empty keys can be retried later.
        initialized = true;
        // Success is signalled through onShow, since it is the only non-error callback this method
        // makes on AdListener.
        if (null != adListener) {
            adListener.onShow();
        }
    }

    public void init(final String appKey, final String appSecret, final String httpsDns, final AdListener adListener) {
        // Always initializes in debug mode.
        initWithApp(appKey, appSecret, httpsDns, true, adListener);
    }

    public void initWithApp(final String appKey, final String appSecret, final String httpsDns,
                            boolean isDebug, final AdListener adListener) {
        // Uses the application context from App, so no activity is needed to initialize.
        initSdk(App.getInstance().getContext(), appKey, appSecret, httpsDns, isDebug, adListener);
    }

    /**
     * Each call builds a separate BannerLoader, and the manager keeps no reference to it, so
     * banner loads never share state or reuse an earlier ad.
     */
    public void loadBanner(Context context, String postId, float width, float height, NativeBannerListener bannerListener) {
        if (TextUtils.isEmpty(postId)) {
            if (null != bannerListener) {
                // String concatenation turns a null postId into the tag "8_3_null", while an empty
                // one gives "8_3_".
                bannerListener.onError(0, "postid is empty", "8_3_" + postId);
            }
            return;
        }

        BannerLoader bannerLoader = new BannerLoader();
        bannerLoader.load(context, postId, width, height, bannerListener);
    }

    public void loadInterstitial(Context context, final String postId, String httpsDns, final InterstitialListener interstitialListener) {
        if (TextUtils.isEmpty(postId)) {
            if (null != interstitialListener) {
                interstitialListener.onError(0, "postid is empty", "8_2_" + postId);
            }
            return;
        }

        // Checked after the postId, so an empty postId with a null context reports only the postId
        // error.
        if (null == context) {
            if (null != interstitialListener) {
                interstitialListener.onError(0, "context is null", "8_2_" + postId);
            }
            return;
        }

        // The listener is stored before the reuse check. An interstitial already held, ready or
        // still loading, therefore sends its later events to this newest caller.
        this.interstitialListener = interstitialListener;
        // An ad that is still loading reports to this listener when its load answers.
        if (null != interstitialAd) {
            // A held ad that is ready is reported as loaded straight away and is not reloaded.
            if (null != interstitialListener && interstitialAd.isAdReady()) {
                interstitialListener.onInterstitialLoaded(interstitialAd);
            }
            return;
        }

        // Built with the caller's context, unlike splash and reward video ads, which use the
        // application context.
        interstitialAd = new ATInterstitial(context, postId);
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                if (null != AdTopManager.this.interstitialListener) {
                    AdTopManager.this.interstitialListener.onClick();
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (null != AdTopManager.this.interstitialListener) {
                    AdTopManager.this.interstitialListener.onClose();
                }
                // Dropping the ad on close lets the next loadInterstitial create and load a fresh
                // one.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (null != AdTopManager.this.interstitialListener) {
                    // Load failures report getFullErrorInfo, while video errors below report only
                    // getDesc.
                    AdTopManager.this.interstitialListener.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_2_" + postId);
                }
                // Cleared after notifying, so a later loadInterstitial starts a new load.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialAdLoaded() {
                if (null != AdTopManager.this.interstitialListener) {
                    // Passes the field, which still holds the ad that just loaded because only
                    // close or failure callbacks clear it.
                    AdTopManager.this.interstitialListener.onInterstitialLoaded(AdTopManager.this.interstitialAd);
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                if (null != AdTopManager.this.interstitialListener) {
                    AdTopManager.this.interstitialListener.onShow();
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (null != AdTopManager.this.interstitialListener) {
                    AdTopManager.this.interstitialListener.onError(toErrorCode(adError), adError.getDesc(), "8_2_" + postId);
                }
                // A video error releases the ad the same way a close or a load failure does.
                interstitialAd = null;
            }
        });

        interstitialAd.load();
    }

    /**
     * Uses the application context, so the splash can be loaded before any activity exists.
     */
    public void loadSplash(String postId, String httpsDns, final SplashListener splashListener) {
        if (TextUtils.isEmpty(postId)) {
            if (null != splashListener) {
                splashListener.onError(0, "postid is empty", "8_6_" + postId);
            }
            return;
        }

        // Stored before the reuse check, so a splash that is still loading reports to this
        // listener when it answers.
        this.splashListener = splashListener;
        if (splashAd != null) {
            // A held splash that is ready is reported as loaded at once and is not reloaded.
            if (null != splashListener && splashAd.isAdReady()) {
                splashListener.onSplashLoaded(splashAd);
            }
            return;
        }

        splashAd = new ATSplashAd(App.getInstance().getContext(), postId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean b) {
                if (null != AdTopManager.this.splashListener) {
                    // Passes the field, which holds the ad created below until clearSplash runs.
                    AdTopManager.this.splashListener.onSplashLoaded(splashAd);
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                if (null != AdTopManager.this.splashListener) {
                    // Unlike the early check, this tag is the bare postId with no prefix.
                    AdTopManager.this.splashListener.onError(toErrorCode(adError), adError.getFullErrorInfo(), "" + postId);
                }
                // Runs after the listener is called. It drops both the ad and the listener, so the
                // next loadSplash builds a new ad.
                clearSplash();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                if (null != AdTopManager.this.splashListener) {
                    AdTopManager.this.splashListener.onShow();
                }
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                if (null != AdTopManager.this.splashListener) {
                    AdTopManager.this.splashListener.onClick();
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                if (null != AdTopManager.this.splashListener) {
                    AdTopManager.this.splashListener.onClose();
                }
                clearSplash();
            }

            @Override
            public void onAdLoadTimeout() {
                if (null != AdTopManager.this.splashListener) {
                    // A timeout is reported through onSplashDismissed, not onError, and then
                    // releases the splash like a failure does.
                    AdTopManager.this.splashListener.onSplashDismissed();
                }
                clearSplash();
            }
        }, null);

        // The size comes from AdUtils getWidth and getHeight as they are, with no dp conversion.
        // It is attached as local extras before loadAd so the request carries it.
        Map<String, Object> localParams = new HashMap<>();
        localParams.put("key_width", AdUtils.getInstance().getWidth());
        localParams.put("key_height", AdUtils.getInstance().getHeight());
        splashAd.setLocalExtra(localParams);
        splashAd.loadAd();
    }

    /**
     * Unlike the interstitial path, a held ad is reused only if it is ready. A held ad still
     * loading is dropped and replaced by a new one.
     */
    public void loadRewardVideo(final String postId, String httpsDns, final RewardVideoListener rewardListener) {
        if (TextUtils.isEmpty(postId)) {
            if (null != rewardListener) {
                rewardListener.onError(0, "postid is empty", "8_4_" + postId);
            }
            return;
        }

        this.rewardListener = rewardListener;
        // For a ready ad, this reports loaded immediately to the newly stored listener and skips
        // the load.
        if (rewardVideoAd != null && rewardVideoAd.isAdReady()) {
            if (null != this.rewardListener) {
                this.rewardListener.onRewardVideoLoaded(rewardVideoAd);
            }
            return;
        }

        rewardVideoAd = new ATRewardVideoAd(App.getInstance().getContext(), postId);
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (null != AdTopManager.this.rewardListener) {
                    AdTopManager.this.rewardListener.onRewardVideoLoaded(rewardVideoAd);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // The ad is dropped first. The listener is read before clearRewardVideo also
                // clears it, so this error still reaches it.
                rewardVideoAd = null;
                if (null != AdTopManager.this.rewardListener) {
                    AdTopManager.this.rewardListener.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_4_" + postId);
                }
                clearRewardVideo();
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // The SDK network firm id is converted by ApkInstaller.toAdSourceKey and recorded
                // in AdLauncher when playback starts. The click handler records it again.
                AdLauncher.getInstance().setAdSource(ApkInstaller.getInstance().toAdSourceKey(atAdInfo.getNetworkFirmId()));
                if (null != AdTopManager.this.rewardListener) {
                    AdTopManager.this.rewardListener.onShow();
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                // A play failure releases the ad and the listener the same way a load failure
                // does.
                rewardVideoAd = null;
                if (null != AdTopManager.this.rewardListener) {
                    AdTopManager.this.rewardListener.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_4_" + postId);
                }
                clearRewardVideo();
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                // Cancels any pending 20 000 ms click task, so it cannot mark finished after the
                // video has closed.
                cancelHandlerCallbacks();
                rewardVideoAd = null;

                if (null != AdTopManager.this.rewardListener) {
                    AdTopManager.this.rewardListener.onClose();
                }
                // The listener is cleared after onClose, so callbacks from this closed ad reach no
                // one.
                AdTopManager.this.rewardListener = null;
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                // Firm id 8 refreshes the cached APK list from externalApkDir with argument "3".
                // Firm id 28 refreshes the download list from externalDownloadDir with argument
                // "5". Any other id sets the installer state to -1.
                if (8 == atAdInfo.getNetworkFirmId()) {
                    ApkInstaller.getInstance().setCacheApkFiles(ApkInstaller.getInstance().listSortedFiles(ApkInstaller.externalApkDir, "3"));
                } else if (28 == atAdInfo.getNetworkFirmId()) {
                    ApkInstaller.getInstance().setDownloadFiles(ApkInstaller.getInstance().listSortedFiles(ApkInstaller.externalDownloadDir, "5"));
                } else {
                    ApkInstaller.getInstance().setState(-1);
                }

                AdLauncher.getInstance().setAdSource(ApkInstaller.getInstance().toAdSourceKey(atAdInfo.getNetworkFirmId()));
                // After 20 seconds, mark as finished unless a download has started
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Every download callback below sets cancelled to true, and so does
                        // onInstalled with a non-empty file name. Any of them within the 20 000 ms
                        // keeps finished unset.
                        if (!ApkInstaller.getInstance().isCancelled()) {
                            ApkInstaller.getInstance().setFinished(true);
                        }
                    }
                }, 20000L);

                if (null != AdTopManager.this.rewardListener) {
                    AdTopManager.this.rewardListener.onClick();
                }
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                if (null != AdTopManager.this.rewardListener) {
                    AdTopManager.this.rewardListener.onRewardVerify();
                }
            }
        });

        // Each download callback logs its arguments and then updates ApkInstaller. Start, pause
        // and fail set state 1, finish sets 2, and install sets 3 or 4.
        rewardVideoAd.setAdDownloadListener(new ATAppDownloadListener() {
            @Override
            public void onDownloadStart(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Logger.log("AdTopManager", "onDownloadStart:" + atAdInfo.toString()
                        + "\nonDownloadStart: totalBytes: " + totalBytes + "\ncurrBytes:" + currBytes
                        + "\nfileName:" + fileName + "\nappName:" + appName);
                ApkInstaller.getInstance().setCancelled(true);
                // The file name is recorded both here and again on finish, so one download may add
                // the same path twice.
                ApkInstaller.getInstance().addFilePath(fileName);
                ApkInstaller.getInstance().setState(1);
            }

            @Override
            public void onDownloadUpdate(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Logger.log("AdTopManager", "onDownloadUpdate:" + atAdInfo.toString()
                        + "\nonDownloadUpdate: totalBytes: " + totalBytes + "\ncurrBytes:" + currBytes
                        + "\nfileName:" + fileName + "\nappName:" + appName);
                ApkInstaller.getInstance().setCancelled(true);
            }

            @Override
            public void onDownloadPause(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Logger.log("AdTopManager", "onDownloadPause:" + atAdInfo.toString()
                        + "\nonDownloadPause: totalBytes: " + totalBytes + "\ncurrBytes:" + currBytes
                        + "\nfileName:" + fileName + "\nappName:" + appName);
                ApkInstaller.getInstance().setCancelled(true);
                // A pause sets the same state 1 as a start or a failure.
                ApkInstaller.getInstance().setState(1);
            }

            @Override
            public void onDownloadFinish(ATAdInfo atAdInfo, long totalBytes, String fileName, String appName) {
                Logger.log("AdTopManager", "onDownloadFinish:" + atAdInfo.toString()
                        + "\nonDownloadFinish: totalBytes: " + totalBytes
                        + "\nfileName:" + fileName + "\nappName:" + appName);
                ApkInstaller.getInstance().setCancelled(true);
                ApkInstaller.getInstance().setState(2);
                // State 2 is set before the path is added.
                ApkInstaller.getInstance().addFilePath(fileName);
            }

            @Override
            public void onDownloadFail(ATAdInfo atAdInfo, long totalBytes, long currBytes, String fileName, String appName) {
                Logger.log("AdTopManager", "onDownloadFail:" + atAdInfo.toString()
                        + "\nonDownloadFail: totalBytes: " + totalBytes + "\ncurrBytes:" + currBytes
                        + "\nfileName:" + fileName + "\nappName:" + appName);
                ApkInstaller.getInstance().setCancelled(true);
                ApkInstaller.getInstance().setState(1);
            }

            @Override
            public void onInstalled(ATAdInfo atAdInfo, String fileName, String appName) {
                Logger.log("AdTopManager", "onInstalled:" + atAdInfo.toString()
                        + "\nonInstalled:" + "\nfileName:" + fileName + "\nappName:" + appName + "\ngetAddInstallAppName : " + ApkInstaller.getInstance().getPackageName());
                // An empty file name only logs and leaves cancelled unchanged, so it does not stop
                // a pending click task from setting finished.
                if (TextUtils.isEmpty(fileName)) {
                    Logger.log("AdTopManager", "loadRewardVideo-->重复安装");
                } else {
                    ApkInstaller.getInstance().setCancelled(true);
                }
                // State 4 is set when either the file name or ApkInstaller's stored package name
                // is empty, and state 3 when both are present. For example, fileName "a.apk" with
                // an empty package name gives 4.
                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(ApkInstaller.getInstance().getPackageName())) {
                    ApkInstaller.getInstance().setState(4);
                } else {
                    ApkInstaller.getInstance().setState(3);
                }
            }
        });

        rewardVideoAd.load();
    }

    /**
     * Checks postId first, then the activity. An activity that is finishing is rejected the same
     * way as a null one, with code 0 and the "8_1_" tag.
     */
    public void loadNativeAd(Activity activity, String postId, int adType, float expressWidth, NativeBannerListener nativeListener) {
        if (TextUtils.isEmpty(postId)) {
            if (null != nativeListener) {
                nativeListener.onError(0, "postid is empty", "8_1_" + postId);
            }
            return;
        }

        if (null == activity || activity.isFinishing()) {
            if (null != nativeListener) {
                nativeListener.onError(0, "activity is destroy", "8_1_" + postId);
            }
            return;
        }

        // A new loader for each call, so native loads never reuse or replace an earlier ad.
        NativeLoader nativeLoader = new NativeLoader();
        nativeLoader.load(activity, postId, adType, expressWidth, nativeListener);
    }

    /**
     * Keeps one native request and its listener. Nothing in the manager references the loader
     * after load returns.
     */
    private class NativeLoader {
        private ATNative nativeAd;
        private NativeBannerListener listener;

        public void load(Activity activity, String postId, int adType, float expressWidth, NativeBannerListener nativeListener) {
            this.listener = nativeListener;
            // The ad is bound to the activity, which was checked as not finishing just before this
            // call.
            nativeAd = new ATNative(activity, postId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    if (null != NativeLoader.this.listener) {
                        // Passes this loader's ad, which only a load failure clears.
                        NativeLoader.this.listener.onNativeLoaded(nativeAd);
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    // Cleared before the listener is notified, so the failed ad is never handed
                    // out.
                    nativeAd = null;

                    if (null != NativeLoader.this.listener) {
                        NativeLoader.this.listener.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_1_" + postId);
                    }
                }
            });

            Map<String, Object> localParams = new HashMap<>();
            // Width is converted from dp to px. Height 0 is passed in the extras, so only the
            // width is fixed for the request.
            localParams.put("key_width", AdUtils.getInstance().dpToPx(expressWidth));
            localParams.put("key_height", 0);
            nativeAd.setLocalExtra(localParams);
            nativeAd.makeAdRequest();
        }
    }

    /**
     * Keeps one banner view and its listener for a single load. Its close and failure callbacks
     * clear only this loader's view.
     */
    private class BannerLoader {
        private ATBannerView bannerView;
        private NativeBannerListener listener;

        public void load(Context context, String postId, float width, float height, NativeBannerListener bannerListener) {
            this.listener = bannerListener;
            bannerView = new ATBannerView(context);
            bannerView.setPlacementId(postId);
            Map<String, Object> localParams = new HashMap<>();
            // Width and height go into the request extras as px, and the same values size the
            // view's layout below.
            localParams.put("key_width", AdUtils.getInstance().dpToPx(width));
            localParams.put("key_height", AdUtils.getInstance().dpToPx(height));
            bannerView.setLocalExtra(localParams);
            // Height becomes px only when it is positive. With height 0, the layout uses
            // WRAP_CONTENT, while the extras above still carry dpToPx(0).
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AdUtils.getInstance().dpToPx(width),
                    (height > 0) ? AdUtils.getInstance().dpToPx(height) : ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerView.setLayoutParams(params);
            bannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    if (null != listener) {
                        // The unqualified listener is this loader's field, not the manager's, so
                        // parallel banners each report to their own caller.
                        listener.onBannerLoaded(bannerView);
                    }
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    if (null != listener) {
                        listener.onError(toErrorCode(adError), adError.getFullErrorInfo(), "8_3_" + postId);
                    }
                    // Dropped after the failure is reported. The view already handed out through
                    // onBannerLoaded is not touched.
                    bannerView = null;
                }

                @Override
                public void onBannerClicked(ATAdInfo atAdInfo) {
                }

                @Override
                public void onBannerShow(ATAdInfo atAdInfo) {
                }

                @Override
                public void onBannerClose(ATAdInfo atAdInfo) {
                    if (null != listener) {
                        listener.onClose();
                    }
                    bannerView = null;
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {

                }
            });
            // The listener and layout are set before loadAd so the first callback and the size
            // both apply to this request.
            bannerView.loadAd();
        }
    }

    /**
     * Drops the ad and its listener together. The next loadRewardVideo then builds a new ad
     * instead of reusing one, and callbacks from the old ad reach no listener.
     */
    public void clearRewardVideo() {
        rewardVideoAd = null;
        rewardListener = null;
    }

    /**
     * Drops the splash and its listener, so getSplashAd returns null and the next loadSplash
     * creates a new ad.
     */
    public void clearSplash() {
        splashAd = null;
        splashListener = null;
    }

    /**
     * Removes every pending runnable and message on the handler, including a 20 000 ms click task.
     * Does nothing when getHandler has never been called.
     */
    public void cancelHandlerCallbacks() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
