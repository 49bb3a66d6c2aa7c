package com.lanlevio.cc.samsung;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.stub.server.TopStubServer;
import com.lanlevio.topsdk.ui.floatwindow.FloatWindow;
import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.CheckDoubleClick;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import org.json.JSONObject;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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

    /** A copy of the stand-in's data with these top-level keys of init.json replaced. */
    public static File data(TemporaryFolder tmp, String initKeys) throws Exception {
        File dir = tmp.newFolder();
        for (File f : DATA.listFiles()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        return edit(dir, initKeys);
    }

    /** Replaces these top-level keys of the init.json in dir. */
    public static File edit(File dir, String initKeys) throws Exception {
        File init = new File(dir, "init.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(init.toPath()), "UTF-8"));
        JSONObject keys = new JSONObject(initKeys);
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String k = it.next();
            json.put(k, keys.get(k));
        }
        Files.write(init.toPath(), json.toString().getBytes("UTF-8"));
        return dir;
    }

    /** Posts a form to the stand-in and returns its answer. */
    public static String post(TopStubServer server, String path, Map<String, String> form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) body.add(e.getKey(), e.getValue());
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + path).post(body.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Grants every permission the manifest asks for. */
    public static void grantAllPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Puts the SDK's process-wide state back as a new process has it. */
    public static void reset() throws Exception {
        try {
            FloatWindow.destroy();
        } catch (IllegalStateException e) {
            // the window's pending layout pass belonged to the previous test's looper
        }
        // a new helper, and the old one cut off as a new process would have it: a plain handler
        // drops the messages of the edge-image timers an earlier test started
        setField(FloatWindowHelper.class, FloatWindowHelper.getInstance(), "handler", new Handler(Looper.getMainLooper()));
        setField(FloatWindowHelper.class, null, "instance", new FloatWindowHelper());
        UserLoginHelper flags = UserLoginHelper.getInstance();
        flags.setLogin(false);
        flags.setInit(false);
        flags.setNotici(false);
        flags.setUpdate(false);
        flags.setShowSelectView(false);
        flags.setShowLoginDialog(false);
        setField(CheckDoubleClick.class, null, "lastTime", -10000L);
    }

    /** Sets a private field of target, or a static one when target is null. */
    static void setField(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Starts the example game activity and waits for the SDK's init result. */
    public static GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitForInit(game);
        return game;
    }

    /** Waits for the SDK's init result, or for the notice that holds it back until it is closed. */
    public static void waitForInit(Activity game) {
        waitFor("init result", () -> results(game).contains("onResult 1") || results(game).contains("onResult 2")
                || popup() != null);
    }

    /** Waits until the request's loading dialog is gone, i.e. its answer has been handled. */
    public static void answered(final Activity activity) {
        waitFor("answer", () -> dialog(activity, "mfloading") == null);
    }

    /** What the game's listener has received so far. */
    public static String results(Activity game) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    /** How many times the game's listener got this. */
    public static int count(Activity game, String what) {
        return results(game).split(what, -1).length - 1;
    }

    /** The user id of the game's last login result. */
    public static String openid(Activity game) {
        String r = results(game);
        int i = r.lastIndexOf("onLoginResult ") + "onLoginResult ".length();
        return r.substring(i, r.indexOf('\n', i));
    }

    /** The user the SDK stored ("userinfo" data). */
    public static JSONObject user(Context c) throws Exception {
        return new JSONObject((String) SharedPreferencesUtil.readObject1(c, "userinfo")).getJSONObject("data");
    }

    /** Taps the game's login button and returns the login-type screen it must show. */
    public static View loginType(final Activity game) {
        gameButton(game, "登录");
        waitFor("login-type screen", () -> dialog(game, "mflogintype") != null);
        return dialog(game, "mflogintype").getView();
    }

    /** A visitor login from the login-type screen, waiting for the game to get it. */
    public static <T extends Activity> T visitor(final T game) {
        final int n = count(game, "onLoginResult");
        View type = loginType(game);
        ((CheckBox) view(type, "yzx_top_slogin_cb")).setChecked(true);
        tap(view(type, "yzx_top_slogin_visitor"));
        waitFor("visitor login", () -> count(game, "onLoginResult") > n);
        return game;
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

    /** Types text into the text field with this id under root. */
    public static void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    /** The drawable resource an image view shows, 0 if none. */
    public static int image(ImageView v) {
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** A drawable resource by its name. */
    public static int drawable(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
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
