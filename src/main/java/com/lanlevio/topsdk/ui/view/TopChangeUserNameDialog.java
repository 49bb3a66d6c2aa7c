/*
 * Shows a dialog for setting a new account name and password on the current login, prefilled with
 * the cached user name. The lifecycle matches the password dialog: onCreate sets the style,
 * onCreateView fills mView, and onActivityCreated calls initView to bind views and read the cached
 * userinfo JSON. changeUserName validates the inputs and sends them with the token. On code 200 it
 * updates several shared-preference entries, reports the login, shows the floating window, closes
 * itself and forwards the reply to the listener given through setResult.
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

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.MatchUtils;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改账号对话框
 */
public class TopChangeUserNameDialog extends TopBaseDialog implements View.OnClickListener {


    private ImageView im_dis;
    private LinearLayout layout_parant;
    private TextView txt_newPwd;

    private TextView txt_confirmPwd;
    private TextView btn_submit;
    private TextView txt_newAccount;


    private View mView = null;


    /**
     * Receives the raw success JSON after an account change. It is set through setResult and
     * called without a null check, so it must be set before a successful reply arrives.
     */
    private TopResultlistener topResultlistener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));


        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_change_username"), container);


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

        im_dis = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cusername_diss"));
        layout_parant = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_username_diss_layout"));
        txt_newAccount = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cusername_account"));

        txt_newPwd = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cusername_newpwd"));
        txt_confirmPwd = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cusername_configpwd"));

        btn_submit = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_cusername_submit"));

        // The cached userinfo is the full reply saved by an earlier success, so the account name
        // sits at data.username. A missing entry or broken JSON leaves the account field as the
        // layout defines it.
        String userInfo = (String) SharedPreferencesUtil.readObject1(mContext, "userinfo");
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject object = new JSONObject(userInfo);
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    txt_newAccount.setText(data.optString("username"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        btn_submit.setOnClickListener(this);
        im_dis.setOnClickListener(this);
        // The outer layout is registered, but onClick handles only the close icon and submit ids,
        // so taps on it do nothing.
        layout_parant.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ResourceUtil.getId(mContext, "yzx_top_cusername_diss")) {
            if (getDialog() != null && getDialog().isShowing()) {
                dismiss();
            }
        } else if (v.getId() == ResourceUtil.getId(mContext, "yzx_top_cusername_submit")) {
            changeUserName();
        }

    }


    /**
     * 修改账号
     */
    public void changeUserName() {

        // Checks run in this order, and each failure shows a message and returns: account empty,
        // account format, new password empty or badly formed, confirmation empty or badly formed,
        // then new and confirmation unequal. The values are trimmed, so surrounding spaces never
        // reach the server.
        String newPwd = txt_newPwd.getText().toString().trim();
        String confirmPwd = txt_confirmPwd.getText().toString().trim();
        final String newAccount = txt_newAccount.getText().toString().trim();


        if (TextUtils.isEmpty(newAccount)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_inputaccount")));
            return;
        }

        if (!MatchUtils.matchNewUserName(newAccount)) {
            showToast("账号格式错误，6到15位的数字加英文组合");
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
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext, "yzx_top_str_pwd2")));
            return;
        }
        // The request carries the new password, the new account and the token, and no old password
        // is sent.
        Map<String, String> map = new HashMap<>();
        map.put("newpassword", newPwd);
        map.put("account", newAccount);
        map.put("token", TopGetToken.getToken(getActivity()));
        TopUserDao.getInstances().resetUserName(getActivity(), map, new TopResultlistener() {
            @Override
            public void onSucces(String json) {

                try {
                    JSONObject obj = new JSONObject(json);
                    int code = obj.optInt("code");
                    // Any code other than 200, including a missing one that optInt reads as 0,
                    // shows the failure message and changes nothing stored.
                    if (code == 200) {
                        JSONObject data = obj.optJSONObject("data");
                        // isauth and resetflag are read with optInt, so each is stored as 0 if
                        // data lacks it. resetflag is saved at once as RESET_FLAG, and isauth is
                        // saved below as CHECH_AUTH.
                        int isAuth = data.optInt("isauth");
                        int resetFlag = data.optInt("resetflag");
                        //设置重置标识
                        SharedPreferencesUtil.saveObject1(mContext, "RESET_FLAG", resetFlag);
                        // The login listener fetched from TopBrigHelper gets only the data object
                        // as a string, while topResultlistener below gets the whole reply.
                        TopBrigHelper.getInstances().getLoginListener().loginSucess(data.toString());

                        // The new account is added to the cached name list before userinfo is
                        // overwritten.
                        saveUserData(newAccount);

                        // The whole response is stored, so initView can read data.username back
                        // from it the next time the dialog opens.
                        SharedPreferencesUtil.saveObject1(mContext, "userinfo", json);
                        SharedPreferencesUtil.saveObject1(mContext, "CHECH_AUTH", isAuth);
                        // The helper is marked logged in and the floating window is shown only
                        // after the stored state has been updated.
                        UserLoginHelper.getInstance().setLogin(true);
                        FloatWindowHelper.getInstance().showFloatWindow();
                        // The dialog is closed only if it still exists, and the listener call and
                        // the toast below run either way.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }

                        topResultlistener.onSucces(json);

                        showToast("设置账号成功");

                    } else {
                        showToast("设置账号失败");
                    }

                } catch (JSONException e) {
                    // Only the parse at the top can throw here, so a non-JSON reply saves nothing
                    // and shows no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // A request failure shows the failure message, and the dialog stays open so the
                // user can submit again.
                showToast("设置账号失败");
            }
        });


    }


    /***
     *
     * 缓存用户名数据
     */
    public void saveUserData(String userName) {
        // The names used before are read from User_Data, and the unchecked cast assumes that entry
        // holds a List of strings.
        List<String> list = (List<String>) SharedPreferencesUtil.readObject1(mContext, "User_Data");
        // Example: a stored [u1] and the name u2 give [u1, u2], while u1 again leaves [u1]
        // unchanged, so this method never adds a duplicate. With nothing stored the list starts as
        // [u2].
        if (list == null) {
            list = new ArrayList<>();
            list.add(userName);
        } else {
            if (!list.contains(userName)) {
                list.add(userName);
            }
        }
        // The whole list is written back even when nothing was added.
        SharedPreferencesUtil.saveObject1(mContext, "User_Data", list);
    }

    public void setResult(TopResultlistener topResultlistener) {
        this.topResultlistener = topResultlistener;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }
}
