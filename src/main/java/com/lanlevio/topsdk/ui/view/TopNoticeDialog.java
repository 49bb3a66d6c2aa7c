/*
 * Shows a full-screen notice whose title, body and close button come from the "notice" object in
 * the cached INITINFO JSON, and which back presses and outside touches cannot close. onCreateView
 * inflates the layout into mView, and onActivityCreated then locks cancellation and calls
 * initView, which needs that view to exist. Pressing the button clears the UserLoginHelper notice
 * flag, then either shows the float window for a logged-in user or starts login, and closes the
 * dialog. The float window is hidden while the dialog is resumed, and onDestroyView clears the
 * flag again.
 */
package com.lanlevio.topsdk.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TopNoticeDialog extends TopBaseDialog implements View.OnClickListener {

    private View mView = null;

    private Activity mContext;

    private TextView txt_title;
    private TextView txt_content;
    private TextView txt_diss;
    private String mNotice = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Parses an ARGB string to give a mostly transparent black window background behind the
        // inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_notice"), container);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back presses and outside touches cannot close it, so the button is the normal way out;
        // when the notice hides that button the dialog stays until code dismisses it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        mContext = getActivity();
        initView();
    }

    private void initView() {

        txt_title = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_notice_title"));
        txt_content = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_notice_content"));
        txt_diss = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_notice_submit"));
        txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        txt_diss.setOnClickListener(this);
        // An empty or missing INITINFO returns before any text is set, so the layout's own text
        // and a visible button remain.
        String initInfor = (String) SharedPreferencesUtil.readObject1(getActivity(), "INITINFO");
        if (TextUtils.isEmpty(initInfor)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(initInfor);
            int code = json.optInt("code");
            // On a non-200 code both texts are cleared and the button keeps its default
            // visibility.
            if (code == 200) {
                //请求成功
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject notice = data.optJSONObject("notice");
                    // An empty notice object leaves the views unchanged, the same as a missing
                    // one.
                    if (notice != null && notice.length() > 0) {
                        txt_title.setText(notice.optString("title"));
                        txt_content.setText(notice.optString("content"));
                        // optInt yields 0 when the key is absent, so a notice without canclose
                        // also hides the close button.
                        int canclose = notice.optInt("canclose");
                        if (canclose == 0) {
                            txt_diss.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                txt_title.setText("");
                txt_content.setText("");
            }

        } catch (JSONException e) {
            // A parse error leaves the views as they were before the exception.
            e.printStackTrace();
        }

    }

    public void setNotice(String notice) {
        mNotice = notice;
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before branching, so it is reset whether the user goes on to the
        // float window or to login.
        UserLoginHelper.getInstance().setNotici(false);
        if (UserLoginHelper.getInstance().isLogin()) {
            FloatWindowHelper.getInstance().showFloatWindow();
        } else {
            TopBrigHelper.getInstances().login(getActivity());
        }
        this.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The float window stays hidden while this notice is in front; onClick shows it again only
        // for a logged-in user.
        FloatWindowHelper.getInstance().hideFloatWindow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag here as well resets it on teardown paths that never go through
        // onClick.
        UserLoginHelper.getInstance().setNotici(false);
        // Dismisses only while a dialog object still exists.
        if (getDialog() != null) {
            this.dismiss();
        }
    }
}
