/*
 * Gives Flutter the app's temporary, external cache and documents directory paths over
 * "path.provider.plugin". Documents map to the private "flutter" directory, with app_flutter under
 * the data directory as fallback; external caches come back as a list that may be empty.
 */
package com.example.caption.java.plugin;

import android.content.Context;
import android.os.Build;

import com.example.caption.App;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathProviderPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * getDataDir exists only from API 24 (N); older versions read dataDir from ApplicationInfo.
     */
    private static String getDataDirPath(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getDataDir().getPath()
                : context.getApplicationInfo().dataDir;
    }

    private String getFlutterDirPath(Context context) {
        // getDir creates the directory if needed, under the data directory with an "app_" prefix,
        // which the fallback path reproduces.
        File flutterDir = context.getDir("flutter", Context.MODE_PRIVATE);
        if (flutterDir == null) {
            // 退回到数据目录下的 app_flutter
            File dataDir = new File(getDataDirPath(context));
            flutterDir = new File(dataDir, "app_flutter");
        }
        return flutterDir.getPath();
    }

    private List<String> getExternalCacheDirPaths(Context context) {
        List<String> paths = new ArrayList<>();
        // From KitKat every external cache directory is listed; null entries stand for unavailable
        // storage and are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// KitKat 及之上
            for (File file : context.getExternalCacheDirs()) {
                if (file != null) {
                    paths.add(file.getAbsolutePath());
                }
            }
        } else {
            File file = context.getExternalCacheDir();
            if (file != null) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    private String getCacheDirPath() {
        return App.getInstance().getContext().getCacheDir().getPath();
    }

    /**
     * 注册插件
     */
    public void register(FlutterEngine flutterEngine) {
        //创建MethodChannel对象
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "path.provider.plugin");
        //设置MethodCallHandler
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if ("getTemporaryDirectory".equals(call.method)) {
            if (result == null) {
                return;
            }
            String cacheDirPath = getCacheDirPath();
            result.success(cacheDirPath);
        } else if ("getExternalCacheDirectories".equals(call.method)) {
            if (result == null) {
                return;
            }
            List<String> cacheDirPaths = getExternalCacheDirPaths(App.getInstance().getContext());
            // The list is sent as built, so Dart gets an empty list when no external storage is
            // available.
            result.success(cacheDirPaths);
        } else if ("getApplicationDocumentsDirectory".equals(call.method)) {
            if (result == null) {
                return;
            }
            String flutterDirPath = getFlutterDirPath(App.getInstance().getContext());
            result.success(flutterDirPath);
        } else {
            if (result == null) {
                return;
            }
            result.success("");
        }
    }
}
