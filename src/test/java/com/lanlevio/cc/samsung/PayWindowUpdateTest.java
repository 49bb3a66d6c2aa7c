/*
 * Exercises the SDK's pay flow, float window, update dialog and caller-opened screens through the
 * example game against TopStubServer. Most tests go through start, which restarts the server on
 * edited data, builds the game through a kept ActivityController and waits for init. The kept
 * controller lets backFromPayApp mimic leaving for a pay app and coming back, and lets a test
 * destroy the game before starting another. Pay apps are faked by registering ACTION_VIEW filters
 * for a URL scheme with Robolectric's package manager. Taps, touches and direct SDK calls each let
 * a second of clock time pass first, as Harness.tap does.
 */
package com.lanlevio.cc.samsung;

import static com.lanlevio.cc.samsung.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanlevio.topsdk.ui.activity.TopUserCenterActivity;
import com.lanlevio.topsdk.ui.floatwindow.FloatWindow;
import com.lanlevio.topsdk.ui.utils.ToastUtils2;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.TopAuthenticationDialog;
import com.lanlevio.topsdk.ui.view.TopNoticeDialog;
import com.lanlevio.topsdk.ui.view.dailog.SYDialog;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;

/** Pay, the float window, the update dialog and the screens that only a caller opens. */
@RunWith(RobolectricTestRunner.class)
public class PayWindowUpdateTest extends GameTestBase {
    /**
     * Set only by start; backFromPayApp and the destroy in the real-name test use it, so they act
     * on the last game start built, not on one from Harness.startGame.
     */
    private ActivityController<GameActivity> controller;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void payOpensCashierPaysInAnotherAppAndAsksTheOrderStatus() throws Exception {
        GameActivity game = visitor(Harness.DATA);
        // From here on, Robolectric fails a startActivity that no registered activity resolves, so
        // only the pay apps added below can receive the links.
        shadowOf(app).checkActivities(true);
        payApp("alipays");
        payApp("weixin");

        gameButton(game, "支付");
        View cashier = shown(game, "mfpay").getView();
        // The message argument prints the cashier's texts on failure; endsWith leaves room for any
        // texts before the product line.
        assertTrue(texts(cashier), texts(cashier).endsWith("60钻石 | 金额： | ￥19.9 | 选择支付方式 | 支付宝支付 | 微信支付"));
        tap(view(cashier, "yzx_top_pay_alipay"));
        WebView web = view(shown(game, "mfpayWebview").getView(), "yzx_top_webview");
        Map<String, String> form = server.lastForm("/pay/dopay");
        assertEquals("105", form.get("type"));
        // The price shown as ￥19.9 is sent in hundredths, 19.9 × 100 = 1990.
        assertEquals("1990", form.get("paybill"));
        assertTrue(form.get("extstr").startsWith("YZX"));
        // The signature must be the MD5 hex of extstr followed by timestamp, computed the same way
        // by md5 below.
        assertEquals(md5(form.get("extstr") + form.get("timestamp")), form.get("signature"));
        String markup = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Dot-all mode lets .* span lines, and the greedy prefix keeps the last href value; markup
        // without an href stays unchanged and fails the next assertion.
        String link = markup.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        assertTrue(link, link.startsWith("alipays://"));
        // True means the page's client handled the link itself instead of loading it, which the
        // next line checks as an activity start carrying the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(app).getNextStartedActivity().getDataString());
        // The unpaid result is waited for only after this return to the game, and by then the
        // cashier is gone and an order-status query was made.
        backFromPayApp();
        waitFor("unpaid result", () -> results(game).contains("onResult 11"));
        assertNull(dialog(game, "mfpay"));
        assertTrue(server.lastForm("/pay/orderstatus").get("ordernum").startsWith("TP"));

        // From here the server reports the order as paid, so the second round ends with result 10
        // instead of 11.
        server.setPaid(true);
        gameButton(game, "支付");
        tap(view(shown(game, "mfpay").getView(), "yzx_top_pay_wxpay"));
        web = view(shown(game, "mfpayWebview").getView(), "yzx_top_webview");
        assertEquals("103", server.lastForm("/pay/dopay").get("type"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("weixin://"));
        // The WeChat link is loaded as a URL rather than as markup, so the launch is triggered by
        // the page-started callback.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
        backFromPayApp();
        waitFor("paid result", () -> results(game).contains("onResult 10"));
    }

    /**
     * Real-name first at pay. Optional (status 1): closing the form opens the cashier. Forced (status 2): closing it gives 11
     * and no cashier; verifying opens the cashier and gives no result, the order status alone does that.
     */
    @Test
    public void payAsksRealNameFirstAndToastsWithoutPayApp() throws Exception {
        // Only type 105 is listed, which the cashier below shows as Alipay alone.
        File dir = data(tmp, "{\"auth\":[{\"type\":2,\"status\":1}],\"paylist\":[{\"type\":\"105\"}]}");
        GameActivity game = visitor(dir);
        // Baseline count: closing the optional real-name form must add no result.
        int results = count(game, "onResult");
        gameButton(game, "支付");
        waitFor("real-name popup", () -> ShadowDialog.getLatestDialog() instanceof SYDialog);
        assertNull(dialog(game, "mfpay"));
        tap(view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "yzx_top_auth_diss"));
        shown(game, "mfpay");
        assertEquals(results, count(game, "onResult"));

        // The first game is fully destroyed before init.json is edited in place and a second game
        // inits from it.
        controller.pause().stop().destroy();
        edit(dir, "{\"auth\":[{\"type\":2,\"status\":2}]}");
        game = startGame();
        // No pay app is registered in this test, so the Alipay link at the end cannot resolve.
        shadowOf(app).checkActivities(true);
        gameButton(game, "支付");
        waitFor("real-name popup", () -> ShadowDialog.getLatestDialog().isShowing());
        tap(view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "yzx_top_auth_diss"));
        // The last thing the listener got must be result 11, with nothing after it.
        assertTrue(results(game).endsWith("onResult 11 \n"));
        assertNull(dialog(game, "mfpay"));
        // New baseline: a successful real-name check opens the cashier but must not report a
        // result.
        results = count(game, "onResult");
        gameButton(game, "支付");
        waitFor("real-name popup", () -> ShadowDialog.getLatestDialog().isShowing());
        Dialog auth = ShadowDialog.getLatestDialog();
        View root = auth.getWindow().getDecorView();
        type(root, "yzx_top_auth_ed_name", "张三");
        type(root, "yzx_top_auth_ed_idnum", "11010519491231002X");
        tap(view(root, "yzx_top_btn_auth_submit"));
        View cashier = shown(game, "mfpay").getView();
        assertFalse(auth.isShowing());
        assertEquals(results, count(game, "onResult"));
        assertEquals(View.VISIBLE, view(cashier, "yzx_top_pay_alipay").getVisibility());
        assertEquals(View.GONE, view(cashier, "yzx_top_pay_wxpay").getVisibility());

