/*
 * Offers the first login choice, either visitor login or account-and-phone login, and requires a
 * privacy-agreement checkbox to be ticked before either one starts. Two underlined links open the
 * privacy and registration web views and close the dialog. A visitor login first tries the stored
 * visitor credentials through accountLogin when TopGetToken reports no bound phone. If there are
 * no stored credentials, or accountLogin fails for any reason, it creates a fresh visitor through
 * loginCustom. Every successful login notifies the host listener, saves the response, marks the
 * user logged in, shows the float window, dismisses the dialog and runs checkAuth when isauth is
 * 0. UserLoginHelper's select-view flag is true between onCreate and onDestroyView.
 */
package com.lanlevio.topsdk.ui.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.helper.MfTopHelper;
import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.toast.ToastUtils;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopSelectLoginTypeDialog extends TopBaseDialog implements View.OnClickListener {
    private View mView = null;
    private TextView btn_visitor;
    private TextView btn_login_accountAndPhone;
    private CheckBox checkBox;
    private TextView txt_privacy;
    private TextView txt_privacy3;
    private LinearLayout all;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated layout itself is returned as the fragment's view.
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"yzx_top_select_login_type"),container,false);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
        // This flag is cleared in onDestroyView, so it tracks whether this screen currently
        // exists.
        UserLoginHelper.getInstance().setShowSelectView(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView(){
        btn_visitor = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_slogin_visitor"));
        btn_login_accountAndPhone = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_slogin_pa"));
        checkBox = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_slogin_cb"));
        txt_privacy = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_slogin_ys1"));
        txt_privacy3 = mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_slogin_ys3"));
        all = mView.findViewById(ResourceUtil.getId(mContext,"all"));

        // The "all" group is shown only when MfTopHelper reports isYZX, and is removed from layout
        // otherwise.
        if (MfTopHelper.getInstance().isYZX()) {
            all.setVisibility(View.VISIBLE);
        } else {
            all.setVisibility(View.GONE);
        }

        btn_login_accountAndPhone.setOnClickListener(this);
        btn_visitor.setOnClickListener(this);
        txt_privacy.setOnClickListener(this);
        txt_privacy3.setOnClickListener(this);
        txt_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        txt_privacy3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        // Restores the checkbox from the stored PRIVACY value, and leaves it checked when nothing
        // has been stored yet. The cast assumes a Boolean was saved.
        Object ob = SharedPreferencesUtil.readObject1(mContext, "PRIVACY");
        boolean pri = true;
        if(ob != null){
            pri = (boolean) ob;
        }
        checkBox.setChecked(pri);
    }

    @Override
    public void onClick(View view) {

        // The checkbox state is read once per click, and only the two login buttons depend on it,
        // so the links open whether or not it is ticked.
        boolean checked = checkBox.isChecked();
        int id = view.getId();
        if (id == ResourceUtil.getId(mContext,"yzx_top_slogin_visitor")) {
            if (!checked) {
                showToast("请先同意用户隐私及注册协议");
                return;
            }
            // PRIVACY is written only after the check has passed, so the stored value is true and
            // records the agreement. Unticking the box without logging in is not persisted.
            SharedPreferencesUtil.saveObject1(mContext, "PRIVACY", checked);
            loginVisitor();
        } else if (id == ResourceUtil.getId(mContext,"yzx_top_slogin_pa")) {
            if (!checked) {
                showToast("请先同意用户隐私及注册协议");
                return;
            }
            SharedPreferencesUtil.saveObject1(mContext, "PRIVACY", checked);

            dismiss();
            ShowViewUtils.getInstance().showAccountAndPhoneLogin(mContext);
        } else if (id == ResourceUtil.getId(mContext,"yzx_top_slogin_ys1")) {
            Log.d("TAG","pri------");
            // The web view is shown before this dialog is dismissed, and the dialog is not
            // reopened here.
            ShowViewUtils.getInstance().showPrivacyWebView(mContext);
            dismiss();
        } else if (id == ResourceUtil.getId(mContext,"yzx_top_slogin_ys3")) {
            Log.d("TAG","register pro------");
            ShowViewUtils.getInstance().showRegisterWebView(mContext);
            dismiss();
        }
    }
    /**
     * The stored value is "username,password" split on commas into arr[0] and arr[1]. For example,
     * "guest01,pw123" with an unbound phone (0) calls accountLogin("guest01", "pw123"). An empty
     * value, a missing value or a bound phone falls through to creating a fresh visitor.
     */
    public void  loginVisitor() {
        Object ob = SharedPreferencesUtil.readObject1(mContext, "LOGINNISITOR");
        if(ob != null &&!TextUtils.isEmpty((String)ob) && TopGetToken.getisbindphone(mContext) == 0){
            String[] arr =  ((String) ob).split(",");
            accountLogin(arr[0],arr[1]);

        }else {
            loginCustom();
        }
    }
    /**
     * Sends a visitor login request with no parameters. On code 200 it stores the reset flag, the
     * new credentials and the raw response before finishing the login.
     */
    public void loginCustom(){
        TopUserDao.getInstances().loginVisitor(mContext,new TopResultlistener() {
            @Override
            public void onSucces(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if(code == 200 ) {
                        JSONObject userInfo = jsonObject.optJSONObject("data");
                        int isAuth = userInfo.optInt("isauth");
                        int resetflag = userInfo.optInt("resetflag");
                        SharedPreferencesUtil.saveObject1(mContext, "RESET_FLAG", resetflag);
                        String username = userInfo.optString("username");
                        String password = userInfo.optString("password");
                        // Saving these credentials lets the next visitor click reuse this account
                        // through accountLogin.
                        SharedPreferencesUtil.saveObject1(mContext, "LOGINNISITOR", username + "," + password);
                        TopBrigHelper.getInstances().getLoginListener().loginSucess(userInfo.toString());
                        SharedPreferencesUtil.saveObject1(mContext,"userinfo",data);
                        UserLoginHelper.getInstance().setLogin(true);

                        FloatWindowHelper.getInstance().showFloatWindow();
                        dismiss();
                        // checkAuth runs only when isauth is 0, and its callbacks are empty.
                        if(isAuth == 0) {
                            TopUserDao.getInstances().checkAuth(data, mContext, new TopResultlistener() {
                                @Override
                                public void onSucces(String data) {

                                }

                                @Override
                                public void onFail(String error) {

                                }
                            },true,isAuth);
                        }
                    }else {
                        // A non-200 answer clears the login state and passes the server's msg to
                        // the host's loginFail and to a toast.
                        UserLoginHelper.getInstance().setLogin(false);
                        String msg = jsonObject.optString("msg");
                        TopBrigHelper.getInstances().getLoginListener().loginFail(msg);
                        ToastUtils.show(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error is routed to onFail, which reports loginFail and shows the
                    // "visitor login failed" toast.
                    onFail(e.getMessage());
                }

            }

            @Override
            public void onFail(String error) {
                UserLoginHelper.getInstance().setLogin(false);
                TopBrigHelper.getInstances().getLoginListener().loginFail(error);
                showToast("游客登录失败"+error);
            }
        });
    }

    /**
     * Used here only with the stored visitor credentials. On success it records LOGINMETHOD as 2,
     * which this path does not read back.
     */
    public void accountLogin(final String username, final String password) {
        Map<String, String> param = new HashMap<>();
        param.put("account", username);
        param.put("password", password);
        TopUserDao.getInstances().loginAccount(mContext, param, new TopResultlistener() {
            @Override
            public void onSucces(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        int isAuth = object.optInt("isauth");
                        TopBrigHelper.getInstances().getLoginListener().loginSucess(object.toString());
                        SharedPreferencesUtil.saveObject1(mContext, "userinfo", data);
                        SharedPreferencesUtil.saveObject1(mContext, "LOGINMETHOD", 2);
                        UserLoginHelper.getInstance().setLogin(true);

                        FloatWindowHelper.getInstance().showFloatWindow();


                        // The callback can arrive after the dialog is gone, so the dismiss is
                        // guarded.
                        if (getDialog() != null) {
                            dismiss();
                        }
                        if( isAuth == 0){
                            TopUserDao.getInstances().checkAuth(data, mContext, new TopResultlistener() {
                                @Override
                                public void onSucces(String data) {

                                }

                                @Override
                                public void onFail(String error) {

                                }
                            },true,isAuth);
                        }
                    } else {
                        // When the stored credentials are rejected, a fresh visitor is requested,
                        // and on success it overwrites LOGINNISITOR with the new credentials.
                        UserLoginHelper.getInstance().setLogin(false);
                        // The visitor login below reports the outcome of this attempt.
                        loginCustom();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error goes to this callback's onFail, which also falls back to a
                    // fresh visitor login.
                    onFail(e.getMessage());
                }

            }

            @Override
            public void onFail(String error) {
                UserLoginHelper.getInstance().setLogin(false);
                // The visitor login below reports the outcome of this attempt.
                loginCustom();
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag when the view is torn down pairs with setting it in onCreate.
        UserLoginHelper.getInstance().setShowSelectView(false);
    }
}
