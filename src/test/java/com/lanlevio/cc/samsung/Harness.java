package com.lanlevio.cc.samsung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.stub.server.TopStubServer;
import com.lanlevio.topsdk.ui.floatwindow.FloatWindow;
import com.lanlevio.topsdk.ui.utils.CheckDoubleClick;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helpers: the server stand-in on a free port, the example game started as the program
 * starts it, waiting for network answers, taps as a player makes them, and the SDK's own process-wide
 * state put back between tests (Robolectric keeps static fields from test to test).
 */
public class Harness {
    public static final File DATA = new File("stubs/server/data");

    /** Starts the stand-in on a free port and points the manifest's settings at it. */
    public static TopStubServer startServer(File dataDir) throws Exception {
        TopStubServer server = TopStubServer.start(0, dataDir);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = info.applicationInfo.metaData;
        String base = "http://127.0.0.1:" + server.getPort();
        meta.putString("TOP_BASE_URL", base);
        meta.putString("YZX_ORDER_URL", base + "/platform/order");
        return server;
    }

    /** Puts the SDK's process-wide state back as a new process has it. */
    public static void reset() throws Exception {
        try {
            FloatWindow.destroy();
        } catch (IllegalStateException e) {
            // the window's pending layout pass belonged to the previous test's looper
        }
        UserLoginHelper flags = UserLoginHelper.getInstance();
        flags.setLogin(false);
        flags.setInit(false);
        flags.setNotici(false);
        flags.setUpdate(false);
        flags.setShowSelectView(false);
        flags.setShowLoginDialog(false);
        setStatic(CheckDoubleClick.class, "lastTime", -10000L);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the example game activity and waits for the SDK's init result. */
    public static GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor("init result", () -> results(game).contains("onResult 1") || results(game).contains("onResult 2"));
        return game;
    }

    /** What the game's listener has received so far. */
    public static String results(Activity game) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    /** Taps the game's button with this text. */
    public static void gameButton(Activity game, String text) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                tap(child);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Runs the main looper, letting network answers arrive, until the condition holds (10 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A player's tap: some time passes first, as it does between two real taps. */
    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        if (!view.performClick()) throw new AssertionError("view has no click listener: " + view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's dialog fragment shown under this tag, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(Activity activity, String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? (T) f : null;
    }

    /** The popup window shown last, if it is still showing. */
    public static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /** A view by its resource name, under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        T v = (T) root.findViewById(id);
        if (v == null) throw new AssertionError("no view " + name);
        return v;
    }

    /** The visible texts under root, joined by " | ". */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.length() > 0) sb.append(sb.length() > 0 ? " | " : "").append(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
