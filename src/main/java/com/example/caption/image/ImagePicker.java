/*
 * Opens the system content picker for images and turns its result into a file path. pickImage
 * stores the two callbacks and starts the picker with request code 1101. onActivityResult then
 * resolves the returned content URI through ImageSaver.getPathFromUri and calls exactly one
 * callback: success with the path, or an error when nothing was picked or no path could be
 * resolved.
 */
package com.example.caption.image;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.example.caption.App;

import io.flutter.plugin.common.PluginRegistry;

public class ImagePicker implements PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {
    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Each call replaces the stored listeners, so only the most recent pickImage call is answered.
     */
    public void pickImage(Activity activity, SuccessListener successListener, ErrorListener errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
        //隐式打开选择图片功能
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 1101 is the code that onActivityResult checks, so the two values must stay equal.
        activity.startActivityForResult(intent, 1101);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is reported as no image chosen. Returning false leaves the result
        // visible to other listeners.
        if (requestCode == 1101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // A null or empty path means the URI was not a content URI or its DATA column
                    // could not be read.
                    String path = ImageSaver.getPathFromUri(data.getData(), App.getInstance());
                    if (!TextUtils.isEmpty(path)) {
                        successListener.onSuccess(path);
                    } else {
                        errorListener.onError("文件路径不正确", "");
                    }
                } else {
                    errorListener.onError("未选择图片", "");
                }
            } else {
                errorListener.onError("未选择图片", "");
            }
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are never handled here; false leaves them for other listeners.
        return false;
    }

    @FunctionalInterface
    public interface SuccessListener {
        void onSuccess(String path);
    }

    @FunctionalInterface
    public interface ErrorListener {
        void onError(String error, String message);
    }
}
