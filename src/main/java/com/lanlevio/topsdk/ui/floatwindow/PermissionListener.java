/*
 * Result callback for adding the floating window to an app window.
 */
package com.lanlevio.topsdk.ui.floatwindow;

/** 悬浮窗加入窗口的结果（应用内窗口，不需要悬浮窗权限） */
public interface PermissionListener {
    void onSuccess();

    void onFail();
}
