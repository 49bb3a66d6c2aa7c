/*
 * Static helpers for popups: a guard that throws IllegalStateException unless it is called on the
 * main thread, and a setter for an Activity window's alpha that also turns background dimming on
 * or off.
 */
package com.lanlevio.topsdk.ui.view.popup;

import android.app.Activity;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

public final class DialogUtils {
    public DialogUtils() {
    }

    public static void checkMainThread() {
        if(!isMainThread()) {
            throw new IllegalStateException("请不要在子线程中做弹窗操作");
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }


    /**
     * An alpha of exactly 1.0f clears FLAG_DIM_BEHIND; any other value, for example 0.5f, sets it.
     */
    public static void setBackgroundAlpha(Activity mContext,float alpha) {
        WindowManager.LayoutParams lp =     mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        Window window = mContext.getWindow();
        if (window != null) {
            if (alpha == 1.0f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(lp);
        }
    }
}
