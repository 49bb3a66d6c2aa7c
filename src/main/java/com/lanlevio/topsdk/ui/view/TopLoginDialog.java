/*
 * Presents the login dialog, which shows either an account login view or a phone login view in one
 * container and swaps them when the user taps the matching tab. initView builds both child views
 * once and shows the account view first. Later taps reuse the same two instances and resize the
 * parent layout. onCreate and onDestroyView set and clear a shared showing flag on
 * UserLoginHelper. The floating window is hidden in onResume and shown again on teardown only if
 * the user is logged in. The close button dismisses the dialog and opens the login-type selection
 * through ShowViewUtils.
 */
package com.lanlevio.topsdk.ui.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.FontDisplayUtil;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;
import com.lanlevio.topsdk.ui.view.widget.TopAccountLoginView;
import com.lanlevio.topsdk.ui.view.widget.TopBaseView;
import com.lanlevio.topsdk.ui.view.widget.TopPhoneloginView;

/**
 * 登录
 */

public class TopLoginDialog extends TopBaseDialog implements View.OnClickListener, TopBaseView.ChangeViewListener {
    private View mView = null;
    private ImageView im_dis;
    private LinearLayout layout_contain;
    private LinearLayout layout_accoount;
    private LinearLayout layout_phone;
    private LinearLayout layout_parent;
    private TextView txt_line1;
    private TextView txt_line2;
    private TopAccountLoginView loginView;
    private TopPhoneloginView topPhoneloginView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The window background becomes a translucent dark color instead of the theme default.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_login_v"), container);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
        // Paired with the reset in onDestroyView so other code can tell whether this dialog is up.
        UserLoginHelper.getInstance().setShowLoginDialog(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back key and outside touches cannot close the dialog; only the close button leaves
        // it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        im_dis = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_login_v_dis"));
        txt_line1 = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_login_v_line1"));
        txt_line2 = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_login_v_line2"));
        layout_accoount = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_login_v_account"));
        layout_phone = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_login_v_phone"));
        layout_contain = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_login_v_contain"));
        layout_parent = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_login_v_layout"));

        layout_phone.setOnClickListener(this);
        layout_accoount.setOnClickListener(this);
        im_dis.setOnClickListener(this);

        // The account view is the only child given a change listener, and it is added first so it
        // is the default tab.
        loginView = new TopAccountLoginView(mContext);
        loginView.setChangeListener(this);
        loginView.setDialog(this);
        layout_contain.addView(loginView);//默认选中

        // The phone view is built now but attached only when its tab is tapped, so its state
        // survives tab switches.
        topPhoneloginView = new TopPhoneloginView(mContext);
        topPhoneloginView.setDialog(this);
    }

    @Override
    public void ChangeViewListener(int type) {
    }

    /**
     * 设置显示高度
     */
    public void setHeigth(int type) {
        // Type 1, the account tab, sets a height of 270dp. Any other value sets 250dp. Both are
        // converted to pixels through FontDisplayUtil.dip2px.
        ViewGroup.LayoutParams params = layout_parent.getLayoutParams();
        if (type == 1) {
            params.height = FontDisplayUtil.dip2px(mContext, 270);
        } else {
            params.height = FontDisplayUtil.dip2px(mContext, 250);
        }
        layout_parent.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getId(mContext, "yzx_top_login_v_dis")) {
            dismiss();
            // After closing, the user goes back to choosing a login type.
            ShowViewUtils.getInstance().showSelectLoginType(mContext);
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_login_v_account")) {
            // The two line views mark the active tab; INVISIBLE rather than GONE keeps the tab
            // layout from shifting.
            txt_line1.setVisibility(View.VISIBLE);
            txt_line2.setVisibility(View.INVISIBLE);
            // Children are removed first because a view can have only one parent; adding an
            // already-attached view again would throw IllegalStateException.
            layout_contain.removeAllViews();
            layout_contain.addView(loginView);
            setHeigth(1);
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_login_v_phone")) {
            txt_line1.setVisibility(View.INVISIBLE);
            txt_line2.setVisibility(View.VISIBLE);
            layout_contain.removeAllViews();
            layout_contain.addView(topPhoneloginView);
            setHeigth(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating window stays hidden while the dialog is in the foreground.
        FloatWindowHelper.getInstance().hideFloatWindow();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is cleared when the view is torn down, before the login check decides whether
        // to show the floating window.
        UserLoginHelper.getInstance().setShowLoginDialog(false);
        if(UserLoginHelper.getInstance().isLogin()) {
            FloatWindowHelper.getInstance().showFloatWindow();
        }
        // The null check covers a view destroyed before initView assigned the phone view.
        if (topPhoneloginView!=null){
            topPhoneloginView.setDestroy();
        }
    }
}
