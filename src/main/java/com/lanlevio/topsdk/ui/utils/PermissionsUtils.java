package com.lanlevio.topsdk.ui.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** 运行时权限检查 */
public class PermissionsUtils {

    /** 已授予该权限时返回 true（调用方 CustomerServiceFragment 此时才拨号，否则提示去开启权限） */
    public static boolean lacksPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
