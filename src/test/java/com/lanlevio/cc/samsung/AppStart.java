/*
 * Drives the app's real start path under Robolectric against TopStubServer: the launcher activity
 * found in the manifest, then whatever activity it starts, then a visitor login. After each stage,
 * show prints what is on screen. That includes the activity's visible texts, any showing SDK
 * dialog fragment, the "spl" image, the float window and the latest popup. main runs the test
 * through JUnitCore, so it can be started as a plain program.
 */
package com.lanlevio.cc.samsung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanlevio.stub.server.TopStubServer;
import com.lanlevio.topsdk.ui.floatwindow.FloatWindow;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command: Robolectric plays Android. It starts the server stand-in on the port the
 * manifest names, launches the launcher activity as a device would, lets the main looper run, and
 * prints which activity and which SDK screen show, with their visible texts; then it logs in as a
 * visitor, as a player would. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner, so the runner sees it when it
        // starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        // Only failures are printed; the exit code is 0 when the test passed and 1 otherwise, so a
        // script can check it.
        for (org.junit.runner.notification.Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Fixed port 18090, unlike Harness.startServer, which asks for port 0 and rewrites the
        // manifest's URLs.
        TopStubServer server = TopStubServer.start(18090, Harness.DATA);
        try {
            Harness.grantAllPermissions();
            Application app = RuntimeEnvironment.getApplication();
            // The package manager resolves the manifest's launcher activity; its class is then
            // loaded by name, so no activity class is named in this code.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            show(splash);
            // Advances the main looper's clock by three seconds so delayed work the first activity
            // posted runs; if it has started no activity by then, next is null and the following
            // line throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity game = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Any "onResult" counts, success or failure, so this wait ends on either init outcome.
            Harness.waitFor("init", () -> Harness.results(game).contains("onResult"));
            show(game);

            Harness.gameButton(game, "登录");
            Harness.waitFor("login screen", () -> Harness.dialog(game, "mflogintype") != null);
            show(game);
            DialogFragment type = Harness.dialog(game, "mflogintype");
            ((CheckBox) Harness.view(type.getView(), "yzx_top_slogin_cb")).setChecked(true);
            Harness.tap(Harness.view(type.getView(), "yzx_top_slogin_visitor"));
            Harness.waitFor("visitor login", () -> Harness.results(game).contains("onLoginResult"));
            show(game);
        } finally {
            // Runs even when a step throws or times out, so the fixed port is freed for the next
            // run.
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("== activity " + activity.getClass().getSimpleName() + ": "
                + Harness.texts(activity.getWindow().getDecorView()));
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                System.out.println("   SDK screen " + f.getClass().getSimpleName() + ": "
                        + Harness.texts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        // getIdentifier returns 0 when the layout has no "spl" view; the null check below covers
        // activities without it.
        ImageView splash = activity.findViewById(activity.getResources().getIdentifier("spl", "id", activity.getPackageName()));
        // image returns 0 for an empty ImageView, so only a resource-backed drawable is printed.
        if (splash != null && Harness.image(splash) != 0) {
            System.out.println("   image " + activity.getResources().getResourceEntryName(Harness.image(splash)));
        }
        // FloatWindow.get() is null once the window is destroyed, hence the check before
        // isShowing.
        if (FloatWindow.get() != null && FloatWindow.get().isShowing()) {
            System.out.println("   SDK float window showing");
        }
        PopupWindow popup = Harness.popup();
        if (popup != null) {
            System.out.println("   SDK popup: " + Harness.texts(popup.getContentView()));
        }
    }
}
