/*
 * Static helpers that show a message, turning a null or empty message into a blank one. The public
 * isShow flag can mute showShort, showLong and show for the whole process; show goes through
 * ToastUtils2's in-window view, while showToast hands the text to another ToastUtils class.
 */
package com.lanlevio.topsdk.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    private static String oldMsg;
    private static Toast toast = null;
    public static boolean isShow = true;
    private static long oneTime = 0;
    private static long twoTime = 0;

    /**
     * 短时间显示Toast
     */
    public static void showShort(Context context, CharSequence message) {
        if (message == null || TextUtils.isEmpty(message))
            message = "";
        // isShow is public and static, so any caller can turn these messages off everywhere.
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast
     */
    public static void showLong(Context context, CharSequence message) {
        if (message == null || TextUtils.isEmpty(message))
            message = "";
        if (isShow)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 以自定义样式短时间显示Toast，duration参数不起作用
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (message == null || TextUtils.isEmpty(message))
            message = "";
        // ToastUtils2 casts the context to Activity when it shows, so this path needs an Activity
        // context.
        if (isShow)
            ToastUtils2.makeText(context, message.toString(), ToastUtils2.LENGTH_SHORT).show();
    }

    /**
     * context is unused here, and isShow is not checked.
     */
    public static void showToast(Context context, String strText) {
        com.lanlevio.topsdk.ui.toast.ToastUtils.show(strText);
    }

}
