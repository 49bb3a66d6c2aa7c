package com.lanlevio.cc.samsung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.lanlevio.stub.server.TopStubServer;
import com.lanlevio.topsdk.ui.floatwindow.FloatWindow;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 3, 4a, 4f, 6, 9, 10 and 11 from the example game's calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitAndLoginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TopStubServer server;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Job 3: init reaches the game; version status 1 shows the update dialog and keeps the float window hidden after login. */
    @Test
    public void initWithUpdateShowsUpdateDialogAndNoFloatWindow() throws Exception {
        server = Harness.startServer(data(tmp, "{\"version\":{\"versionid\":2,\"status\":1,\"title\":\"发现新版本\","
                + "\"content\":\"修复\",\"url\":\"{base}/files/game.apk\"}}"));
        GameActivity game = Harness.startGame();
        assertTrue(Harness.results(game).contains("onResult 1"));
        assertNotNull(Harness.dialog(game, "mfupdate"));
        visitor(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatWindow.get().isShowing());
    }

    /** Job 3: a notice shows TipPopu, login waits for it, and closing it reports init success so the game can log in. */
    @Test
    public void noticeHoldsLoginUntilClosed() throws Exception {
        server = Harness.startServer(data(tmp, "{\"notice\":{\"title\":\"停服公告\",\"content\":\"今晚维护\",\"canclose\":1}}"));
        GameActivity game = Harness.startGame();
        PopupWindow notice = Harness.popup();
        assertTrue(Harness.texts(notice.getContentView()).contains("今晚维护"));
        int inits = count(game, "onResult 1");
        Harness.gameButton(game, "登录");
        assertNull(Harness.dialog(game, "mflogintype"));
        Harness.tap(Harness.view(notice.getContentView(), "yzx_top_notice_submit"));
        assertFalse(notice.isShowing());
        assertEquals(inits + 1, count(game, "onResult 1"));
        loginType(game);
    }

    /** Job 3: with the server down the game gets result 2, and login then opens nothing. */
    @Test
    public void initWithServerDownReportsFailure() throws Exception {
        Harness.startServer(Harness.DATA).stop();
        GameActivity game = Harness.startGame();
        assertTrue(Harness.results(game).contains("onResult 2"));
        assertFalse(Harness.results(game).contains("onResult 1"));
        Harness.gameButton(game, "登录");
        assertNull(Harness.dialog(game, "mflogintype"));
    }

    /** Jobs 4a and 6: privacy box, visitor login, then the next login by the stored token with the bind-phone prompt. */
    @Test
    public void visitorThenTokenLoginWithBindPrompt() throws Exception {
        server = Harness.startServer(Harness.DATA);
        final GameActivity game = Harness.startGame();
        View type = loginType(game);
        ((CheckBox) Harness.view(type, "yzx_top_slogin_cb")).setChecked(false);
        Harness.tap(Harness.view(type, "yzx_top_slogin_visitor"));
        assertEquals("请先同意用户隐私及注册协议", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastForm("/user/loginvisitor"));
        ((CheckBox) Harness.view(type, "yzx_top_slogin_cb")).setChecked(true);
        Harness.tap(Harness.view(type, "yzx_top_slogin_visitor"));
        Harness.waitFor("visitor login", () -> count(game, "onLoginResult") == 1);
        String openid = openid(game);
        assertEquals(post(server, "/user/loginvisitor", server.lastForm("/user/loginvisitor"))
                .getJSONObject("data").getString("openid"), openid);
        String token = storedUser(game).getString("token");

        Harness.gameButton(game, "登录");
        Harness.waitFor("token login", () -> count(game, "onLoginResult") == 2);
        assertEquals(token, server.lastForm("/user/logintoken").get("token"));
        assertNull(Harness.dialog(game, "mflogintype"));
        assertEquals(openid, openid(game));
        // 游客 resetflag 为 1，数据文件的 visitor_popup 为 "1"
        Harness.waitFor("bind-phone prompt", () -> Harness.popup() != null);
        Harness.view(Harness.popup().getContentView(), "yzx_top_to_bind");
    }

    /** Job 4f: both agreement links open the pages init named; closing one goes back to the login-type screen. */
    @Test
    public void agreementsOpenTheirPages() throws Exception {
        server = Harness.startServer(Harness.DATA);
        GameActivity game = Harness.startGame();
        loginType(game);
        String base = "http://127.0.0.1:" + server.getPort();
        for (String[] link : new String[][]{{"yzx_top_slogin_ys1", "/files/privacy.html"},
                {"yzx_top_slogin_ys3", "/files/register.html"}}) {
            Harness.tap(Harness.view(Harness.dialog(game, "mflogintype").getView(), link[0]));
            View page = Harness.dialog(game, "privacy").getView();
            assertEquals(base + link[1], shadowOf((WebView) Harness.view(page, "yzx_top_pri_webview")).getLastLoadedUrl());
            Harness.tap(Harness.view(page, "yzx_top_pri_back"));
            assertNull(Harness.dialog(game, "privacy"));
            assertNotNull(Harness.dialog(game, "mflogintype"));
        }
    }

    /** Job 9 (and 4a's remembered visitor): logout and switch account clear the stored user and reach the game; the next login shows the login-type screen. */
    @Test
    public void logoutAndSwitchAccount() throws Exception {
        server = Harness.startServer(Harness.DATA);
        GameActivity game = Harness.startGame();
        visitor(game);
        String openid = openid(game);
        String name = storedUser(game).getString("username");
        for (String button : new String[]{"注销", "切换账号"}) {
            Harness.gameButton(game, button);
            assertTrue(Harness.results(game).endsWith("onLogout\n"));
            assertEquals("", SharedPreferencesUtil.readObject1(game, "userinfo"));
            assertFalse(FloatWindow.get().isShowing());
            visitor(game);
            assertEquals(openid, openid(game));
            assertEquals(name, server.lastForm("/user/login").get("account"));
        }
    }

    /** Job 10: exit asks with the platform's dialog; confirming finishes the game. */
    @Test
    public void exitAsksThenFinishes() throws Exception {
        server = Harness.startServer(Harness.DATA);
        GameActivity game = Harness.startGame();
        Harness.gameButton(game, "退出");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(game.isFinishing());
        Harness.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
    }

    /** Job 11: after login the game's pause and stop hide the float window, resume shows it, destroy removes it. */
    @Test
    public void lifecycleDrivesFloatWindow() throws Exception {
        server = Harness.startServer(Harness.DATA);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity game = controller.get();
        Harness.waitFor("init", () -> Harness.results(game).contains("onResult 1"));
        visitor(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatWindow.get().isShowing());
        controller.pause();
        assertFalse(FloatWindow.get().isShowing());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatWindow.get().isShowing());
        controller.pause().stop();
        assertFalse(FloatWindow.get().isShowing());
        controller.destroy();
        assertNull(FloatWindow.get());
    }

    /** A copy of the stand-in's data with these top-level keys of init.json replaced. */
    private static File data(TemporaryFolder tmp, String initKeys) throws Exception {
        File dir = tmp.newFolder();
        for (File f : Harness.DATA.listFiles()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        File file = new File(dir, "init.json");
        JSONObject init = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        JSONObject keys = new JSONObject(initKeys);
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String k = it.next();
            init.put(k, keys.get(k));
        }
        Files.write(file.toPath(), init.toString().getBytes("UTF-8"));
        return dir;
    }

    /** Taps the game's login button and returns the login-type screen it must show. */
    private static View loginType(final Activity game) {
        Harness.gameButton(game, "登录");
        Harness.waitFor("login-type screen", () -> Harness.dialog(game, "mflogintype") != null);
        return Harness.dialog(game, "mflogintype").getView();
    }

    /** A visitor login from the login-type screen, waiting for the game to get it. */
    private static void visitor(final Activity game) {
        final int n = count(game, "onLoginResult");
        View type = loginType(game);
        ((CheckBox) Harness.view(type, "yzx_top_slogin_cb")).setChecked(true);
        Harness.tap(Harness.view(type, "yzx_top_slogin_visitor"));
        Harness.waitFor("visitor login", () -> count(game, "onLoginResult") > n);
    }

    private static int count(Activity game, String what) {
        return Harness.results(game).split(what, -1).length - 1;
    }

    /** The user id of the game's last login result. */
    private static String openid(Activity game) {
        String r = Harness.results(game);
        int i = r.lastIndexOf("onLoginResult ") + "onLoginResult ".length();
        return r.substring(i, r.indexOf('\n', i));
    }

    /** The user the SDK stored ("userinfo" data). */
    private static JSONObject storedUser(Activity game) throws Exception {
        return new JSONObject((String) SharedPreferencesUtil.readObject1(game, "userinfo")).getJSONObject("data");
    }

    private static JSONObject post(TopStubServer server, String path, Map<String, String> form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : form.entrySet()) body.add(e.getKey(), e.getValue());
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getPort() + path).post(body.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
