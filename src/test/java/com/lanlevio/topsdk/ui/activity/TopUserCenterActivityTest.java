/*
 * Logs in as a visitor against the test server and stores the whole answer as the saved user. It
 * then opens the user center once in portrait and once in landscape. In each orientation only the
 * matching header include may be visible, and it must show the stored username. The test then
 * walks the tabs in a fixed order: security as opened, then gift, message, service and back to
 * security. After each step the chosen fragment must be added, visible and inside the shared
 * container, any other added fragment must be hidden, and the listed child views must be present.
 */
package com.lanlevio.topsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.cc.samsung.GameTestBase;
import com.lanlevio.cc.samsung.Harness;
import com.lanlevio.topsdk.ui.fragment.CustomerServiceFragment;
import com.lanlevio.topsdk.ui.fragment.GiftBagFragment;
import com.lanlevio.topsdk.ui.fragment.NewsBulletinFragment;
import com.lanlevio.topsdk.ui.fragment.SecurityCenterFragment;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The user center in both orientations, its header and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class TopUserCenterActivityTest extends GameTestBase {

    @Test
    public void opensWithSecurityTabAndSwitchesTabsInBothOrientations() throws Exception {
        // 游客登录拿到真的 token，按登录界面的方式把整个答复存为 userinfo
        String user = Harness.post(server, "/user/loginvisitor", Map.of("deviceid", "usercenter-test", "versioncode", "11"));
        // The raw JSON string is saved under userinfo as a login would save it. The expected
        // username is read from the same answer's data object.
        SharedPreferencesUtil.saveObject1(RuntimeEnvironment.getApplication(), "userinfo", user);
        String name = new JSONObject(user).getJSONObject("data").getString("username");
        for (String orientation : new String[]{"port", "land"}) {
            // Qualifiers are set before the activity is built, so its layouts resolve to the
            // portrait or landscape variant. The land flag then picks which include and username
            // ids to expect.
            RuntimeEnvironment.setQualifiers(orientation);
            boolean land = orientation.equals("land");
            ActivityController<TopUserCenterActivity> controller = Robolectric.buildActivity(TopUserCenterActivity.class).setup();
            TopUserCenterActivity uc = controller.get();
            View root = uc.getWindow().getDecorView();
            assertEquals(orientation, View.VISIBLE, Harness.view(root, land ? "yzx_top_include1" : "yzx_top_include").getVisibility());
            assertEquals(orientation, View.GONE, Harness.view(root, land ? "yzx_top_include" : "yzx_top_include1").getVisibility());
            assertEquals(name, ((TextView) Harness.view(root, land ? "yzx_top_user_username_l" : "yzx_top_user_username")).getText().toString());
            // Each row holds the tab button id to tap (null for the tab open by default), the
            // fragment expected to show, and a space-separated list of view ids it must contain.
            // The checks use these instances directly, so they pass only if getFragment returns
            // the instance the activity added.
            Object[][] tabs = {
                    {null, SecurityCenterFragment.getFragment(), "yzx_top_authentication yzx_top_bind_change_pwd "
                            + "yzx_top_bind_change_username yzx_top_bind_msg1 yzx_top_bind_msg2 yzx_top_bind_phone"},
                    {"yzx_top_user_gc", GiftBagFragment.getFragment(), "yzx_top_gb_em yzx_top_gb_recyclerview"},
                    {"yzx_top_user_mc", NewsBulletinFragment.getFragment(), "yzx_top_nb_em yzx_top_recycler"},
                    {"yzx_top_user_kf", CustomerServiceFragment.getFragment(), "gzh_ll phone_ll qq_ll yzx_top_cs_callphone "
                            + "yzx_top_cs_copyqq yzx_top_cs_phone yzx_top_cs_qq yzx_top_cs_qrcode yzx_top_cs_time"},
                    {"yzx_top_user_sc", SecurityCenterFragment.getFragment(), ""},
            };
            for (Object[] tab : tabs) {
                // The last row taps security again, so returning to an already added fragment must
                // unhide it and hide the service tab.
                if (tab[0] != null) Harness.tap(Harness.view(root, (String) tab[0]));
                final Fragment shown = (Fragment) tab[1];
                String what = orientation + " " + shown.getClass().getSimpleName();
                assertTrue(what, shown.isAdded() && !shown.isHidden());
                // The fragment's root must be a direct child of the container, so a tab drawn
                // anywhere else in the layout fails here.
                assertSame(what, Harness.view(root, "yzx_top_user_contain"), shown.getView().getParent());
                for (Object[] other : tabs) {
                    // Fragments not added yet, the tabs not visited so far, are skipped. Only
                    // attached ones must be hidden.
                    if (other[1] != shown && ((Fragment) other[1]).isAdded()) assertTrue(what, ((Fragment) other[1]).isHidden());
                }
                for (String id : ((String) tab[2]).split(" ")) {
                    // The last row's empty list splits into one empty string, which is skipped.
                    // The returned view is discarded, so the lookup itself is the check.
                    if (!id.isEmpty()) Harness.view(shown.getView(), id);
                }
                // Only the gift and message rows carry these markers, and their lists fill
                // asynchronously. The test polls until the adapter holds at least one item instead
                // of checking at once.
                if (tab[2].toString().contains("_gb_") || tab[2].toString().contains("_nb_")) {
                    // 礼包和公告列表由替身的 gifts.json / notices.json 填满
                    final ListView list = Harness.view(shown.getView(), tab[2].toString().contains("_gb_") ? "yzx_top_gb_recyclerview" : "yzx_top_recycler");
                    Harness.waitFor(what + " list", () -> list.getAdapter().getCount() > 0);
                }
            }
            // Ends the portrait instance before the qualifiers change, so the landscape pass
            // builds and checks its own activity.
            controller.pause().stop().destroy();
        }
    }
}
