package com.lanlevio.cc.samsung;

import static com.lanlevio.cc.samsung.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.lanlevio.topsdk.ui.floatwindow.FloatWindow;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Init, visitor login, the agreement pages, token login, logout, exit and the lifecycle, from the example game's calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitAndLoginTest extends GameTestBase {

    /** Init reaches the game; version status 1 shows the update dialog and keeps the float window hidden after login. */
    @Test
    public void initWithUpdateShowsUpdateDialogAndNoFloatWindow() throws Exception {
        restart(data(tmp, "{\"version\":{\"versionid\":2,\"status\":1,\"title\":\"发现新版本\","
                + "\"content\":\"修复\",\"url\":\"{base}/files/game.apk\"}}"));
        GameActivity game = startGame();
        assertTrue(results(game).contains("onResult 1"));
        assertNotNull(dialog(game, "mfupdate"));
        visitor(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatWindow.get().isShowing());
    }

    /** A notice shows TipPopu, login waits for it, and closing it reports init success so the game can log in. */
    @Test
    public void noticeHoldsLoginUntilClosed() throws Exception {
        restart(data(tmp, "{\"notice\":{\"title\":\"停服公告\",\"content\":\"今晚维护\",\"canclose\":1}}"));
        GameActivity game = startGame();
        PopupWindow notice = popup();
        assertTrue(texts(notice.getContentView()).contains("今晚维护"));
        assertEquals(0, count(game, "onResult 1"));
        gameButton(game, "登录");
        assertNull(dialog(game, "mflogintype"));
        tap(view(notice.getContentView(), "yzx_top_notice_submit"));
        assertFalse(notice.isShowing());
        assertEquals(1, count(game, "onResult 1"));
        loginType(game);
    }

    /** With the server down the game gets result 2, and login then opens nothing. */
    @Test
    public void initWithServerDownReportsFailure() throws Exception {
        server.stop();
        server = null;
        GameActivity game = startGame();
        assertTrue(results(game).contains("onResult 2"));
        assertFalse(results(game).contains("onResult 1"));
        gameButton(game, "登录");
        assertNull(dialog(game, "mflogintype"));

        // an init answer it cannot read fails the same way
        Harness.reset();
        server = startServer(data(tmp, "{\"auth\":[1]}"));
        game = startGame();
        assertTrue(results(game).contains("onResult 2"));
    }

    /** Privacy box, visitor login, then the next login by the stored token with the bind-phone prompt. */
    @Test
    public void visitorThenTokenLoginWithBindPrompt() throws Exception {
        final GameActivity game = startGame();
        View type = loginType(game);
        ((CheckBox) view(type, "yzx_top_slogin_cb")).setChecked(false);
        tap(view(type, "yzx_top_slogin_visitor"));
        assertEquals("请先同意用户隐私及注册协议", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastForm("/user/loginvisitor"));
        ((CheckBox) view(type, "yzx_top_slogin_cb")).setChecked(true);
        tap(view(type, "yzx_top_slogin_visitor"));
        waitFor("visitor login", () -> count(game, "onLoginResult") == 1);
        String openid = openid(game);
        assertEquals(new JSONObject(post(server, "/user/loginvisitor", server.lastForm("/user/loginvisitor")))
                .getJSONObject("data").getString("openid"), openid);
        String token = user(game).getString("token");

        gameButton(game, "登录");
        waitFor("token login", () -> count(game, "onLoginResult") == 2);
        assertEquals(token, server.lastForm("/user/logintoken").get("token"));
        assertNull(dialog(game, "mflogintype"));
        assertEquals(openid, openid(game));
        // 游客 resetflag 为 1，数据文件的 visitor_popup 为 "1"
        waitFor("bind-phone prompt", () -> popup() != null);
        view(popup().getContentView(), "yzx_top_to_bind");
    }

    /** Both agreement links open the pages init named; closing one goes back to the login-type screen. */
    @Test
    public void agreementsOpenTheirPages() throws Exception {
        GameActivity game = startGame();
        loginType(game);
        String base = "http://127.0.0.1:" + server.getPort();
        for (String[] link : new String[][]{{"yzx_top_slogin_ys1", "/files/privacy.html"},
                {"yzx_top_slogin_ys3", "/files/register.html"}}) {
            tap(view(dialog(game, "mflogintype").getView(), link[0]));
            View page = dialog(game, "privacy").getView();
            assertEquals(base + link[1], shadowOf((WebView) view(page, "yzx_top_pri_webview")).getLastLoadedUrl());
            tap(view(page, "yzx_top_pri_back"));
            assertNull(dialog(game, "privacy"));
            assertNotNull(dialog(game, "mflogintype"));
        }
    }

    /** Logout and switch account clear the stored user and reach the game; the next visitor login comes back as the same remembered visitor. */
    @Test
    public void logoutAndSwitchAccount() throws Exception {
        GameActivity game = startGame();
        visitor(game);
        String openid = openid(game);
        String name = user(game).getString("username");
        for (String button : new String[]{"注销", "切换账号"}) {
            gameButton(game, button);
            assertTrue(results(game).endsWith("onLogout\n"));
            assertEquals("", SharedPreferencesUtil.readObject1(game, "userinfo"));
            assertFalse(FloatWindow.get().isShowing());
            visitor(game);
            assertEquals(openid, openid(game));
            assertEquals(name, server.lastForm("/user/login").get("account"));
        }
    }

    /** Exit asks with the platform's dialog; confirming finishes the game. */
    @Test
    public void exitAsksThenFinishes() throws Exception {
        GameActivity game = startGame();
        gameButton(game, "退出");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(game.isFinishing());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
    }

    /**
     * After login the game's pause and stop hide the float window, resume shows it, destroy removes it;
     * a game started again in the same process inits, logs in by the stored token with the bind prompt, and gets its own window.
     */
    @Test
    public void lifecycleDrivesFloatWindowAndRelaunch() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity game = controller.get();
        waitFor("init", () -> results(game).contains("onResult 1"));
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

        ActivityController<GameActivity> again = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity game2 = again.get();
        waitFor("init again", () -> results(game2).contains("onResult 1"));
        assertNull(popup());
        gameButton(game2, "登录");
        waitFor("token login", () -> count(game2, "onLoginResult") == 1);
        assertEquals(openid(game), openid(game2));
        waitFor("bind-phone prompt", () -> popup() != null);
        view(popup().getContentView(), "yzx_top_to_bind");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatWindow.get().isShowing());
        assertEquals(game2.getWindow().getAttributes().token,
                ((WindowManager.LayoutParams) FloatWindow.get().getView().getLayoutParams()).token);
        again.pause().stop();
        assertFalse(FloatWindow.get().isShowing());
        again.destroy();
        assertNull(FloatWindow.get());
    }
}
