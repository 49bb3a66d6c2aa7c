/*
 * Writes debug messages to logcat under one shared tag.
 */
package com.lanlevio.platfrom.log;

import android.util.Log;

public class YZXSDKLogger {
    public static final String TAG = "YZXSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
