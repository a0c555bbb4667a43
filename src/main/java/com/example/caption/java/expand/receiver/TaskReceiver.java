/*
 * Handles package-install broadcasts. It returns early when the intent has no action or no package
 * data. For ACTION_PACKAGE_ADDED it passes the installed package name to ApkInstaller, records the
 * background time on App and sends event type "11" through AdTaskPlugin.
 */
package com.example.caption.java.expand.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.example.caption.App;
import com.example.caption.ad2.ApkInstaller;
import com.example.caption.ad.sdk.util.Logger;
import com.example.caption.java.plugin.AdTaskPlugin;

public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("Receiver", "onReceive-->action:" + action);
        // For package broadcasts the data URI has the form "package:<name>", so the
        // scheme-specific part is the package name.
        if (intent.getData() == null || TextUtils.isEmpty(intent.getData().getSchemeSpecificPart())) {
            return;
        }
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            String install = intent.getData().getSchemeSpecificPart();
            Logger.info("Receiver", "install:" + install);
            ApkInstaller.getInstance().setPackageName(install);
            App.getInstance().recordBackgroundTime();
            AdTaskPlugin.getInstance().sendEventType("11");
        }
    }
}
