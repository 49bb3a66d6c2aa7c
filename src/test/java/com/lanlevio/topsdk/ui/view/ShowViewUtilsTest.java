/*
 * Starts the game through the harness, saves a logged-in visitor user, then calls each
 * ShowViewUtils method from a table. For each call it checks that something was shown and that
 * every listed view id exists in it. Each row gives the call's name, the action that opens the
 * screen on the game activity, and where to find the result: a tagged dialog fragment, the latest
 * plain dialog, the harness popup or a started activity. The last part of each row is the ids to
 * find. Rows run in order, with login turned off and the clock moved forward a second before each,
 * and each screen is dismissed before the next. Faults are collected rather than failing at the
 * first, so one run reports every broken screen.
 */
package com.lanlevio.topsdk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.lanlevio.cc.samsung.GameActivity;
import com.lanlevio.cc.samsung.GameTestBase;
import com.lanlevio.cc.samsung.Harness;
import com.lanlevio.topsdk.ui.activity.TopUserCenterActivity;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Every ShowViewUtils screen opens over the game and finds each view its class looks up. */
@RunWith(RobolectricTestRunner.class)
public class ShowViewUtilsTest extends GameTestBase {
    /**
     * Ends with a space because both login rows append more ids to it. It holds the account/phone
     * tab bar, which is present on either tab.
     */
    private static final String LOGIN = "yzx_top_login_v_account yzx_top_login_v_contain yzx_top_login_v_dis "
            + "yzx_top_login_v_layout yzx_top_login_v_line1 yzx_top_login_v_line2 yzx_top_login_v_phone ";
    /**
     * Shared by the two real-name rows, which open a plain dialog rather than a tagged fragment.
     */
    private static final String AUTH = "yzx_top_auth_diss yzx_top_auth_diss_layout yzx_top_auth_ed_idnum "
            + "yzx_top_auth_ed_name yzx_top_btn_auth_submit";
    private static final String NOTICE = "yzx_top_notice_content yzx_top_notice_submit yzx_top_notice_title";
    /**
     * The fragment and popup versions of the bind-phone notice must both carry these four views.
     */
    private static final String BIND_NOTICE = "yzx_top_noti_diss yzx_top_to_bind yzx_top_to_in yzx_top_youke_curr";
    private static final String PRIVACY = "yzx_top_pri_back yzx_top_pri_webview";

