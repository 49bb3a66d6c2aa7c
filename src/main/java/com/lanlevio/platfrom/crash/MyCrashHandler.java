/*
 * Installs itself as the process-wide handler for uncaught exceptions. It logs each crash with its
 * stack trace and then passes it on to the handler it replaced.
 */
package com.lanlevio.platfrom.crash;

import android.content.Context;
import android.util.Log;

import com.lanlevio.platfrom.log.YZXSDKLogger;

/**
 * 全局未捕获异常：记录日志后交给原来的处理器
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    private static MyCrashHandler instance = new MyCrashHandler();
    /**
     * The handler that was in place at the first init, or null if there was none.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static MyCrashHandler getInstance() {
        return instance;
    }

    /** 再次调用时不会把自己当作原来的处理器 */
    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(YZXSDKLogger.TAG, "crash in " + t.getName(), e);
        // With no earlier handler, the crash is only logged here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
