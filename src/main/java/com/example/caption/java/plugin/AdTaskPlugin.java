/*
 * Bridges a reward-ad install task between Flutter and native code over the "task.method" channel.
 * A "queryStatus" call with event 2 starts the flow: resolveStatus either launches an installed
 * app, installs a found APK file, or loads a reward ad whose ShowInfo title becomes adSource.
 * Event 1 reports a numeric status as a JSON string, and event 0 clears the task state. Status
 * comes from adSource, the installer singleton's finished flag, package name, state and download
 * files, and the time the app has spent in the background. The flags pending, rewarded and
 * finished are set along the way and persist until reset.
 */
package com.example.caption.java.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.example.caption.App;
import com.example.caption.ad.callback.AdCallback;
import com.example.caption.ad2.AdLauncher;
import com.example.caption.ad2.AdTopManager;
import com.example.caption.ad2.ApkInstaller;
import com.example.caption.ad.model.ShowInfo;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

import rx.functions.Action1;

public class AdTaskPlugin implements MethodChannel.MethodCallHandler {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile AdTaskPlugin instance = null;
    private MethodChannel channel;
    private String adSource, packageName;
    /**
     * pending is set when an APK install is started, rewarded when the installed app is launched,
     * and finished once status 3 has been seen; all four are set back to false only in reset.
     */
    private boolean pending, rewarded, disabled, finished;
    /**
     * Background time in whole seconds after which an installed app counts as complete; e.g. 25 s
     * in the background with the default 20 turns status 2 into 3.
     */
    private int timeoutSeconds = 20;

    private AdTaskPlugin() {
    }

    public static AdTaskPlugin getInstance() {
        if (instance == null) {
            synchronized (AdTaskPlugin.class) {
                if (instance == null) {
                    instance = new AdTaskPlugin();
                }
            }
        }
        return instance;
    }

    //0:未知
    //1:未安装
    //2:已安装
    //3:已完成
    //4:等待中
    //5:已关闭
    private int resolveStatus(boolean isShow, String id, String scene, String message) {
        // computeStatus runs before the disabled check, so its side effects still happen when
        // disabled: it refreshes packageName and may move the installer to state 3.
        int status = computeStatus();
        if (disabled) {
            return 5;
        }

        // Once computeStatus reports 3, finished latches, and later calls return 3 even if the
        // installer checks change.
        if (3 == status) {
            finished = true;
        }

        if (finished || 3 == status) {
            return 3;
        }

        // Show path acts on the current state; if neither branch applies, an ad is loaded and the
        // computed status falls through to the end.
        if (isShow) {
            // isInstalled re-checks the device, so status 2 alone does not launch; launching sets
            // rewarded, which keeps source "1" at 2 or 3 in computeStatus.
            if (2 == status && ApkInstaller.getInstance().isInstalled(getContext(), packageName)) {
                rewarded = true;
                sendEventType("12");
                ApkInstaller.getInstance().launchApp(getContext(), packageName);
                return 2;
            }
            File file = ApkInstaller.getInstance().findExistingApkFile(adSource);
            // An APK file for adSource plus status 1 starts installation and sets pending, which
            // computeStatus uses for source "1" to treat a known package name as installed.
            if (1 == status && file != null) {
                pending = true;
                sendEventType("10");
                ApkInstaller.getInstance().installApk(getContext(), file);
                return 1;
            }
            loadAd(id, scene, message);
        } else {
            // Query path only reads; unlike the show path, it reports 1 when an APK file exists,
            // even for status 2 if the app is not found on the device.
            if (TextUtils.isEmpty(adSource)) {
                return 0;
            }
            if (2 == status && ApkInstaller.getInstance().isInstalled(getContext(), packageName)) {
                return 2;
            }
            File file = ApkInstaller.getInstance().findExistingApkFile(adSource);
            if ((1 == status || 2 == status) && file != null) {
                return 1;
            }
            if (4 == status) {
                return 4;
            }
        }
        // Otherwise the computed value is returned as is, e.g. status 2 for an app not found on
        // the device and with no APK file stays 2.
        return status;
    }

    /**
     * Events reach Dart only after register has set the channel; earlier calls are dropped without
     * error.
     */
    private void sendEvent(String key, Object value) {
        if (channel != null) {
            channel.invokeMethod(key, value);
        }
    }

    private void loadAd(String id, String scene, String message) {
        // The installer's finished and cancelled flags are cleared before loading, even when id is
        // empty and no ad is requested.
        ApkInstaller.getInstance().setFinished(false);
        ApkInstaller.getInstance().setCancelled(false);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        new AdLoader().load(id, scene, message);
    }

    private Context getContext() {
        return App.getInstance().getContext();
    }

