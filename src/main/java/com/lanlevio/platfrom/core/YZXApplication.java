/*
 * Starts the ad plugin and crash handler with the application, then registers one
 * AppLifecycleHandler for activity lifecycle events. The field keeps that instance so onTerminate
 * can unregister it.
 */
package com.lanlevio.platfrom.core;

import android.app.Application;

import com.lanlevio.platfrom.core.plugin.ad.YZXAd;
import com.lanlevio.platfrom.crash.AppLifecycleHandler;
import com.lanlevio.platfrom.crash.MyCrashHandler;

public class YZXApplication extends Application{
    private AppLifecycleHandler handler=new AppLifecycleHandler();
    @Override
    public void onCreate() {
        super.onCreate();
        YZXAd.getInstance().init(this);
        MyCrashHandler.getInstance().init(this);
        registerActivityLifecycleCallbacks(handler);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(handler);
    }
}
