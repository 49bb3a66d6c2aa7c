/*
 * A user-center screen shown as a window anchored to the bottom of the display. It reads the
 * cached user-info JSON from shared preferences, shows the name and ID, and loads the avatar
 * asynchronously. The orientation read once at creation decides which header views are used and
 * which exit animation plays. Four tabs share one container and switch fragments by hiding every
 * created fragment, then adding or showing the chosen one. Switching account clears the login flag
 * and the stored user info, then notifies the registered listener. Destroying the activity brings
 * the floating window back.
 */
package com.lanlevio.topsdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.helper.MfTopHelper;
import com.lanlevio.topsdk.helper.service.TopSwitchAccountListener;
import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.fragment.CustomerServiceFragment;
import com.lanlevio.topsdk.ui.fragment.GiftBagFragment;
import com.lanlevio.topsdk.ui.fragment.NewsBulletinFragment;
import com.lanlevio.topsdk.ui.fragment.SecurityCenterFragment;
import com.lanlevio.topsdk.ui.okhttp.OkHttpUtils;
import com.lanlevio.topsdk.ui.okhttp.callback.BitmapCallback;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类:个人中心类
 */
public class TopUserCenterActivity extends FragmentActivity implements
        View.OnClickListener {
    private TextView txt_name;
    private TextView txt_id;
    /**
     * Orientation captured in initWindow before initView runs; every later landscape/portrait
     * branch (view lookup, outside-touch rule, exit animation) reads this value rather than the
     * live configuration.
     */
    private int ori = 0;
    /**
     * Taken from the bridge singleton at creation; when it is null, both switch-account buttons do
     * nothing and the activity stays open.
     */
    private TopSwitchAccountListener switchAccountListener;
    private TextView btn_switchAccount;
    private ImageView im_head;
    private LinearLayout layout_portrait;
    private LinearLayout layout_landscape;
    private ImageView im_diss;
    private ImageView im_finish;
    private TextView txt_sc;
    private TextView txt_gc;
    private TextView txt_mc;
    private TextView txt_kf;
    private TextView txt_line1;
    private TextView txt_line2;
    private TextView txt_line3;
    private TextView txt_line4;
    /**
     * Each tab fragment is created lazily on first selection; null means it has not yet been added
     * to the container, so hideFragments skips it.
     */
    private Fragment securityCenterFragment;
    private Fragment giftBagFragment;
    private Fragment newsBulletinFragment;
    private Fragment customerServiceFragment;
    private RelativeLayout layout_parent;
    private Configuration mConfiguration;
    private LinearLayout layout_view;

    /**
     * Assigned at the start of initView; chekYZX and the resource-id lookups in onClick and finish
     * rely on it.
     */
    private Activity mContext;

    /**
     * The order matters: the layout must be inflated before any findViewById call, and initWindow
     * must set ori before initView picks the orientation-specific views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"yzx_top_user_center"));
        initWindow();
        switchAccountListener = TopBrigHelper.getInstances()
                .getTopSwitchAccountListener();
        initView();
        // Lets a touch outside the window bounds close the activity, in addition to the custom
        // outside-area rule installed in initData.
        this.setFinishOnTouchOutside(true);
    }

    /**
     * Pins the window to the bottom of the screen and records the orientation once, so rotating
     * later does not change which header views were bound.
     */
    private void initWindow() {
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;// 设置对话框底部显示
        win.setAttributes(lp);
        // The configuration is stored so the orientation read here stays available to the rest of
        // the class.
        mConfiguration = this.getResources().getConfiguration();
        ori = mConfiguration.orientation;
    }

    /**
     * Binds the shared tab views first, then the header views for the current orientation, because
     * the landscape and portrait layouts each carry their own avatar, ID, name and switch-account
     * controls.
     */
    private void initView() {
        mContext = this;
        im_finish = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_close"));
        layout_landscape = findViewById(ResourceUtil.getId(mContext,"yzx_top_include1"));
        layout_portrait = findViewById(ResourceUtil.getId(mContext,"yzx_top_include"));
        layout_parent = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_parent"));
        layout_view=findViewById(ResourceUtil.getId(mContext,"yzx_top_view"));
        im_diss = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_diss_l"));
        txt_sc = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_sc"));
        txt_gc = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_gc"));
        txt_mc = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_mc"));
        txt_kf = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_kf"));
        txt_sc.setOnClickListener(this);
        txt_gc.setOnClickListener(this);
        txt_mc.setOnClickListener(this);
        txt_kf.setOnClickListener(this);
        txt_line1 = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_line1"));
        txt_line2 = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_line2"));
        txt_line3 = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_line3"));
        txt_line4 = findViewById(ResourceUtil.getId(mContext,"yzx_top_user_line4"));
        // Only the landscape and portrait values are handled; in landscape the side dismiss icon
        // is shown, and in portrait the close icon is shown instead.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            im_head = (ImageView) this
                    .findViewById(ResourceUtil.getId(mContext,"yzx_top_user_icon_l"));
            chekYZX(im_head);
            btn_switchAccount=findViewById(ResourceUtil.getId(mContext,"yzx_top_user_switch_account_l"));
            txt_id = this.findViewById(ResourceUtil.getId(mContext,"yzx_top_user_id_l"));
            txt_name = (TextView) this
                    .findViewById(ResourceUtil.getId(mContext,"yzx_top_user_username_l"));
            // Re-applies the view's own params object, which requests a new layout pass without
            // changing any size value.
            layout_view.setLayoutParams(layout_view.getLayoutParams());
            layout_portrait.setVisibility(View.GONE);
            layout_landscape.setVisibility(View.VISIBLE);
            im_diss.setVisibility(View.VISIBLE);
            im_finish.setVisibility(View.GONE);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            im_head = (ImageView) this
                    .findViewById(ResourceUtil.getId(mContext,"yzx_top_user_icon"));
            chekYZX(im_head);
            btn_switchAccount=findViewById(ResourceUtil.getId(mContext,"yzx_top_user_switch_account"));
            txt_id = this.findViewById(ResourceUtil.getId(mContext,"yzx_top_user_id"));
            txt_name = this.findViewById(ResourceUtil.getId(mContext,"yzx_top_user_username"));
            im_diss.setVisibility(View.GONE);
            im_finish.setVisibility(View.VISIBLE);
            layout_portrait.setVisibility(View.VISIBLE);
            layout_landscape.setVisibility(View.GONE);
        }
        // Both close controls get the listener even though one of them is hidden; onClick tells
        // them apart by resource id.
        im_diss.setOnClickListener(this);
        im_finish.setOnClickListener(this);
        btn_switchAccount.setOnClickListener(this);
        layout_parent.setOnClickListener(this);
        initData();
    }

    /**
     * Sets the default avatar background, choosing between two drawables by the helper's isYZX
     * flag; a downloaded bitmap later draws over it as the image.
     */
    private void chekYZX(ImageView im_head) {
        if(MfTopHelper.getInstance().isYZX()) {
            im_head.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"icon_yzx_top_head"));
        } else {
            im_head.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"icon_yzx_top_head2"));
        }
    }

    /**
     * Fills the header from stored user info, installs the outside-touch rule and shows the first
     * tab; it runs at the end of initView, so all views it touches are already bound.
     */
    private void initData() {
        String userinfo = (String) SharedPreferencesUtil.readObject1(this, "userinfo");
        JSONObject userInfoJson = null;
        // An empty or missing entry leaves the header texts as laid out; malformed JSON is caught
        // and only printed, and setup continues below.
        if (!TextUtils.isEmpty(userinfo)) {
            try {
                userInfoJson = new JSONObject(userinfo);
                JSONObject datajsonObject = userInfoJson.optJSONObject("data");
                //设置用户信息
                if(datajsonObject != null) {
                    txt_name.setText(datajsonObject.optString("username"));
                    // optString returns an empty string for a missing key, so a record without
                    // userid shows just "ID:".
                    txt_id.setText("ID:"+datajsonObject.optString("userid"));
                    String imageurl = datajsonObject.optString("headimgurl");
                    if (!TextUtils.isEmpty(imageurl)) {
                        // The download runs through the OkHttp wrapper; on error nothing happens
                        // and the default background stays visible.
                        OkHttpUtils.get().url(imageurl).build().execute(new BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception e,int i) {
                            }
                            @Override
                            public void onResponse(Bitmap bitmap,int i) {
                                im_head.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Screen metrics are read once here and captured by the touch listener, so the thresholds
        // below are in full-display pixels.
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 点击内容区域之外时关闭
        layout_parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In landscape a touch in the left quarter closes the screen, e.g. width 1920
                // gives x < 480; otherwise a touch in the top tenth closes it, e.g. height 1600
                // gives y < 160. The event coordinates are relative to layout_parent.
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    if (event.getX() < 0.25 * dm.widthPixels) {
                        finish();
                    }
                } else {
                    if (event.getY() < 0.1 * dm.heightPixels) {
                        finish();
                    }
                }
                // Returning false leaves the event unconsumed, so layout_parent's click listener
                // still receives it.
                return false;
            }
        });
        // On the first call the security-center fragment is still null, so it is added as the
        // default tab; no tab colors or underlines are set here.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (securityCenterFragment == null) {
            securityCenterFragment = SecurityCenterFragment.getFragment();
            ft.add(ResourceUtil.getId(mContext,"yzx_top_user_contain"), securityCenterFragment);
        } else {
            ft.show(securityCenterFragment);
        }
        ft.commit();
    }

    /**
     * Handles the header buttons and the four tabs, all matched by resource id looked up at click
     * time.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every created fragment is hidden in this transaction, but only the tab branches commit
        // it; close, dismiss, switch-account and parent clicks never commit, so for them the hide
        // has no effect.
        hideFragments(ft);
        // The portrait and landscape switch-account buttons run the same steps: mark the user
        // logged out, blank the stored user info so initData finds nothing next time, notify the
        // listener, then close.
        if (id==ResourceUtil.getId(mContext,"yzx_top_user_switch_account")) {
            if(switchAccountListener != null){
                UserLoginHelper.getInstance().setLogin(false);
                SharedPreferencesUtil.saveObject1(this, "userinfo", "");
                switchAccountListener.onSwitchAccountSuc();
                finish();
            }
        } else if (id==ResourceUtil.getId(mContext,"yzx_top_user_close")) {
            finish();
        } else if (id==ResourceUtil.getId(mContext,"yzx_top_user_diss_l")) {
            finish();
        } else if (id==ResourceUtil.getId(mContext,"yzx_top_user_switch_account_l")) {
            if(switchAccountListener != null){
                UserLoginHelper.getInstance().setLogin(false);
                SharedPreferencesUtil.saveObject1(this, "userinfo", "");
                switchAccountListener.onSwitchAccountSuc();
                finish();
            }
        } else if (id==ResourceUtil.getId(mContext,"yzx_top_user_parent")) {

        } else if (id==ResourceUtil.getId(mContext,"yzx_top_user_sc")) {
            // Each tab branch works the same way: create and add the fragment on first use or show
            // the existing one, commit, then make that tab's text dark and show only its underline
            // while the other three turn grey.
            if (securityCenterFragment == null) {
                securityCenterFragment = SecurityCenterFragment.getFragment();
                ft.add(ResourceUtil.getId(mContext,"yzx_top_user_contain"), securityCenterFragment);
            } else {
                ft.show(securityCenterFragment);
            }
            ft.commit();
            txt_sc.setTextColor(Color.parseColor("#2C2C2C"));
            txt_gc.setTextColor(Color.parseColor("#ff969494"));
            txt_mc.setTextColor(Color.parseColor("#ff969494"));
            txt_kf.setTextColor(Color.parseColor("#ff969494"));
            txt_line1.setVisibility(View.VISIBLE);
            txt_line2.setVisibility(View.INVISIBLE);
            txt_line3.setVisibility(View.INVISIBLE);
            txt_line4.setVisibility(View.INVISIBLE);
        } else if (id==ResourceUtil.getId(mContext,"yzx_top_user_gc")) {
            if (giftBagFragment == null) {
                giftBagFragment = GiftBagFragment.getFragment();
                ft.add(ResourceUtil.getId(mContext,"yzx_top_user_contain"), giftBagFragment);
            } else {
                ft.show(giftBagFragment);
            }
            ft.commit();
            txt_sc.setTextColor(Color.parseColor("#ff969494"));
            txt_gc.setTextColor(Color.parseColor("#2C2C2C"));
            txt_mc.setTextColor(Color.parseColor("#ff969494"));
            txt_kf.setTextColor(Color.parseColor("#ff969494"));
            txt_line1.setVisibility(View.INVISIBLE);
            txt_line2.setVisibility(View.VISIBLE);
            txt_line3.setVisibility(View.INVISIBLE);
            txt_line4.setVisibility(View.INVISIBLE);
        } else if (id==ResourceUtil.getId(mContext,"yzx_top_user_mc")) {
            if (newsBulletinFragment == null) {
                newsBulletinFragment = NewsBulletinFragment.getFragment();
                ft.add(ResourceUtil.getId(mContext,"yzx_top_user_contain"), newsBulletinFragment);
            } else {
                ft.show(newsBulletinFragment);
            }
            ft.commit();
            txt_sc.setTextColor(Color.parseColor("#ff969494"));
            txt_gc.setTextColor(Color.parseColor("#ff969494"));
            txt_mc.setTextColor(Color.parseColor("#2C2C2C"));
            txt_kf.setTextColor(Color.parseColor("#ff969494"));
            txt_line1.setVisibility(View.INVISIBLE);
            txt_line2.setVisibility(View.INVISIBLE);
            txt_line3.setVisibility(View.VISIBLE);
            txt_line4.setVisibility(View.INVISIBLE);
        } else if (id==ResourceUtil.getId(mContext,"yzx_top_user_kf")) {
            if (customerServiceFragment == null) {
                customerServiceFragment = CustomerServiceFragment.getFragment();
                ft.add(ResourceUtil.getId(mContext,"yzx_top_user_contain"), customerServiceFragment);
            } else {
                ft.show(customerServiceFragment);
            }
            ft.commit();
            txt_sc.setTextColor(Color.parseColor("#ff969494"));
            txt_gc.setTextColor(Color.parseColor("#ff969494"));
            txt_mc.setTextColor(Color.parseColor("#ff969494"));
            txt_kf.setTextColor(Color.parseColor("#2C2C2C"));
            txt_line1.setVisibility(View.INVISIBLE);
            txt_line2.setVisibility(View.INVISIBLE);
            txt_line3.setVisibility(View.INVISIBLE);
            txt_line4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only fragments already created; the caller decides whether the transaction is
     * committed.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (securityCenterFragment != null) {
            ft.hide(securityCenterFragment);
        }
        if (giftBagFragment != null) {
            ft.hide(giftBagFragment);
        }
        if (newsBulletinFragment != null) {
            ft.hide(newsBulletinFragment);
        }
        if (customerServiceFragment != null) {
            ft.hide(customerServiceFragment);
        }
    }

    /**
     * The exit animation is applied after super.finish, which Android requires for
     * overridePendingTransition; landscape slides out and portrait uses the bottom-exit animation,
     * with no enter animation for the next screen.
     */
    @Override
    public void finish() {
        super.finish();
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            this.overridePendingTransition(0,ResourceUtil.getAnimId(mContext,"yzx_top_slide_out"));
        } else {
            this.overridePendingTransition(0,ResourceUtil.getAnimId(mContext,"yzx_top_bottom_out"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The floating window is shown again only when the activity is destroyed, not on pause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatWindowHelper.getInstance().showFloatWindow();
    }
}
