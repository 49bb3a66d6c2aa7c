/*
 * Logs each activity lifecycle event it receives under the YZXSDK tag, written as the activity's
 * simple class name followed by the event name.
 */
package com.lanlevio.platfrom.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanlevio.platfrom.log.YZXSDKLogger;

/**
 * 记录每个Activity的生命周期
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Simple names drop the package, so two activities with the same class name log identical
     * lines.
     */
    private void log(Activity activity, String event) {
        YZXSDKLogger.d(activity.getClass().getSimpleName() + " " + event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "onStop");
    }

    /**
     * State saving produces no log line.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "onDestroy");
    }
}
