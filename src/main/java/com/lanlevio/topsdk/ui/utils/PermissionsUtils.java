/*
 * Checks one permission for the running app.
 */
package com.lanlevio.topsdk.ui.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** 运行时权限检查 */
public class PermissionsUtils {

    /** 没有授予该权限时返回 true */
    public static boolean lacksPermission(Context context, String permission) {
        // The pid and uid of this process select the app's own grant. Any result other than
        // granted counts as lacking.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED;
    }
}
