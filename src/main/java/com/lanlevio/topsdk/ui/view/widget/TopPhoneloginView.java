/*
 * Phone-number and SMS-code login form. Getting a code checks the phone number, requests a code of
 * type "5" through TopUserDao, and on a 200 response starts a 90-second countdown on the get-code
 * button. Logging in checks the phone and a 6-character code and sends them with an "android" os
 * type. On a 200 response it follows the account login's success steps, but stores the phone
 * number and login method 1. setDestroy stops a running countdown.
 */
package com.lanlevio.topsdk.ui.view.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.MyCountDownTimer;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopPhoneloginView extends TopBaseView implements View.OnClickListener {


    //登录
    private TextView btn_login;

    //输入手机号码
    private EditText ed_phone;

    //验证码输入
    private EditText ed_code;

    //获取验证码按钮
    private TextView txt_getCode;

    //账号
    private EditText ed_account;

    //手机号码对号
    private ImageView im_hook;

    /**
     * Host dialog set through setDialog; after a successful login it is dismissed if not null.
     */
    private DialogFragment dialogFragment;

    /**
     * Created on each successful code request and null until the first one. It is kept so that
     * setDestroy can cancel it.
     */
    private MyCountDownTimer timer = null;

    public void setDialog(DialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    public TopPhoneloginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TopPhoneloginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopPhoneloginView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * mContext is already set by the TopBaseView constructor, so the lookups below can use it.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yzx_top_login_phone_v"), this, true);
        btn_login = findViewById(ResourceUtil.getId(mContext, "yzx_top_btn_login"));
        ed_phone = findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_phone"));
        ed_code = findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_vercode"));
        txt_getCode = findViewById(ResourceUtil.getId(mContext, "yzx_top_btn_get_vercode"));
        ed_account = findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_account"));
        im_hook = findViewById(ResourceUtil.getId(mContext, "yzx_top_im_phonehook"));
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters, not digits: any 11 characters show the check mark, while 10
                // or 12 hide it.
                if (s.length() == 11) {
                    im_hook.setVisibility(VISIBLE);
                } else {
                    im_hook.setVisibility(GONE);
                }
            }
        });
        initClick();
    }

    private void initClick() {
        btn_login.setOnClickListener(this);
        txt_getCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(mContext, "yzx_top_btn_login")) {  //点击登录
            phoneLogin();
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_btn_get_vercode")) {  //点击获取验证码
            getCode();
        }
    }


    /**
     * Stops at the first failed check with a toast: empty phone, phone shorter than 11 characters
     * (longer ones pass), empty code, then a code that is not exactly 6 characters. Trimmed values
     * are both checked and sent.
     */
    public void phoneLogin() {
        final String phone = ed_phone.getText().toString().trim();
        String code = ed_code.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_onputphone")));
            return;
        }
        if (phone.length() < 11) {
            showToast("手机号码格式不正确");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_inputcode")));
            return;
        }
        // Same as length != 6, so "12345" and "1234567" are both rejected.
        if (code.length() < 6 || code.length() > 6) {
            showToast("验证码为6位数");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("ostype", "android");
        TopUserDao.getInstances().loginPhone((Activity) mContext, map, new TopResultlistener() {
            @Override
            public void onSucces(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int code = object.optInt("code");
                    if (code == 200) {
                        JSONObject userData = object.optJSONObject("data");
                        int isauth = userData.optInt("isauth");
                        TopBrigHelper.getInstances().getLoginListener().loginSucess(userData.toString());
                        SharedPreferencesUtil.saveObject1(mContext, "userinfo", data);
                        // Stores the phone number under PHONEUSER, and LOGINMETHOD 1 marks a phone
                        // login.
                        SharedPreferencesUtil.saveObject1(mContext, "PHONEUSER", phone);
                        SharedPreferencesUtil.saveObject1(mContext, "LOGINMETHOD", 1);
                        UserLoginHelper.getInstance().setLogin(true);
                        FloatWindowHelper.getInstance().showFloatWindow();
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }

//                        进行实名认证
                        TopUserDao.getInstances().checkAuth(data, (Activity) mContext, new TopResultlistener() {
                            @Override
                            public void onSucces(String data) {

                            }

                            @Override
                            public void onFail(String data) {

                            }
                        }, true, isauth);

                    } else {
                        // Unlike the account view, a non-200 code here also clears the login flag
                        // and passes the server "msg" to the listener.
                        UserLoginHelper.getInstance().setLogin(false);
                        TopBrigHelper.getInstances().getLoginListener().loginFail(object.optString("msg"));
                        showToast(object.optString("msg"));
                    }

                } catch (JSONException e) {
                    // A response that is not valid JSON fails the login as a request failure does.
                    e.printStackTrace();
                    onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String data) {
                // Both request failures and unparsable responses end here: the flag is cleared,
                // the listener is told and a toast shows the text.
                UserLoginHelper.getInstance().setLogin(false);
                TopBrigHelper.getInstances().getLoginListener().loginFail(data);
                showToast("登录失败" + data);
            }
        });


    }


    //获取验证码
    public void getCode() {
        // Uses the same phone checks as phoneLogin; the code field is not read here.
        String phone = ed_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_onputphone")));
            return;
        }
        if (phone.length() < 11) {
            showToast("手机号码格式不正确");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("type", "5");
        map.put("phone", phone);
        TopUserDao.getInstances().getValidateVode((Activity) mContext, map, new TopResultlistener() {
            @Override
            public void onSucces(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int code = object.optInt("code");
                    if (code == 200) {
                        // 90 * 1000L is 90,000 ms with a 1,000 ms interval, and the timer is given
                        // the get-code TextView.
                        timer = new MyCountDownTimer(90 * 1000L, 1000L, (Activity) mContext);
                        timer.setTextView(txt_getCode);
                        timer.start();
                        showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_getcode_suc")));
                    } else {
                        showToast(object.optString("msg"));
                    }

                } catch (JSONException e) {
                    // An unparsable response is only logged, so there is no toast and no
                    // countdown.
                    e.printStackTrace();
                }
            }


            @Override
            public void onFail(String data) {
                showToast("获取验证码失败:" + data);
            }
        });
    }

    /**
     * Cancels the countdown if a code was ever requested, and otherwise does nothing.
     */
    public void setDestroy() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
