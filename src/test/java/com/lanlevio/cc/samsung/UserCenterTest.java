/*
 * Robolectric tests for the user center activity opened from a visitor's game. setUp gives each
 * test a started game logged in as a visitor, and openCenter builds the center from the intent
 * that game started. The tests tap views found by resource name and wait on asynchronous answers
 * from the inherited server, which also records forms and issued codes. They check dialog
 * fragments by tag, the clipboard, toasts, started intents and saved files. One test stops the
 * server and restarts it on the same port. tearDown destroys whatever center and float window
 * remain.
 */
package com.lanlevio.cc.samsung;

import static com.lanlevio.cc.samsung.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.stub.server.TopStubServer;
import com.lanlevio.topsdk.ui.activity.TopUserCenterActivity;
import com.lanlevio.topsdk.ui.floatwindow.FloatWindow;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The user center opened from a visitor's game, its four tabs, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends GameTestBase {
    private GameActivity game;
    /**
     * Kept so tearDown can destroy the center a test left open; it stays null in a test that never
     * opens one, and the null check covers that.
     */
    private ActivityController<TopUserCenterActivity> center;

    @Before
    public void setUp() throws Exception {
        game = visitor(startGame());
    }

    @After
    public void tearDown() {
        // The controller is driven through pause, stop and destroy in lifecycle order;
        // headerCloseAndSwitchAccount does the same before opening a second center.
        if (center != null) center.pause().stop().destroy();
        FloatWindow.destroy(); // while its looper is still this test's
    }

    /** Opens the user center as the program does: a tap on the float window or toUserCenter. */
    private View openCenter(boolean viaFloatWindow) {
        // The clock moves a second before every open; headerCloseAndSwitchAccount opens twice in
        // one test, and openNotice advances it the same way before each item click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        if (viaFloatWindow) {
            FloatWindow.get().getView().performClick();
        } else {
            TopBrigHelper.getInstances().toUserCenter(game);
        }
        // The open shows up only as a started activity on the game; building the center from that
        // exact intent keeps whatever extras the program put in it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        center = Robolectric.buildActivity(TopUserCenterActivity.class, intent).setup();
        // Running the looper lets work posted during setup, such as the first tab's content,
        // finish before the root view is handed back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return center.get().getWindow().getDecorView();
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads item 0 of the primary clip; if nothing was copied, the call throws and the test
        // fails rather than passing on stale text.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static boolean isDefaultIcon(ImageView v) {
        // The comparison uses ==, so this is true only when the view holds that same drawable
        // object, not merely an equal one.
        return image(v) == drawable("icon_yzx_top_default");
    }

    /** Types the phone, asks the server for a code and types the code the server made. */
    private void phoneAndCode(View dialogView, String phone) {
        type(dialogView, "yzx_top_bp_ed_phone", phone);
        final TextView getCode = view(dialogView, "yzx_top_btn_bp_vercode");
        tap(getCode);
        // The get-code button turning disabled marks the countdown start, so the request has gone
        // out before the server is asked for the code it made for this phone.
        waitFor("code countdown", () -> !getCode.isEnabled());
        type(dialogView, "yzx_top_bp_ed_vercode", server.lastCode(phone));
    }

    @Test
    public void headerCloseAndSwitchAccount() throws Exception {
        JSONObject user = user(game);
        View root = openCenter(true);
        assertEquals(user.getString("username"), text(root, "yzx_top_user_username"));
        assertEquals("ID:" + user.getString("userid"), text(root, "yzx_top_user_id"));
        final ImageView icon = view(root, "yzx_top_user_icon");
        waitFor("avatar", () -> icon.getDrawable() instanceof BitmapDrawable);
        // 四个标签的切换由 TopUserCenterActivityTest 在竖屏和横屏下测

        tap(view(root, "yzx_top_user_close"));
        assertTrue(center.get().isFinishing());
        center.pause().stop().destroy();

        root = openCenter(false);
        tap(view(root, "yzx_top_user_switch_account"));
        assertTrue(results(game).contains("onLogout"));
        assertTrue(center.get().isFinishing());
    }

    @Test
    public void bindPhoneChangeItAndRealName() throws Exception {
        View root = openCenter(false);
        assertEquals("未绑定手机", text(root, "yzx_top_bind_msg2"));
        tap(view(root, "yzx_top_bind_phone"));
        // closed while its code request is on the way: the answer finds no activity
        View closed = dialog(center.get(), "mfbindPhone").getView();
        type(closed, "yzx_top_bp_ed_phone", "13800000001");
        view(closed, "yzx_top_btn_bp_vercode").performClick();
        tap(view(closed, "yzx_top_bp_diss"));
        answered(center.get());
        tap(view(root, "yzx_top_bind_phone"));
        DialogFragment bind = dialog(center.get(), "mfbindPhone");
        phoneAndCode(bind.getView(), "13800000001");
        tap(view(bind.getView(), "yzx_top_btn_bp_submit"));
        // The tag lookup returns null once the fragment is dismissed, which is how success is
        // detected.
        waitFor("bound", () -> dialog(center.get(), "mfbindPhone") == null);
        assertEquals("已绑定手机", text(root, "yzx_top_bind_msg2"));
        assertEquals("更换绑定", text(root, "yzx_top_bind_phone"));

        // change: step 1 (type 1) checks the old phone, step 2 the new one
        tap(view(root, "yzx_top_bind_phone"));
        DialogFragment change = dialog(center.get(), "mfbindPhone");
        phoneAndCode(change.getView(), "13800000001");
        tap(view(change.getView(), "yzx_top_btn_bp_submit"));
        // After step 1 the same dialog stays open with the phone field cleared; step 2 is typed
        // into it with the new number.
        assertEquals("", text(change.getView(), "yzx_top_bp_ed_phone"));
        phoneAndCode(change.getView(), "13900000002");
        tap(view(change.getView(), "yzx_top_btn_bp_submit"));
        waitFor("changed", () -> dialog(center.get(), "mfbindPhone") == null);
        // user(game) is read again, so this checks the stored user record, not just the screen.
        assertEquals("13900000002", user(game).getString("phone"));

        tap(view(root, "yzx_top_authentication"));
        // The real-name form is a plain Dialog rather than a tagged fragment, so it is found as
        // the latest dialog shown.
        Dialog auth = ShadowDialog.getLatestDialog();
        View authView = auth.getWindow().getDecorView();
        type(authView, "yzx_top_auth_ed_name", "张三");
        type(authView, "yzx_top_auth_ed_idnum", "11010519491231002X");
        tap(view(authView, "yzx_top_btn_auth_submit"));
        final TextView authBtn = view(root, "yzx_top_authentication");
        // The auth button going disabled is the sign that the server accepted the identity.
        waitFor("verified", () -> !authBtn.isEnabled());
        assertEquals("已认证", authBtn.getText().toString());
        assertFalse(auth.isShowing());
    }

    @Test
    public void setAccountNameThenChangePassword() throws Exception {
        View root = openCenter(false);
        final View setName = view(root, "yzx_top_bind_change_username");
        View changePwd = view(root, "yzx_top_bind_change_pwd");
        // For a visitor the set-name entry is visible and change-password hidden; after the name
        // is set, the two swap.
        assertTrue(setName.isShown()); // a visitor has resetflag 1
        assertFalse(changePwd.isShown());

        tap(setName);
        View d = dialog(center.get(), "mfchangeusername").getView();
        assertEquals(user(game).getString("username"), text(d, "yzx_top_cusername_account"));
        type(d, "yzx_top_cusername_account", "player01");
        type(d, "yzx_top_cusername_newpwd", "abc12345");
        type(d, "yzx_top_cusername_configpwd", "ABC12345"); // differs in case only
        tap(view(d, "yzx_top_cusername_submit"));
        // No form was sent, so the confirm check is case-sensitive and rejects before any request.
        assertNull(server.lastForm("/user/resetusername"));
        type(d, "yzx_top_cusername_configpwd", "abc12345");
        tap(view(d, "yzx_top_cusername_submit"));
        waitFor("account set", () -> !setName.isShown());
        assertTrue(changePwd.isShown());
        assertEquals("player01", text(root, "yzx_top_user_username"));

        tap(changePwd);
        d = dialog(center.get(), "mfchangepwd").getView();
        type(d, "yzx_top_cpwd_oldpwd", "abc12345");
        type(d, "yzx_top_cpwd_newpwd", "xyz67890");
        type(d, "yzx_top_cpwd_configpwd", "XYZ67890");
        tap(view(d, "yzx_top_cpwd_submit"));
        assertNull(server.lastForm("/user/changepassword"));
        type(d, "yzx_top_cpwd_configpwd", "xyz67890");
        tap(view(d, "yzx_top_cpwd_submit"));
        waitFor("password changed", () -> dialog(center.get(), "mfchangepwd") == null);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        // With the old password the login code is 400 and with the new one 200, proving the change
        // reached the server.
        assertEquals(400, loginCode("player01", "abc12345"));
        assertEquals(200, loginCode("player01", "xyz67890"));
    }

    private int loginCode(String account, String password) throws Exception {
        // A one-element array lets the anonymous listener hand back its answer. onFail stores
        // "{}", so optInt gives 0 and a failure can't look like a server code.
        final String[] answer = new String[1];
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        TopUserDao.getInstances().loginAccount(game, map, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                answer[0] = result;
            }

            @Override
            public void onFail(String error) {
                answer[0] = "{}";
            }
        });
        waitFor("login answer", () -> answer[0] != null);
        return new JSONObject(answer[0]).optInt("code");
    }

    @Test
    public void giftListClaimAndCopy() throws Exception {
        View root = openCenter(false);
        tap(view(root, "yzx_top_user_gc"));
        final ListView list = view(root, "yzx_top_gb_recyclerview");
        // The wait ends only when exactly three gifts are listed, the count in the server's data.
        waitFor("gift list", () -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新手礼包", text(row, "yzx_top_gb_title"));
        assertEquals("领取", text(row, "yzx_top_gb_btn"));

        tap(view(row, "yzx_top_gb_btn"));
        waitFor("gift code", () -> dialog(center.get(), "mfgetGift") != null);
        View d = dialog(center.get(), "mfgetGift").getView();
        String code = text(d, "yzx_top_get_giftbag_code");
        assertTrue(code, code.startsWith("LB"));
        tap(view(d, "yzx_top_get_giftbag_copycode"));
        assertEquals(code, clip());
        // Row 0 is built again through getView because the first row view is a detached copy that
        // won't update.
        waitFor("claimed", () -> text(list.getAdapter().getView(0, null, list), "yzx_top_gb_btn").equals("已领取"));
    }

    @Test
    public void serverDownRetryAndDefaultImage() throws Exception {
        View root = openCenter(false);
        // The port is kept so the restart listens where the client already sends requests.
        int port = server.getPort();
        server.stop();
        tap(view(root, "yzx_top_user_gc"));
        final TextView empty = view(root, "yzx_top_gb_em");
        waitFor("retry text", () -> empty.isShown() && empty.getText().toString().equals("获取失败，点击重新获取"));

        tap(view(root, "yzx_top_user_kf"));
        final ImageView qr = view(root, "yzx_top_cs_qrcode");
        waitFor("default QR image", () -> isDefaultIcon(qr));
        tap(qr);
        View img = dialog(center.get(), "mfimg").getView();
        final ImageView big = view(img, "yzx_top_img");
        waitFor("default big image", () -> isDefaultIcon(big));
        // With only the default image loaded, the save button stays hidden.
        assertFalse(view(img, "yzx_top_img_save").isShown());
        tap(big);

        server = TopStubServer.start(port, Harness.DATA);
        tap(view(root, "yzx_top_user_gc"));
        // Tapping the empty view retries the request against the restarted server.
        tap(empty);
        // the new stand-in has no sessions, so the retried request is answered with its message
        waitFor("retried", () -> empty.getText().toString().equals("请先登录"));
        // A recorded form proves the retry reached the new server rather than being answered
        // locally.
        assertTrue(server.lastForm("/gift/giftlist") != null);
    }

    @Test
    public void noticeTextAndHtml() throws Exception {
        View root = openCenter(false);
        tap(view(root, "yzx_top_user_mc"));
        final ListView list = view(root, "yzx_top_recycler");
        // Two notices are listed: item 0 is shown as plain text and item 1 as HTML in a WebView.
        waitFor("notice list", () -> list.getAdapter().getCount() == 2);

        openNotice(list, 0);
        View d = dialog(center.get(), "mfarticle").getView();
        assertEquals("停服维护公告", text(d, "yzx_top_article_title"));
        assertTrue(text(d, "yzx_top_article_text").contains("停服维护"));
        assertFalse(view(d, "yzx_top_article_webview").isShown());
        tap(view(d, "yzx_top_article_im"));
        assertNull(dialog(center.get(), "mfarticle"));

        openNotice(list, 1);
        d = dialog(center.get(), "mfarticle").getView();
        WebView web = view(d, "yzx_top_article_webview");
        assertTrue(web.isShown());
        assertFalse(view(d, "yzx_top_article_text").isShown());
        // The HTML notice is loaded through loadDataWithBaseURL, whose data the shadow keeps for
        // this check.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("限定头像框"));
    }

    private void openNotice(ListView list, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The row view comes from the adapter and is passed with position as both position and id,
        // as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("notice " + position, () -> dialog(center.get(), "mfarticle") != null);
    }

    @Test
    public void dialCopyQqAndSaveQrImage() throws Exception {
        View root = openCenter(false);
        tap(view(root, "yzx_top_user_kf"));
        Activity c = center.get();
        assertEquals("客服电话(400-000-0000)", text(root, "yzx_top_cs_phone"));
        assertEquals("客服QQ(800000000)", text(root, "yzx_top_cs_qq"));

        tap(view(root, "yzx_top_cs_callphone")); // no CALL_PHONE permission: only a toast
        assertNull(shadowOf(c).getNextStartedActivity());
        // With CALL_PHONE granted, the same tap now starts an ACTION_DIAL intent with a tel: URI
        // built from the displayed number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(view(root, "yzx_top_cs_callphone"));
        Intent dial = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());

        tap(view(root, "yzx_top_cs_copyqq"));
        assertEquals("800000000", clip());

        final ImageView qr = view(root, "yzx_top_cs_qrcode");
        waitFor("QR image", () -> qr.getDrawable() instanceof BitmapDrawable && !isDefaultIcon(qr));
        tap(qr);
        View img = dialog(c, "mfimg").getView();
        final View save = view(img, "yzx_top_img_save");
        waitFor("big image", () -> save.isShown());
        final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertFalse(camera.exists()); // made by the save
        tap(save);
        // The wait requires exactly one file, so a second save or a stray file fails it.
        waitFor("saved JPEG", () -> camera.isDirectory() && camera.listFiles().length == 1);
        File saved = camera.listFiles()[0];
        assertTrue(saved.getName().matches("mf_\\d+\\.jpg"));
        try (FileInputStream in = new FileInputStream(saved)) {
            // 0xFF then 0xD8 is the JPEG start-of-image marker, so the saved file is a JPEG and
            // not just any bytes.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
