/*
 * Shows a dialog where the user types the current password, a new one and the new one again,
 * checks them locally and sends a change request. onCreate sets the style and onCreateView
 * inflates the layout into mView. onActivityCreated then calls initView, which needs mView already
 * set, to look up the fields and register this dialog as click listener. A tap on submit runs
 * changePwd, which sends both passwords with the stored token and closes the dialog only when the
 * reply carries code 200.
 */
package com.lanlevio.topsdk.ui.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.MatchUtils;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码对话框
 */
public class TopChangePwdDialog extends TopBaseDialog implements View.OnClickListener {


    private ImageView im_dis;
    private LinearLayout layout_parant;
    private TextView txt_oldPwd;
    private TextView txt_newPwd;
    private TextView txt_confirmPwd;

    private TextView btn_submit;


    private View mView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The window background becomes the parsed #AARRGGBB color, black with partial alpha, so
        // the screen behind stays visible around the dialog content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));


        // The layout is found by the name passed to ResourceUtil, and the result is kept in mView
        // because initView runs later from onActivityCreated and searches it for the fields.
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_change_pwd"), container);


        return mView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }


    private void initView() {

        im_dis = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cpwd_diss"));
        layout_parant = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cpwd_diss_layout"));

        txt_oldPwd = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cpwd_oldpwd"));
        txt_newPwd = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cpwd_newpwd"));
        txt_confirmPwd = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cpwd_configpwd"));

        btn_submit = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cpwd_submit"));

        btn_submit.setOnClickListener(this);
        im_dis.setOnClickListener(this);
        // The outer layout gets this listener too, but onClick has no branch for its id, so taps
        // on it are consumed and nothing happens.
        layout_parant.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Ids are compared by resolving the same names again, and dismiss only runs while the
        // dialog exists and is showing.
        if (v.getId() == ResourceUtil.getId(mContext, "yzx_top_cpwd_diss")) {
            if (getDialog() != null && getDialog().isShowing()) {
                dismiss();
            }
        } else if (v.getId() == ResourceUtil.getId(mContext, "yzx_top_cpwd_submit")) {
            changePwd();
        }

    }


    /**
     * 修改密码
     */
    public void changePwd() {
        // Each check below shows a message and returns before any request, in this order: old
        // password empty or badly formed, new password empty or badly formed, confirmation empty
        // or badly formed, then new and confirmation unequal. Because values are trimmed, a field
        // holding only spaces counts as empty.
        String oldPwd = txt_oldPwd.getText().toString().trim();
        String newPwd = txt_newPwd.getText().toString().trim();
        String confirmPwd = txt_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext, "yzx_top_str_pwd5")));
            return;
        }
        if (!MatchUtils.isPwd(oldPwd)) {
            showToast("密码格式不正确，长度为6-15英文和数字组合");
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext, "yzx_top_str_pwd4")));
            return;
        }
        if (!MatchUtils.isPwd(newPwd)) {
            showToast("密码格式不正确，长度为6-15英文和数字组合");
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext, "yzx_top_str_pwd3")));
            return;
        }
        if (!MatchUtils.isPwd(confirmPwd)) {
            showToast("密码格式不正确，长度为6-15英文和数字组合");
            return;
        }
        // Only the new password and its confirmation are compared, so an old password equal to the
        // new one still passes.
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext, "yzx_top_str_pwd2")));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("password", oldPwd);
        map.put("newpassword", newPwd);
        // The token comes from TopGetToken for the current activity and is sent with both
        // passwords.
        map.put("token", TopGetToken.getToken(getActivity()));
        TopUserDao.getInstances().changePwd(getActivity(), map, new TopResultlistener() {
            @Override
            public void onSucces(String json) {

                try {
                    JSONObject obj = new JSONObject(json);
                    // optInt yields 0 when code is absent or not numeric, so such a reply takes
                    // the failure branch, and only exactly 200 closes the dialog.
                    int code = obj.optInt("code");
                    if (code == 200) {
                        showToast("修改密码成功");
                        dismiss();
                    } else {
                        showToast("修改密码失败");
                    }

                } catch (JSONException e) {
                    // Only the JSONObject parse can throw here, so a reply that is not JSON is
                    // just logged, the user sees no message and the dialog stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // A request failure shows the same message as a non-200 code, and the error text
                // itself is not shown.
                showToast("修改密码失败");
            }
        });
    }


    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }
}
