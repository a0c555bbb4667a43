/*
 * Picks the image permission by API level and answers through the callback before returning; the
 * user's later grant or denial arrives in the activity's onRequestPermissionsResult under the same
 * requestCode.
 */
package com.example.caption.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks the image-read permission before a photo is picked.
 */
public class PhotoSelector {

    /**
     * Reports 1 when the permission is held. Otherwise it asks for it under requestCode and reports 0.
     */
    public void select(int requestCode, Activity activity, SelectCallback callback) {
        // From API 33 on, image access is asked for through READ_MEDIA_IMAGES instead of
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess(1);
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        // A value of 0 only means a request was made; the user has not answered yet when this
        // callback runs.
        callback.onSuccess(0);
    }

    public interface SelectCallback {
        void onSuccess(int value);
    }
}
