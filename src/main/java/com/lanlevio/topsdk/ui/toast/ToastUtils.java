/*
 * Shows short system toasts with the Application saved by init. It runs directly on the main
 * thread and posts there from other threads.
 */
package com.lanlevio.topsdk.ui.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 系统 Toast：init 保存 Application，show 可在任意线程调用，在主线程显示
 */
public class ToastUtils {
    /**
     * Must be set by init before any show, since Toast.makeText uses it as the context.
     */
    private static Application sApplication;
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(final CharSequence text) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sApplication, text, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows synchronously; from other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }
}
