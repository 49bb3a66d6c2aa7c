/*
 * Shows a full-screen registration dialog where the user enters an account, a password and a
 * confirmation, checks them locally, and submits them through TopUserDao.registerAccount. Views
 * are looked up in onActivityCreated, so they depend on mView having been inflated in onCreateView
 * first. When the server answers with code 200, the dialog reports the login to the host through
 * TopBrigHelper's login listener, stores the account name, the raw response and the auth flag in
 * SharedPreferencesUtil, marks the user logged in, shows the float window, dismisses itself and
 * then calls checkAuth. Any other outcome only shows a toast, and request or parse failures also
 * report loginFail.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.MatchUtils;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopRegisterDialog extends TopBaseDialog implements View.OnClickListener {
    private View mView = null;
    private ImageView imageView;
    private TextView txt_submit;
    private TextView txt_sucBcak;
    private TextView txt_toGame;
    private EditText ed_account;
    private EditText ed_pwd;
    private EditText ed_againPwd;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The ARGB value has a low alpha byte, which gives a faint black tint behind the dialog
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"yzx_top_register"),container);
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
        // Neither the back key nor a touch outside closes the dialog, so in this class it closes
        // through the close image or a successful registration.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Of the views found here, only the submit text and the close image get a click listener.
     */
    private void initView(){
        imageView = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_register_dis"));
        txt_submit = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_register_submit"));
        txt_sucBcak = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_register_sucback"));
        txt_toGame = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_register_togame"));
        ed_account = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_ed_register_account"));
        ed_pwd = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_ed_register_pwd"));
        ed_againPwd = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_ed_register_configpwd"));
        txt_submit.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by resource name at click time, so each branch compares against a
        // runtime lookup, and a click from any other view does nothing.
        int id = view.getId();
        if(id == ResourceUtil.getId(mContext,"yzx_top_register_dis")) {
            // Closing the dialog sends the user back to the account-and-phone login screen.
            dismiss();
            ShowViewUtils.getInstance().showAccountAndPhoneLogin(mContext);
        }else if(id == ResourceUtil.getId(mContext,"yzx_top_register_submit")) {
            registerAccount();
        }
    }
    /**
     * The checks run in order and the first one that fails shows a toast and returns, so no
     * request is sent. For example, account "abc123" with passwords "secret1" and "secret2" passes
     * every format check and stops at the equality check.
     */
    private void registerAccount(){
        // The account is final because the success callback passes it to saveUserData, and
        // trimming makes an all-whitespace field count as empty.
        final String account = ed_account.getText().toString().trim();
        String pwd = ed_pwd.getText().toString().trim();
        String anginPwd = ed_againPwd.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            showToast(mContext.getString(ResourceUtil.getStringId(mContext,"yzx_top_str_inputaccount")));
            return;
        }
        if(!MatchUtils.matchNewUserName(account)){
            showToast("账号格式错误，6到15位的数字加英文组合");
            return;
        }
        if(TextUtils.isEmpty(pwd)){
            showToast(mContext.getString(ResourceUtil.getStringId(mContext,"yzx_top_str_inputpwd")));
            return;
        }
        if(!MatchUtils.isPwd(pwd)){
            showToast("密码格式不正确，长度为6-15英文和数字组合");
            return;
        }
        if(TextUtils.isEmpty(anginPwd)){
            showToast(mContext.getString(ResourceUtil.getStringId(mContext,"yzx_top_str_conpwds")));
            return;
        }
        if(!MatchUtils.isPwd(anginPwd)){
            showToast("密码格式不正确，长度为6-15英文和数字组合");
            return;
        }
        // Equality is checked only after both passwords have passed the format check, so a
        // mismatch toast means both were well-formed.
        if(!pwd.equals(anginPwd)){
            showToast(mContext.getString(ResourceUtil.getStringId(mContext,"yzx_top_str_twopwd")));
            return;
        }
        Map<String,String> param = new HashMap<>();
        param.put("account",account);
        param.put("password",pwd);
        TopUserDao.getInstances().registerAccount(mContext, param, new TopResultlistener() {
            @Override
            public void onSucces(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt returns 0 when "code" is missing, so such a response goes to the else
                    // branch and shows the server's msg.
                    int code = jsonObject.optInt("code");
                    if(code == 200){
                        JSONObject object = jsonObject.optJSONObject("data");
                        int isAuth =object.optInt("isauth");
                        // The host is notified with the inner data object before anything is saved
                        // locally.
                        TopBrigHelper.getInstances().getLoginListener().loginSucess(object.toString());
                        saveUserData(account);
                        // The full response is stored, not just the data object, and isauth is
                        // stored separately under CHECH_AUTH.
                        SharedPreferencesUtil.saveObject1(mContext, "userinfo", data);
                        SharedPreferencesUtil.saveObject1(mContext, "CHECH_AUTH", isAuth);
                        UserLoginHelper.getInstance().setLogin(true);

                        FloatWindowHelper.getInstance().showFloatWindow();
                        // The callback can arrive after the fragment has lost its dialog, so
                        // dismiss is guarded here.
                        if(getDialog() != null) {
                            getDialog().dismiss();
                        }
                        // Unlike the login paths, registration calls checkAuth whatever isauth is,
                        // and both of its callbacks are empty, so its result is not handled here.
                        TopUserDao.getInstances().checkAuth(data, mContext, new TopResultlistener() {
                            @Override
                            public void onSucces(String data) {

                            }

                            @Override
                            public void onFail(String error) {

                            }
                        },true,isAuth);
                    }else {
                        String msg = jsonObject.optString("msg");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response goes down the same path as a request failure, so the
                    // host gets loginFail and the user sees a toast.
                    onFail(e.getMessage());
                }

            }

            @Override
            public void onFail(String error) {
                TopBrigHelper.getInstances().getLoginListener().loginFail(error);
                showToast("注册失败："+error);
            }
        });
    }

    /**
     * Reads the stored account list, appends the account if it is absent, and writes the list
     * back. With a stored list ["a1b2c3"], saving "a1b2c3" leaves it unchanged and saving "x9y8z7"
     * appends it. With no stored list, a new one-element list is created. The cast assumes any
     * stored value is a List of strings.
     */
    public void saveUserData(String account){
        List<String> list = (List<String>) SharedPreferencesUtil.readObject1(mContext, "User_Data");
        if(list == null){
            list = new ArrayList<>();
            list.add(account);
        }else {
            if(!list.contains(account)){
                list.add(account);
            }
        }
        SharedPreferencesUtil.saveObject1(mContext,"User_Data",list);
    }
}
