/*
 * Runs under Robolectric, so the manifest's application class has already started when the test
 * begins. Checks three effects of that start: the crash handler becomes the default
 * uncaught-exception handler, an ordinary activity's create, start and resume are logged under the
 * SDK logger's tag, and a crash reaches the earlier default handler.
 */
package com.lanlevio.platfrom.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlevio.platfrom.crash.MyCrashHandler;
import com.lanlevio.platfrom.log.YZXSDKLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;

/** The Application installs the crash handler and logs every activity's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class YZXApplicationTest {

    @Test
    public void startInstallsCrashHandlerAndLifecycleLog() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YZXApplication);
        assertSame(MyCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        Robolectric.buildActivity(Activity.class).setup();
        StringBuilder log = new StringBuilder();
        // Messages are joined with newlines, so the contains check proves the three callbacks were
        // logged one straight after another and not merely somewhere in the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(YZXSDKLogger.TAG)) log.append(item.msg).append('\n');
        assertTrue(log.toString(), log.toString().contains("Activity onCreate\nActivity onStart\nActivity onResume"));

        // a crash is logged and handed on to the handler that was there before
        final Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        // init runs again after the default was replaced, so the handler now sees the lambda as
        // the previous handler. The crash below goes through whatever init installed.
        MyCrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, seen[0]);
    }
}