        tap(view(cashier, "yzx_top_pay_alipay"));
        DialogFragment webDialog = shown(game, "mfpayWebview");
        WebView web = view(webDialog.getView(), "yzx_top_webview");
        String link = shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing resolves the link, so no activity starts; a toast is shown instead and the pay
        // page closes.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("该手机没有安装支付宝", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(game, "mfpayWebview"));
    }

    @Test
    public void cashierWithoutPayTypesShowsNoPayText() throws Exception {
        GameActivity game = visitor(data(tmp, "{\"paylist\":[]}"));
        gameButton(game, "支付");
        View cashier = shown(game, "mfpay").getView();
        assertEquals(View.VISIBLE, view(cashier, "yzx_top_pay_nopay").getVisibility());
        assertEquals(View.GONE, view(cashier, "yzx_top_pay_alipay").getVisibility());
        assertEquals(View.GONE, view(cashier, "yzx_top_pay_wxpay").getVisibility());

        // no init answer stored at all
        tap(view(cashier, "yzx_top_pay_diss"));
        // Drops the stored init answer from the "fn" preferences, so the cashier has no pay list
        // to read.
        game.getSharedPreferences("fn", 0).edit().remove("INITINFO").commit();
        gameButton(game, "支付");
        assertEquals(View.VISIBLE, view(shown(game, "mfpay").getView(), "yzx_top_pay_nopay").getVisibility());

        // a pay answer with nothing to show: the page and its progress overlay close, the status is asked
        final boolean[] asked = new boolean[1];
        // A second passes first, as in Harness.tap, before calling the SDK directly.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The callback only flips asked[0]; a one-element array lets the lambda write to it.
        ShowViewUtils.getInstance().showPayWebView(game, "", 1, () -> asked[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked[0]);
        assertNull(dialog(game, "mfpayWebview"));
        assertNull(dialog(game, "mfpaypg"));
    }

    @Test
    public void floatWindowDragsSlidesToTheEdgeHidesAndOpensTheUserCenter() throws Exception {
        GameActivity game = visitor(Harness.DATA);
        waitFor("float window", () -> FloatWindow.get().isShowing());
        ImageView icon = (ImageView) FloatWindow.get().getView();
        assertEquals(drawable("icon_yzx_top_win"), image(icon));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        // Down at 20,50 then moves of 100 pixels each way twice; the window position is expected
        // at 200,230 before release.
        touch(icon, MotionEvent.ACTION_DOWN, 20, 50);
        touch(icon, MotionEvent.ACTION_MOVE, 120, 150);
        touch(icon, MotionEvent.ACTION_MOVE, 220, 250);
        assertEquals(200, lp.x);
        assertEquals(230, lp.y);
        touch(icon, MotionEvent.ACTION_UP, 220, 250);
        // 600 ms lets the slide to the screen edge finish after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The right edge is the screen width minus the icon width, where the icon comes to rest.
        int right = game.getResources().getDisplayMetrics().widthPixels - icon.getWidth();
        assertEquals(right, lp.x);
        long released = System.currentTimeMillis();
        // every timer the showing and the slide started has fired after 3 s
        waitFor("edge image", () -> System.currentTimeMillis() > released + 3500
                && image(icon) == drawable("icon_yzx_top_float_left"));

        // The first press and release only restores the full icon; the second one opens the user
        // center and hides the window.
        touch(icon, MotionEvent.ACTION_DOWN, 300, 250);
        touch(icon, MotionEvent.ACTION_UP, 300, 250);
        assertEquals(drawable("icon_yzx_top_win"), image(icon));
        assertNull(shadowOf(app).getNextStartedActivity());
        touch(icon, MotionEvent.ACTION_DOWN, 300, 250);
        touch(icon, MotionEvent.ACTION_UP, 300, 250);
        assertEquals(TopUserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FloatWindow.get().isShowing());
    }

    @Test
    public void updateDownloadsInstallsAndCloseGoesOnToNoticeOrLogin() throws Exception {
        // %d takes the status: 1 lets the dialog be closed, 2 hides its close button.
        String version = "\"version\":{\"versionid\":2,\"status\":%d,\"title\":\"新版本2.0\",\"content\":\"修复问题\",\"url\":\"{base}/files/game.apk\"}";
        File dir = data(tmp, "{" + String.format(version, 1) + ",\"notice\":{\"title\":\"停服维护\",\"content\":\"今晚维护\",\"canclose\":1}}");
        restart(dir);
        GameActivity game = Harness.startGame();
        View update = shown(game, "mfupdate").getView();
        assertTrue(texts(update), texts(update).startsWith("新版本2.0 | 修复问题"));
        // The download runs off the main thread, so the install intent is waited for instead of
        // checked at once.
        tap(view(update, "yzx_top_update_submit"));
        waitFor("install", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.zhyry.yzx.top.provider/cache/com.zhyry.yzx.top.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((ProgressBar) view(update, "yzx_top_update_pb")).getProgress());
        assertEquals(View.VISIBLE, view(update, "yzx_top_updat_pb_layout").getVisibility());
        // The package is written to the app's cache, 4096 bytes here, and not to external storage.
        assertEquals(4096, new File(game.getCacheDir(), "com.zhyry.yzx.top.apk").length());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.zhyry.yzx.top.apk").exists());
        assertNull(Harness.popup());
        // The notice stays hidden while the update dialog is up; closing the update dialog is what
        // shows it.
        tap(view(update, "yzx_top_update_diss"));
        assertNull(dialog(game, "mfupdate"));
        View notice = Harness.popup().getContentView();
        assertTrue(texts(notice), texts(notice).startsWith("停服维护 | 今晚维护"));
        tap(view(notice, "yzx_top_notice_submit"));
        assertNull(Harness.popup());

        // An empty notice object removes the notice along with raising the status.
        edit(dir, "{" + String.format(version, 2) + ",\"notice\":{}}");
        // Reset clears the SDK's static state, since no new server or process separates the runs.
        Harness.reset();
        game = Harness.startGame();
        assertEquals(View.INVISIBLE, view(shown(game, "mfupdate").getView(), "yzx_top_update_diss").getVisibility());

        edit(dir, "{" + String.format(version, 1) + "}");
        Harness.reset();
        game = Harness.startGame();
        // With no notice, closing the optional update dialog leads straight to the login-type
        // screen.
        tap(view(shown(game, "mfupdate").getView(), "yzx_top_update_diss"));
        shown(game, "mflogintype");
    }

    @Test
    public void screensOnlyACallerOpensDoWhatTheirButtonsSay() throws Exception {
        GameActivity game = start(data(tmp, "{\"notice\":{\"title\":\"停服维护\",\"content\":\"今晚维护\",\"canclose\":1}}"));
        // The notice holds login back, so it is closed before the visitor login.
        tap(view(Harness.popup().getContentView(), "yzx_top_notice_submit"));
        Harness.visitor(game);

        new TopNoticeDialog().show(game.getFragmentManager(), "notice");
        View notice = shown(game, "notice").getView();
        assertTrue(texts(notice), texts(notice).startsWith("停服维护 | 今晚维护 | 我知道了"));
        tap(view(notice, "yzx_top_notice_submit"));
        assertNull(dialog(game, "notice"));
        assertEquals("closed dialogs leave Back alone", 0, game.getFragmentManager().getBackStackEntryCount());
        assertTrue(FloatWindow.get().isShowing());

        // Slot 0 gets the auth listener's answer and slot 1 the result listener's; arrays let the
        // callbacks write from inside.
        final String[] got = new String[2];
        TopAuthenticationDialog auth = new TopAuthenticationDialog();
        auth.setOnAuthenListener(s -> got[0] = s);
        auth.setResult(new TopResultlistener() {
            public void onSucces(String s) {
                got[1] = s;
            }

            public void onFail(String s) {
            }
        }, "");
        auth.show(game.getFragmentManager(), "auth");
        View a = shown(game, "auth").getView();
        type(a, "yzx_top_auth_ed_name", "张三");
        type(a, "yzx_top_auth_ed_idnum", "11010519491231002X");
        tap(view(a, "yzx_top_btn_auth_submit"));
        waitFor("real-name done", () -> dialog(game, "auth") == null);
        // The auth listener gets the whole answer with isauth under data, while onSucces gets the
        // data object alone.
        assertEquals(1, new JSONObject(got[0]).getJSONObject("data").getInt("isauth"));
        assertEquals(1, new JSONObject(got[1]).getInt("isauth"));

        // A second passes before each direct SDK call, as before taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShowViewUtils.getInstance().showBindPhoneNotic2(game);
        View bind = shown(game, "mfphonenotice").getView();
        assertTrue(texts(bind), texts(bind).contains("当前登录账号：yk"));
        tap(view(bind, "yzx_top_to_bind"));
        assertNull(dialog(game, "mfphonenotice"));
        assertEquals(TopUserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TopBrigHelper.getInstances().toUserCenter(game);
        assertEquals(TopUserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The alert cannot be dismissed by cancelling; its negative button opens the
        // overlay-permission settings for the game's package.
        TopBrigHelper.getInstances().showDialog();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(alert).isCancelable());
        tap(alert.getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.zhyry.yzx.top", settings.getDataString());

        // This toast goes through the platform, so ShadowToast sees it.
        com.lanlevio.topsdk.ui.toast.ToastUtils.show("已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ViewGroup content = game.findViewById(android.R.id.content);
        // ToastUtils2 draws its text inside the activity's content view, so the check reads the
        // view tree; it is gone again after 2.2 s of looper time.
        ToastUtils2.makeText(game, "自定义提示", ToastUtils2.LENGTH_SHORT).show();
        assertTrue(texts(content), texts(content).endsWith("自定义提示"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertFalse(texts(content), texts(content).contains("自定义提示"));
    }

    private GameActivity visitor(File data) throws Exception {
        return Harness.visitor(start(data));
    }

    /**
     * Stores the new controller in the field and waits for init, which also ends if a notice popup
     * is showing.
     */
    private GameActivity start(File data) throws Exception {
        restart(data);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        waitForInit(game);
        return game;
    }

    /**
     * Waits for both the fragment to be added and its view to exist, since the view can appear
     * after the fragment is added.
     */
    private static DialogFragment shown(GameActivity game, String tag) {
        waitFor(tag, () -> dialog(game, tag) != null && dialog(game, tag).getView() != null);
        return dialog(game, tag);
    }

    /** An installed app that opens links of this scheme. */
    private void payApp(String scheme) {
        // A made-up activity per scheme, such as pay.alipays/pay.alipays.Pay.
        ComponentName app = new ComponentName("pay." + scheme, "pay." + scheme + ".Pay");
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Intents sent with ACTION_VIEW carry the default category, so the filter needs it to
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private void backFromPayApp() {
        // Walks the lifecycle as leaving for another app and coming back would, ending in resume.
        controller.pause().stop().restart().resume();
    }

    private static void touch(View v, int action, float x, float y) {
        // Only a press advances the clock, so a press and its release share one moment while two
        // separate presses are a second apart.
        if (action == MotionEvent.ACTION_DOWN) ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the pool once dispatched; idling then runs work the touch posted.
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String md5(String s) throws Exception {
        // The sign flag 1 keeps the digest positive, and %032x pads with zeros, so a digest
        // starting with byte 0x0a gives "0a…" and never 31 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
