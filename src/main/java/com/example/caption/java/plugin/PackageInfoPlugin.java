/*
 * Serves app metadata to Flutter on "packageInfo.plugin": the label read through PackageManager, a
 * fixed version name, version code and package name, and the launcher icon as a Base64 PNG.
 * Unknown method names succeed with an empty string.
 */
package com.example.caption.java.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.example.caption.App;
import com.example.caption.image.ImageBase64;
import com.example.caption.image.ImageSaver;
import com.inane.conspectus.caption.R;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PackageInfoPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * 获取应用程序名称
     */
    private String getAppName() {
        // Tries the label from getApplicationInfo first, then the labelRes string resource; any
        // failure, including a label that is not a String, leaves an empty string rather than
        // throwing.
        Context context = App.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 67108864);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appName = "";
        try {
            appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo)
                    : context.getResources().getString(context.getApplicationInfo().labelRes));
        } catch (Throwable t) {
        }
        return appName;
    }

    /**
     * 注册插件
     */
    public void register(FlutterEngine flutterEngine) {
        //创建MethodChannel对象
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "packageInfo.plugin");
        //设置MethodCallHandler
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        if ("appName".equals(call.method)) {
            //App名称
            String appName = getAppName();
            if (result == null) {
                return;
            }
            result.success(appName);
        } else if ("version".equals(call.method)) {
            //版本号
            if (result == null) {
                return;
            }
            // Version, version code and package name are fixed in code, not read from the
            // installed package, so they stay as written here whatever the device reports.
            String version = "4.00.09";
            result.success(version);
        } else if ("versionCode".equals(call.method)) {
            //版本号
            if (result == null) {
                return;
            }
            // The version code is sent as a String, e.g. "40009", not as an int.
            String versionCode = String.valueOf(40009);
            result.success(versionCode);
        } else if ("packageName".equals(call.method)) {
            //包名
            if (result == null) {
                return;
            }
            String packageName = "com.inane.conspectus.caption";
            result.success(packageName);
        } else if ("appIcon".equals(call.method)) {
            //图标
            Drawable image = ContextCompat.getDrawable(App.getInstance().getContext(), R.drawable.ic_launcher);
            Bitmap bitmap = ImageSaver.drawableToBitmap(image);
            String base64 = ImageBase64.encodeBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
            if (result == null) {
                return;
            }
            result.success(base64);
        } else {
            if (result == null) {
                return;
            }
            result.success("");
        }
    }
}