    /**
     * Derives the status: 0 without adSource, 3 when finished with nothing downloaded, then for
     * source "1" an install-and-background-time rule, and for other sources 2 or 3 when a package
     * name is known, else 1.
     */
    private int computeStatus() {
        boolean isFinished = ApkInstaller.getInstance().isFinished();
        // packageName is refreshed from the installer on every call, before the adSource check.
        packageName = ApkInstaller.getInstance().getPackageName();
        if (TextUtils.isEmpty(adSource)) {
            return 0;
        }

        //捕捉安装包
        File downloadFile = ApkInstaller.getInstance().findDownloadFile("5");
        //捕捉安装包
        File cacheApkFile = ApkInstaller.getInstance().findDownloadFile("3");
        // The task counts as complete when it is finished and has either no package name (adSource
        // "1") or neither download.
        if (("1".equals(adSource) && isFinished && TextUtils.isEmpty(packageName))
                || (isFinished && (downloadFile == null && cacheApkFile == null))) {
            return 3;
        }
        // Background duration is milliseconds truncated to whole seconds; e.g. 19,999 ms gives 19,
        // still below the default 20.
        int duration = (int) (App.getInstance().getBackgroundDuration() / 1000);
        if ("1".equals(adSource)) {
            // For source "1", three routes lead to the installed-or-complete rule: installer state
            // 3 with a package name, a package name after an install was started (which also sets
            // installer state 3), or a launched reward.
            if (3 == ApkInstaller.getInstance().getState() && !TextUtils.isEmpty(packageName)) {
                if (duration >= timeoutSeconds) {
                    return 3;
                } else {
                    return 2;
                }
            } else if (!TextUtils.isEmpty(packageName) && pending) {
                ApkInstaller.getInstance().setState(3);
                if (duration >= timeoutSeconds) {
                    return 3;
                } else {
                    return 2;
                }
            } else if (rewarded) {
                if (duration >= timeoutSeconds) {
                    return 3;
                } else {
                    return 2;
                }
            }
            // Installer state 4 counts as complete for source "1"; anything else reads as not
            // installed.
            if (4 == ApkInstaller.getInstance().getState()) {
                return 3;
            }
            return 1;
        } else {
            // For other sources, any known package name counts as installed, and as complete once
            // the timeout is reached.
            if (!TextUtils.isEmpty(packageName)) {
                if (duration >= timeoutSeconds) {
                    return 3;
                } else {
                    return 2;
                }
            }
        }
        return 1;
    }

    /**
     * Clears adSource, the four flags and the installer, but leaves channel, packageName and
     * timeoutSeconds; packageName is refreshed by the next computeStatus.
     */
    private void reset() {
        adSource = null;
        ApkInstaller.getInstance().reset();
        ApkInstaller.getInstance().setCancelled(false);
        finished = false;
        rewarded = false;
        pending = false;
        disabled = false;
    }

    /**
     * 注册插件
     */
    public void register(FlutterEngine flutterEngine) {
        //创建MethodChannel对象
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "task.method");
        //设置MethodCallHandler
        channel.setMethodCallHandler(this);
    }

    /**
     * Sends the type string to Dart as method "event_type" on the task channel.
     */
    public void sendEventType(String type) {
        sendEvent("event_type", type);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Only "queryStatus" is handled; any other method name gets no reply.
        if ("queryStatus".equals(call.method)) {
            int event = call.argument("event");
            // tips is used as the ad message on the show path only; the query path ignores it.
            String message = call.argument("tips");
            switch (event) {
                //打开广告界面
                case 2:
                    String id = call.argument("id");
                    String scene = call.argument("scene");
                    // The show path never completes result; its progress reaches Dart through
                    // event_type calls instead.
                    resolveStatus(true, id, scene, message);
                    break;
                //状态查询
                case 1:
                    //0:未知
                    //1:未安装
                    //2:已安装
                    //3:已完成
                    //4:等待中
                    //5:已关闭
                    if (result == null) {
                        return;
                    }
                    int status = resolveStatus(false, null, null, message);
                    // The status goes out as a JSON string holding a quoted number, e.g.
                    // {"status":"2"}.
                    result.success("{\"status\":\"" + status + "\"}");
                    break;
                //重置任务
                case 0:
                    reset();
                    if (result == null) {
                        return;
                    }
                    result.success("{\"status\":\"0\"}");
                    break;
                default:
                    if (result != null) {
                        result.error("0", "unknown 'event'", null);
                    }
                    break;
            }
        }
    }

    /**
     * Shows a reward ad, forwards only clicks (as event type "9"), and takes the title of each
     * emitted ShowInfo as the new adSource; the other callbacks do nothing.
     */
    private class AdLoader {
        public void load(String id, String scene, String message) {
            AdLauncher.getInstance().showRewardAdSimple(id, scene, message, new AdCallback() {
                @Override
                public void onAdSource(String source) {

                }

                @Override
                public void onError(int code, String error, String adPlatformName) {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onAdTip(String adTip) {

                }

                @Override
                public void onClick() {
                    sendEventType("9");
                }

                @Override
                public void onRewardVerify() {

                }
            }).subscribe(new Action1<ShowInfo>() {
                @Override
                public void call(ShowInfo data) {
                    // A non-empty title becomes adSource, which computeStatus depends on. Otherwise
                    // adSource is cleared and the status reads 0 until the next load.
                    if (data != null && !TextUtils.isEmpty(data.getTitle())) {
                        adSource = data.getTitle();
                    } else {
                        adSource = null;
                        ApkInstaller.getInstance().setFinished(false);
                    }
                    // The stored reward video is cleared after each emission, whether or not a
                    // title was found.
                    AdTopManager.getInstance().clearRewardVideo();
                }
            });
        }
    }
}
