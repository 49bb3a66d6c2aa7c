package com.lanlevio.platfrom.core.plugin.ad;

import android.app.Application;

import com.lanlevio.platfrom.log.YZXSDKLogger;

/**
 * Stand-in for the platform's ad plugin: no ad network is configured in this build, so init only
 * logs that. An ad network would be initialised here.
 */
public class YZXAd {
    private static YZXAd instance = new YZXAd();

    public static YZXAd getInstance() {
        return instance;
    }

    public void init(Application application) {
        YZXSDKLogger.d("YZXAd: no ad network configured for " + application.getPackageName());
    }
}
