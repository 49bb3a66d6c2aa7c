/*
 * Reads two channel splash switches from the application's manifest meta-data, fetching the bundle
 * afresh on every call.
 */
package com.lanlevio.mfsdk.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 渠道闪屏配置，来自清单的 meta-data：MF_SKIP_SPLASH（true 时跳过闪屏），
 * MF_CHANNEL_SPLASH（渠道自己的闪屏Activity类名）
 */
public class ChannelHelp {

    /**
     * Returns an empty bundle when the app has no meta-data or its package lookup fails, so
     * callers can read keys without null checks.
     */
    private static Bundle meta(Activity activity) {
        try {
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta != null ? meta : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static boolean isSkipSplash(Activity activity) {
        return meta(activity).getBoolean("MF_SKIP_SPLASH", false);
    }

    /**
     * When MF_CHANNEL_SPLASH names an activity class, starts it within this package and returns
     * true; when the key is absent it starts nothing and returns false.
     */
    public static boolean isChannelStart(Activity activity) {
        String splash = meta(activity).getString("MF_CHANNEL_SPLASH");
        if (splash == null) {
            return false;
        }
        activity.startActivity(new Intent().setClassName(activity, splash));
        return true;
    }
}
