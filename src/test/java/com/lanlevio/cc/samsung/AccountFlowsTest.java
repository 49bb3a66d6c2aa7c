/*
 * Runs the example game under Robolectric and drives the SDK's login screens through the Harness
 * helpers. Views are found by resource name, typed into and tapped, and each flow waits for the
 * game's callbacks. The assertions check three sides together: what the game recorded (login
 * callbacks, openid, result codes), what the SDK stored in SharedPreferences, and the forms the
 * test server received. The server's forms also show when a screen refused input before sending
 * anything.
 */
package com.lanlevio.cc.samsung;

import static com.lanlevio.cc.samsung.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.dailog.SYDialog;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Register, account and phone login, forgot password, real name and the role report, from the example game's calls and the SDK's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest extends GameTestBase {

    /** Register from the account screen; the history shows and deletes the account; a wrong password gives the server's message and reaches nothing; the right one logs in. */
    @Test
    public void registerThenAccountLoginWithHistory() throws Exception {
        final GameActivity game = startGame();
        tap(view(accountScreen(game), "yzx_top_register"));
        View reg = dialog(game, "mfregister").getView();
        type(reg, "yzx_top_ed_register_account", "player01");
        type(reg, "yzx_top_ed_register_pwd", "pass1234");
        type(reg, "yzx_top_ed_register_configpwd", "pass1234");
        tap(view(reg, "yzx_top_register_submit"));
        // Registering ends in a login on the game side, counted as the first onLoginResult.
        waitFor("register", () -> count(game, "onLoginResult") == 1);
        // Kept to show that the later login reaches the same account.
        String openid = openid(game);

        // After logout the account screen comes back with the registered name already filled in.
        gameButton(game, "注销");
        View login = accountScreen(game);
        assertEquals("player01", ((EditText) view(login, "yzx_top_ed_account")).getText().toString());
        tap(view(login, "yzxi_top_show_history"));
        ListView history = view(login, "yzx_top_recycler_user");
        assertEquals(View.VISIBLE, history.getVisibility());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("player01", texts(row));
        // Deleting the only history row empties the list, hides it and clears the stored User_Data
        // list.
        tap(view(row, "yzx_top_item_delete"));
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(Collections.emptyList(), SharedPreferencesUtil.readObject1(game, "User_Data"));

        // Snapshot of the game's results, so the test can show the wrong-password attempt delivers
        // nothing to the game.
        String before = results(game);
        type(login, "yzx_top_ed_pwd", "wrong999");
        tap(view(login, "yzx_top_btn_login"));
        waitFor("wrong password", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, results(game));
        type(login, "yzx_top_ed_pwd", "pass1234");
        tap(view(login, "yzx_top_btn_login"));
        waitFor("account login", () -> count(game, "onLoginResult") == 2);
        assertEquals(openid, openid(game));
        // A successful account login puts the account back into the stored history.
        assertEquals(Arrays.asList("player01"), SharedPreferencesUtil.readObject1(game, "User_Data"));
    }

    /** Phone login with the server's code (5 digits are refused on the screen), then forgot password by phone and login with the new one. */
    @Test
    public void phoneLoginThenForgotPassword() throws Exception {
        final GameActivity game = startGame();
        String phone = "13800138000";
        View login = accountScreen(game);
        tap(view(login, "yzx_top_login_v_phone"));
        type(login, "yzx_top_ed_phone", phone);
        tap(view(login, "yzx_top_btn_get_vercode"));
        answered(game);
        // A five-digit code is refused on the screen: the toast appears and no /user/loginphone
        // form reaches the server.
        type(login, "yzx_top_ed_vercode", "12345");
        tap(view(login, "yzx_top_btn_login"));
        assertEquals("验证码为6位数", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastForm("/user/loginphone"));
        // Uses the code the server issued for this phone.
        type(login, "yzx_top_ed_vercode", server.lastCode(phone));
        tap(view(login, "yzx_top_btn_login"));
        waitFor("phone login", () -> count(game, "onLoginResult") == 1);
        String openid = openid(game);

        gameButton(game, "注销");
        tap(view(accountScreen(game), "yzx_top_forget_pwd"));
        View forgot = dialog(game, "mfmodifierpwd").getView();
        type(forgot, "yzx_top_ed_phone1", phone);
        tap(view(forgot, "yzx_top_btn_get_vercode1"));
        answered(game);
        String code = server.lastCode(phone);
        type(forgot, "yzx_top_ed_vercode1", code);
        // The same submit button is tapped twice. The first tap sends the code to /comm/checkcode,
        // and the second sends the new password to /user/resetpassword.
        tap(view(forgot, "yzx_top_sub_txt"));
        answered(game);
        assertEquals(code, server.lastForm("/comm/checkcode").get("code"));
        type(forgot, "yzx_top_ed_npwd", "newpass88");
        type(forgot, "yzx_top_ed_configpwd", "newpass88");
        tap(view(forgot, "yzx_top_sub_txt"));
        // After the reset the SDK shows the login screen again.
        waitFor("login screen again", () -> dialog(game, "mflogin") != null);
        assertEquals("newpass88", server.lastForm("/user/resetpassword").get("password"));
        View again = dialog(game, "mflogin").getView();
        // The phone number works as the account name. The matching openid shows that phone and
        // password login reach one account.
        type(again, "yzx_top_ed_account", phone);
        type(again, "yzx_top_ed_pwd", "newpass88");
        tap(view(again, "yzx_top_btn_login"));
        waitFor("login with new password", () -> count(game, "onLoginResult") == 2);
        assertEquals(openid, openid(game));
    }

    /** With AUTH on, login opens the real-name dialog; a bad ID number is refused on the screen, a valid one reaches the server and refreshes the stored user. */
    @Test
    public void realNameCheckAfterLogin() throws Exception {
        restart(data(tmp, "{\"auth\":[{\"type\":1,\"status\":1},{\"type\":2,\"status\":0}]}"));
        GameActivity game = startGame();
        // After this login the newest dialog must be a showing SYDialog.
        visitor(game);
        final Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth instanceof SYDialog && auth.isShowing());
        View root = auth.getWindow().getDecorView();
        type(root, "yzx_top_auth_ed_name", "张三");
        // Under MatchUtils.isLegalId this 17-digit prefix needs check character X (weighted sum
        // 167, 167 % 11 = 2). So the ending 1 is refused, with a toast and no request.
        type(root, "yzx_top_auth_ed_idnum", "110105194912310021");
        tap(view(root, "yzx_top_btn_auth_submit"));
        assertEquals("身份号码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastForm("/user/authentication"));
        type(root, "yzx_top_auth_ed_idnum", "11010519491231002X");
        tap(view(root, "yzx_top_btn_auth_submit"));
        // The dialog closing marks success. The server then holds the card id, and the stored user
        // has isauth 1.
        waitFor("real-name check", () -> !auth.isShowing());
        assertEquals("11010519491231002X", server.lastForm("/user/authentication").get("cardid"));
        assertEquals(1, user(game).getInt("isauth"));

        // the check as login starts it: one answer for one verification
        final List<String> got = new ArrayList<>();
        // Calls checkAuth directly with the stored userinfo; got records each listener call.
        TopUserDao.getInstances().checkAuth((String) SharedPreferencesUtil.readObject1(game, "userinfo"), game, new TopResultlistener() {
            public void onSucces(String s) {
                got.add("onSucces");
            }

            public void onFail(String s) {
                got.add("onFail");
            }
        }, true, 0);
        final Dialog again = ShadowDialog.getLatestDialog();
        root = again.getWindow().getDecorView();
        type(root, "yzx_top_auth_ed_name", "张三");
        type(root, "yzx_top_auth_ed_idnum", "11010519491231002X");
        tap(view(root, "yzx_top_btn_auth_submit"));
        waitFor("verified again", () -> !again.isShowing());
        // Exactly one onSucces and no onFail for a single verification.
        assertEquals(Arrays.asList("onSucces"), got);
    }

    /** The role report gives 38 before login and with the server down, 37 after login, with the role and the player's openid on the server. */
    @Test
    public void roleReport() throws Exception {
        final GameActivity game = startGame();
        gameButton(game, "上报角色");
        // Before any login the report answers 38.
        waitFor("report refused", () -> count(game, "onResult 38") == 1);
        visitor(game);
        gameButton(game, "上报角色");
        waitFor("report", () -> count(game, "onResult 37") == 1);
        List<Map<String, String>> reports = server.roleReports();
        // Only the newest report is checked.
        Map<String, String> r = reports.get(reports.size() - 1);
        assertEquals(openid(game), r.get("openid"));
        // Joining six fields in order checks role id, name, level, server id, server name and type
        // in one comparison.
        assertEquals("1001|勇者|10|1|一区|1", String.join("|", r.get("roleid"), r.get("rolename"), r.get("rolelevel"),
                r.get("serverid"), r.get("servername"), r.get("type")));
        // With the server stopped the report fails. The second 38 shows the game gets the same
        // code as for the report refused before login.
        server.stop();
        server = null;
        gameButton(game, "上报角色");
        waitFor("report without server", () -> count(game, "onResult 38") == 2);
    }

    /** The account/phone login screen, opened from the login-type screen. */
    private static View accountScreen(Activity game) {
        tap(view(loginType(game), "yzx_top_slogin_pa"));
        return dialog(game, "mflogin").getView();
    }
}
