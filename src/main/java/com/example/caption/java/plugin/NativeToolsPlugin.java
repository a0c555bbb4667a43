/*
 * Answers Flutter calls on "native.tools.plugin": opening or probing URLs with a VIEW intent,
 * formatting timestamps, and saving image bytes through ImageSaver. Each branch reads its
 * arguments, checks result, then calls a helper that uses App's context; unknown method names
 * succeed with an empty string.
 */
package com.example.caption.java.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.example.caption.App;
import com.example.caption.image.ImageSaver;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;

public class NativeToolsPlugin implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    /**
     * Returns true only when some activity can handle the URL; NEW_TASK is needed because the
     * start comes from a non-activity context.
     */
    private boolean openUrl(String url) {
        Context context = App.getInstance().getContext();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Same resolution as openUrl without starting anything, so true means openUrl would find a
     * handler for that URL at that moment.
     */
    private boolean canOpenUrl(String url) {
        Context context = App.getInstance().getContext();
        if (context == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return true;
        }
        return false;
    }

    private String formatTime(String time, String format) {
        // An empty or unparsable time leaves t at 0, which later falls back to the current time.
        long t = 0;
        if (!TextUtils.isEmpty(time)) {
            try {
                t = Long.parseLong(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // 10位时间戳为秒
        if (time != null && time.length() == 10) {
            // e.g. "1234567890" becomes 1234567890000 ms; a 13-digit value is used as milliseconds
            // unchanged.
            t *= 1000;
        }
        if (t == 0) {
            t = System.currentTimeMillis();
        }
        // format must be a SimpleDateFormat pattern; the default locale and time zone apply.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(t);
    }

    /**
     * 注册插件
     */
    public void register(FlutterEngine flutterEngine) {
        //创建MethodChannel对象
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "native.tools.plugin");
        //设置MethodCallHandler
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("browserLaunch".equals(call.method)) {
            String url = call.argument("url");
            // result is checked before any work, so with a null result the URL is never opened.
            if (result == null) {
                return;
            }
            boolean openUrl = openUrl(url);
            result.success(openUrl);
        } else if ("canLaunchUrl".equals(call.method)) {
            String url = call.argument("url");
            if (result == null) {
                return;
            }
            boolean canOpen = canOpenUrl(url);
            result.success(canOpen);
        } else if ("timeFormat".equals(call.method)) {
            String time = call.argument("time");
            String format = call.argument("format");
            if (result == null) {
                return;
            }
            String value = formatTime(time, format);
            result.success(value);
        } else if ("saveImageToGallery".equals(call.method)) {
            byte[] bytes = call.argument("imageBytes");
            int quality = call.argument("quality");
            String name = call.argument("name");
            if (bytes == null) {
                if (result != null) {
                    result.error("-1", "图片为空", "");
                }
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ImageSaver.saveBitmap(bitmap, quality, name);
            if (result == null) {
                return;
            }
            // Success is an empty string; nothing from saveBitmap is reported back.
            result.success("");
        } else {
            if (result == null) {
                return;
            }
            result.success("");
        }
    }
}
