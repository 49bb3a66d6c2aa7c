/*
 * Opens the system overlay-permission screen for this app.
 */
package com.lanlevio.topsdk.ui.view.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开本应用的悬浮窗权限设置页
 */
public class IntentHelp {
    private static IntentHelp instance = new IntentHelp();

    public static IntentHelp getInstance() {
        return instance;
    }

    public void startIntent(Activity activity) {
        // The package: URI narrows the page to this app. startActivity throws
        // ActivityNotFoundException when nothing handles the action, and it isn't caught here.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
