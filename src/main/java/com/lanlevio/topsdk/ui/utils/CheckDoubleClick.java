/*
 * Throttles taps process-wide with one shared timestamp.
 */
package com.lanlevio.topsdk.ui.utils;

import android.os.SystemClock;

/**
 * 防止重复点击：距上一次被放行的调用不足 500 毫秒时返回 true
 */
public class CheckDoubleClick {
    private static final long INTERVAL = 500;
    /**
     * Starting at -500 lets the first call pass even at elapsedRealtime 0. Blocked calls don't
     * move lastTime, so taps at 0, 300 and 600 ms pass, block, pass.
     */
    private static long lastTime = -INTERVAL;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < INTERVAL) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
