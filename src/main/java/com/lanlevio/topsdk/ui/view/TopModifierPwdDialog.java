/*
 * Implements a two-step forgot-password dialog driven by an SMS code. In step 1 the user enters a
 * phone number and requests a code through getCode; a successful reply starts a countdown on the
 * get-code button. Submit then validates the input locally and checkCode asks the server to verify
 * the code. In step 2 the user enters and confirms a new password, and changePwd sends phone, code
 * and password to reset it. The type field holds the current step, and both the submit and
 * close/back handlers branch on it. showView returns to step 1. On a successful reset the
 * countdown is stopped, the dialog is dismissed and the account/phone login dialog opens.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.MatchUtils;
import com.lanlevio.topsdk.ui.view.util.MyCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码，通过手机验证码重置密码界面
 */
public class TopModifierPwdDialog extends TopBaseDialog implements View.OnClickListener {
    private View mView = null;
    private EditText ed_code;
    private EditText ed_pwd;
    private EditText ed_againPwd;
    private TextView txt_getCode;
    private TextView txt_submit;
    private TextView txt_title;
    private EditText ed_phone;
    private LinearLayout layout;
    private ImageView im_dis;
    private TextView btn_fpwd_back;
    /**
     * Stays null until the first successful code request, so every use is null-checked; each later
     * success replaces it with a new timer.
     */
    private MyCountDownTimer timer = null;
    /**
     * Set to 2 only in checkCode's success path and back to 1 only in showView.
     */
    private int type = 1;//type=1进行code验证，type=2进行新密码输入

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The window background becomes a translucent dark color instead of the theme default.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_fpwd"), container);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The back key and outside touches are blocked, so leaving goes through the close/back
        // handling in onClick.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        im_dis = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_login_fp_dis"));
        btn_fpwd_back = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_fpwd_back"));
        ed_phone = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_phone1"));
        ed_code = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_vercode1"));
        ed_pwd = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_npwd"));
        ed_againPwd = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_configpwd"));
        txt_getCode = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_btn_get_vercode1"));
        txt_submit = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_sub_txt"));
        txt_title = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_txt2"));
        layout = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_l1"));
        txt_getCode.setOnClickListener(this);
        btn_fpwd_back.setOnClickListener(this);
        txt_submit.setOnClickListener(this);
        im_dis.setOnClickListener(this);
    }

    /**
     * In step 2 the close and back buttons return to step 1 without dismissing. In step 1 they
     * stop the code countdown, dismiss and reopen the login dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getId(mContext, "yzx_top_login_fp_dis") || id == ResourceUtil.getId(mContext, "yzx_top_fpwd_back")) {
            if (type == 1) {
                if (timer != null) {
                    // Cancelling stops the countdown from updating the get-code button of a dialog
                    // that is about to close.
                    timer.cancel();
                }
                dismiss();
                // Closing in step 1 returns the user to the account and phone login dialog rather
                // than just disappearing.
                ShowViewUtils.getInstance().showAccountAndPhoneLogin(mContext);
            } else {//返回到code验证
                showView();
            }
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_sub_txt")) {
            if (type == 1) {//验证code
                // Step 1 submits only after the local checks in checkCodeInput pass; step 2 runs
                // its own checks inside changePwd.
                checkCodeInput();
            } else {//修改密码
                changePwd();
            }
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_btn_get_vercode1")) {
            getCode();
        }
    }

    /**
     * 验证code
     */
    public void checkCodeInput() {
        String phone = ed_phone.getText().toString().trim();
        String code = ed_code.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_onputphone")));
            return;
        }
        // Only a minimum length is enforced. A 10-character entry is rejected, while anything of
        // 11 or more characters passes, digits or not.
        if (phone.length() < 11) {
            showToast("手机号码格式不正确");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_inputcode")));
            return;
        }
        // The code must be exactly 6 characters. Both 5 and 7 characters are rejected, and the
        // characters themselves are not checked.
        if (code.length() < 6 || code.length() > 6) {
            showToast("验证码为6位数");
            return;
        }
        // The server request starts only after every local check has passed.
        checkCode();
    }


    /**
     * 设置为输入验证码显示
     */
    public void showView() {
        // Resetting type to 1 makes submit and close behave as step 1 again. Values already typed
        // in the fields are kept.
        type = 1;
        txt_submit.setText("下一步");
        txt_title.setText("忘记密码");
        layout.setVisibility(View.VISIBLE);
        ed_code.setVisibility(View.VISIBLE);
        txt_submit.setVisibility(View.VISIBLE);
        txt_getCode.setVisibility(View.VISIBLE);
        ed_pwd.setVisibility(View.GONE);
        ed_againPwd.setVisibility(View.GONE);
    }

    /**
     * 验证验证码
     */
    private void checkCode() {
        final String phone = ed_phone.getText().toString().trim();
        final String code = ed_code.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // The same type value of 2 is sent by getCode, so both requests refer to the same code
        // flow.
        params.put("type", "2");
        TopUserDao.getInstances().checkCode(mContext, params, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Step 2 needs both a top-level code of 200 and a data.status of 1. Every
                    // other reply shows the same wrong-code toast.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject data=jsonObject.optJSONObject("data");
                        int  status=data.optInt("status");
                        if (status==1){
                            // Step 2 hides the phone area, the code field and the get-code button,
                            // and shows the two password fields.
                            type = 2;
                            txt_submit.setText("确定");
                            txt_title.setText("设置新密码");
                            layout.setVisibility(View.GONE);
                            txt_getCode.setVisibility(View.GONE);
                            ed_code.setVisibility(View.GONE);
                            ed_pwd.setVisibility(View.VISIBLE);
                            ed_againPwd.setVisibility(View.VISIBLE);
                        }else {
                            showToast("验证码不正确");
                        }
                    } else {
                        showToast("验证码不正确");
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, so the user sees no message
                    // and stays on step 1.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                showToast("验证码不正确：" + result);
            }
        });
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        // Phone and code are read again from fields hidden in step 2; they still hold the values
        // entered in step 1.
        String phone = ed_phone.getText().toString().trim();
        String code = ed_code.getText().toString().trim();
        String pwd = ed_pwd.getText().toString().trim();
        String againPwd = ed_againPwd.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_onputphone")));
            return;
        }
        // These repeat the step 1 checks, so a reset request is never sent with a phone or code
        // that would fail them.
        if (phone.length() < 11) {
            showToast("手机号码格式不正确");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_inputcode")));
            return;
        }
        if (code.length() < 6 || code.length() > 6) {
            showToast("验证码为6位数");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_inputpwd")));
            return;
        }
        // The password format rule is whatever MatchUtils.isPwd accepts; the toast text only
        // describes it.
        if (!MatchUtils.isPwd(pwd)) {
            showToast("密码格式不正确，长度为6-15英文和数字组合");
            return;
        }
        if (TextUtils.isEmpty(againPwd)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_conpwds")));
            return;
        }
        if (!MatchUtils.isPwd(againPwd)) {
            showToast("密码格式不正确，长度为6-15英文和数字组合");
            return;
        }
        // Equality is compared only after both entries pass the format check, so a format error is
        // reported first.
        if (!(pwd.equals(againPwd))) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_twopwd")));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // The verified code is sent again with the new password, so the server receives both in
        // one reset request.
        params.put("password", pwd);
        TopUserDao.getInstances().resetPassword(mContext, params, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        ToastUtils.showToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_changepwdsuc")));
                        if (timer != null) {
                            // onFinish is invoked directly so the timer's finish handling runs
                            // now, before cancel stops further ticks.
                            timer.onFinish();
                            timer.cancel();
                        }
                        dismiss();
                        // After a successful reset the user goes back to the login dialog to sign
                        // in with the new password.
                        ShowViewUtils.getInstance().showAccountAndPhoneLogin(mContext);
                    } else {
                        showToast("修改密码失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                showToast("修改密码失败");
            }
        });

    }

    /**
     * 获取手机验证码
     */
    public void getCode() {
        final String phone = ed_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_onputphone")));
            return;
        }
        // Uses the same minimum-length phone rule as checkCodeInput and changePwd.
        if (phone.length() < 11) {
            showToast("手机号码格式不正确");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("phone", phone);
        TopUserDao.getInstances().getValidateVode(mContext, params, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        // The countdown runs 90000 ms with 1000 ms ticks, which is 90 one-second
                        // updates on the get-code text view.
                        timer = new MyCountDownTimer(90000, 1000, mContext);
                        timer.setTextView(txt_getCode);
                        timer.start();
                        showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_getcode_suc")));
                    } else {
                        // On a non-200 reply the server's msg field is shown as is, and no
                        // countdown starts.
                        showToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result) {
                showToast("获取验证码失败:" + result);
            }
        });
    }
}