    @Test
    public void everyScreenOpensWithAllItsViews() {
        GameActivity game = Harness.startGame(); // init 存下 INITINFO、AUTH、协议地址
        // Saved after startGame, so screens that read userinfo find this entry.
        SharedPreferencesUtil.saveObject1(game, "userinfo", "{\"code\":200,\"data\":{\"token\":\"t1\",\"openid\":\"o1\","
                + "\"userid\":\"100001\",\"username\":\"yk10000001\",\"phone\":\"\",\"isauth\":0,\"resetflag\":1}}");
        final ShowViewUtils s = ShowViewUtils.getInstance();
        final Map<String, String> pay = new HashMap<>();
        pay.put("warename", "60钻石");
        pay.put("paybill", "1990");
        final String notice = "{\"code\":200,\"data\":{\"notice\":{\"title\":\"公告\",\"content\":\"停服维护\",\"canclose\":1}}}";
        final String gift = "{\"id\":1,\"title\":\"新手礼包\",\"content\":\"钻石x10\",\"time\":\"2030-12-31\","
                + "\"useInfo\":\"进入游戏使用\",\"code\":\"LB1\"}";
        // Every where value is a fragment tag except "dialog", "popup" and "activity"; "privacy",
        // for example, is a tag.
        Object[][] rows = {
                {"showArticleView", (Consumer<Activity>) a -> s.showArticleView(a, "{\"title\":\"公告\",\"content\":\"正文\"}"),
                        "mfarticle", "yzx_top_article_goback yzx_top_article_im yzx_top_article_text yzx_top_article_title yzx_top_article_webview"},
                {"showGetGiftBagView", (Consumer<Activity>) a -> s.showGetGiftBagView(a, 1, gift, "0"), "mfgetGift",
                        "yzx_top_get_giftbag_code yzx_top_get_giftbag_content yzx_top_get_giftbag_copycode yzx_top_get_giftbag_diss "
                                + "yzx_top_get_giftbag_gift yzx_top_get_giftbag_layout yzx_top_get_giftbag_sucim yzx_top_get_giftbag_time "
                                + "yzx_top_get_giftbag_title yzx_top_get_giftbag_use yzx_top_get_giftbag_use1"},
                {"showBindingPhoneView", (Consumer<Activity>) a -> s.showBindingPhoneView(a, 0, null), "mfbindPhone",
                        "yzx_top_bp_diss yzx_top_bp_diss_layout yzx_top_bp_ed_phone yzx_top_bp_ed_vercode yzx_top_bp_title "
                                + "yzx_top_btn_bp_submit yzx_top_btn_bp_vercode"},
                {"showAuthenticationView", (Consumer<Activity>) a -> s.showAuthenticationView(a, null, null, ""), "dialog", AUTH},
                {"showAuthenticationPayView", (Consumer<Activity>) a -> s.showAuthenticationPayView(a, null, null, ""), "dialog", AUTH},
                {"showChangePwdView", (Consumer<Activity>) a -> s.showChangePwdView(a), "mfchangepwd",
                        "yzx_top_cpwd_configpwd yzx_top_cpwd_diss yzx_top_cpwd_diss_layout yzx_top_cpwd_newpwd yzx_top_cpwd_oldpwd yzx_top_cpwd_submit"},
                {"showChangeUserNameView", (Consumer<Activity>) a -> s.showChangeUserNameView(a, null), "mfchangeusername",
                        "yzx_top_cusername_account yzx_top_cusername_configpwd yzx_top_cusername_diss yzx_top_cusername_newpwd "
                                + "yzx_top_cusername_submit yzx_top_username_diss_layout"},
                {"showPayView", (Consumer<Activity>) a -> s.showPayView(a, pay, null), "mfpay",
                        "yzx_top_pay_alipay yzx_top_pay_diss yzx_top_pay_layout_dis yzx_top_pay_money yzx_top_pay_nopay "
                                + "yzx_top_pay_shopname yzx_top_pay_wxpay"},
                {"showUpateView", (Consumer<Activity>) a -> s.showUpateView(a, "{\"status\":1,\"title\":\"新版本\",\"content\":\"修复\","
                        + "\"url\":\"http://127.0.0.1:1/game.apk\"}"), "mfupdate",
                        "yzx_top_updat_layout yzx_top_updat_pb_layout yzx_top_update_content yzx_top_update_diss yzx_top_update_pb "
                                + "yzx_top_update_progress yzx_top_update_submit yzx_top_update_title"},
                {"showPayWebView", (Consumer<Activity>) a -> s.showPayWebView(a, "<html><body>pay</body></html>", 1,
                        new TopPayWebDialog.OnPayResultListener() {
                            // Left empty because the row checks only the screen's views.
                            @Override
                            public void onSuccces() {
                            }
                        }), "mfpayWebview", "yzx_top_webview"},
                {"showBigImage", (Consumer<Activity>) a -> s.showBigImage(a, ""), "mfimg", "yzx_top_img yzx_top_img_p yzx_top_img_save"},
                {"showNotic", (Consumer<Activity>) a -> s.showNotic(a), "popup", NOTICE},
                {"showNotic2", (Consumer<Activity>) a -> s.showNotic2(a, notice, null), "popup", NOTICE},
                {"showSelectLoginType", (Consumer<Activity>) a -> s.showSelectLoginType(a), "mflogintype",
                        "all yzx_top_slogin_cb yzx_top_slogin_pa yzx_top_slogin_visitor yzx_top_slogin_ys1 yzx_top_slogin_ys3"},
                {"showAccountAndPhoneLogin", (Consumer<Activity>) a -> s.showAccountAndPhoneLogin(a), "mflogin", LOGIN
                        + "yzx_top_btn_login yzx_top_ed_account yzx_top_ed_pwd yzx_top_forget_pwd yzx_top_recycler_user "
                        + "yzx_top_register yzxi_top_show_history"},
                {"showAccountAndPhoneLogin, phone tab", (Consumer<Activity>) a -> {
                    // Idling first attaches the login fragment so its phone tab can be found and
                    // tapped. The row's ids are then looked up in that same fragment after the
                    // switch.
                    s.showAccountAndPhoneLogin(a);
                    shadowOf(Looper.getMainLooper()).idle();
                    Harness.tap(Harness.view(Harness.dialog(a, "mflogin").getView(), "yzx_top_login_v_phone"));
                }, "mflogin", LOGIN + "yzx_top_btn_get_vercode yzx_top_btn_login yzx_top_ed_account yzx_top_ed_phone "
                        + "yzx_top_ed_vercode yzx_top_im_phonehook"},
                {"showModifierPwd", (Consumer<Activity>) a -> s.showModifierPwd(a), "mfmodifierpwd",
                        "yzx_top_btn_get_vercode1 yzx_top_ed_configpwd yzx_top_ed_npwd yzx_top_ed_phone1 yzx_top_ed_vercode1 "
                                + "yzx_top_fpwd_back yzx_top_l1 yzx_top_login_fp_dis yzx_top_sub_txt yzx_top_txt2"},
                {"showRegister", (Consumer<Activity>) a -> s.showRegister(a), "mfregister",
                        "yzx_top_ed_register_account yzx_top_ed_register_configpwd yzx_top_ed_register_pwd yzx_top_register_dis "
                                + "yzx_top_register_submit yzx_top_register_sucback yzx_top_register_togame"},
                {"showBindPhoneNotic2", (Consumer<Activity>) a -> s.showBindPhoneNotic2(a), "mfphonenotice", BIND_NOTICE},
                {"showBindPhoneNotic", (Consumer<Activity>) a -> s.showBindPhoneNotic(a), "popup", BIND_NOTICE},
                {"showPrivacyWebView", (Consumer<Activity>) a -> s.showPrivacyWebView(a), "privacy", PRIVACY},
                {"showRegisterWebView", (Consumer<Activity>) a -> s.showRegisterWebView(a), "privacy", PRIVACY},
                {"showUserCenterView", (Consumer<Activity>) a -> {
                    // The first call is made while logged out and must start nothing. The second
                    // call comes a second later, after setLogin(true), and is the one expected to
                    // start the user center.
                    s.showUserCenterView(a);
                    assertNull("no user center before login", shadowOf(a).getNextStartedActivity());
                    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                    UserLoginHelper.getInstance().setLogin(true);
                    s.showUserCenterView(a);
                }, "activity", ""},
        };
        List<String> faults = new ArrayList<>();
        for (Object[] row : rows) {
            // Reset before every row, so only the user-center row's own setLogin(true) turns login
            // on.
            UserLoginHelper.getInstance().setLogin(false);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // 两次打开之间隔开，不算连点
            ((Consumer<Activity>) row[1]).accept(game);
            // Running the queued main-thread work attaches the dialogs, fragments and popups
            // before they are looked up.
            shadowOf(Looper.getMainLooper()).idle();
            String where = (String) row[2];
            View root = null;
            PopupWindow popup = Harness.popup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Looked up by the row's where value even for popup, dialog and activity rows, but
            // used only in the last branch.
            DialogFragment fragment = Harness.dialog(game, where);
            if (where.equals("activity")) {
                Intent next = shadowOf(game).getNextStartedActivity();
                // A null entry marks a pass and is removed before the final assertion. On failure
                // the message shows what was started instead, which may be null.
                faults.add(next != null && next.getComponent().getClassName().equals(TopUserCenterActivity.class.getName())
                        ? null : row[0] + ": started " + next);
                // Activity rows list no view ids, so the id loop is skipped.
                continue;
            } else if (where.equals("popup") && popup != null) {
                root = popup.getContentView();
                popup.dismiss();
            } else if (where.equals("dialog") && dialog != null && dialog.isShowing()) {
                root = dialog.getWindow().getDecorView();
                dialog.dismiss();
            } else if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                root = fragment.getView();
                fragment.dismissAllowingStateLoss();
            }
            // Reached when the expected kind of screen was missing or not showing.
            if (root == null) {
                faults.add(row[0] + ": nothing shown");
                continue;
            }
            for (String name : ((String) row[3]).split(" ")) {
                // Ids are resolved by name at run time. A name missing from the resources gives 0
                // and is reported the same way as a view missing from the screen.
                int id = game.getResources().getIdentifier(name, "id", game.getPackageName());
                if (id == 0 || root.findViewById(id) == null) faults.add(row[0] + ": no view " + name);
            }
            // Lets the dismissal finish before the next row opens its screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        faults.removeIf(f -> f == null);
        // Joining with newlines gives one message listing every fault, and an empty string means
        // every row passed.
        assertEquals("", String.join("\n", faults));
    }
}
