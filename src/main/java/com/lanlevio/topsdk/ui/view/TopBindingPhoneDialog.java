/*
 * Handles both binding a phone to the logged-in account and changing an already bound phone,
 * choosing between them with setType before the dialog is shown. Type 0 binds directly: the phone
 * and SMS code are validated and sent by bingNewPhone. Type 1 is the first step of a change: the
 * old phone and code are validated and kept, the form is cleared and relabelled, and mType becomes
 * 2. After that, submit sends the old and new pairs through changeBindPhone. A 200 reply on either
 * path calls getUserInfo, which refreshes the stored user info, notifies the listener and
 * dismisses.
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
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.MyCountDownTimer;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopBindingPhoneDialog extends TopBaseDialog implements View.OnClickListener{
    private View mView = null;
    private TextView btn_submit,txt_getCode,txt_title;
    private EditText ed_phone,ed_code;
    private ImageView im_dis;
    /**
     * 0 means bind, 1 means the first step of a change (old phone), and 2 means its second step
     * (new phone). It must be set before onActivityCreated, because initView picks the labels from
     * it.
     */
    private int mType=0;
    /**
     * Optional callback, invoked only from getUserInfo's success path.
     */
    private BindPhoneListener listener;
    private LinearLayout layout_parant;

    public void setBindPhoneListener(BindPhoneListener listener) {
        this.listener = listener;
    }


    public void setType(int type) {
        this.mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
         mView = inflater.inflate(
                 ResourceUtil.getLayoutId(getActivity(),"yzx_top_binding_phone")
                 , container);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        im_dis=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bp_diss"));
        layout_parant=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bp_diss_layout"));
        txt_title=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bp_title"));
        ed_phone=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bp_ed_phone"));
        ed_code=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bp_ed_vercode"));
        btn_submit=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_btn_bp_submit"));
        txt_getCode=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_btn_bp_vercode"));
        txt_getCode.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // Only types 0 and 1 relabel the form. Any other value keeps the layout's own texts.
        if(mType==0){
            txt_title.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_login_str_bphone")));
            ed_phone.setHint(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_top_txt_phonenum")));
            btn_submit.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_login_str_confirm")));
        }else if(mType==1){
            txt_title.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_top_str_mbp")));
            ed_phone.setHint(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_top_str_om")));
            btn_submit.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_top_str_next")));
        }
        im_dis.setOnClickListener(this);
        // This layout's branch in onClick is empty, so taps on it are consumed and have no effect.
        layout_parant.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }
    
    @Override
    public void onClick(View v) {
        // Views are matched against ids resolved by name with ResourceUtil when the click happens,
        // so they are compared in an if-chain rather than a switch.
        int id=v.getId();
    if(id==ResourceUtil.getId(mContext,"yzx_top_bp_diss")){
        if(getDialog() != null && getDialog().isShowing()){
            dismiss();
        }
    }else if(id==ResourceUtil.getId(mContext,"yzx_top_bp_diss_layout")){
        
    }else if(id==ResourceUtil.getId(mContext,"yzx_top_btn_bp_submit")){
        // First step of a change: the old phone and code are checked here without calling the
        // server, then stored for changeBindPhone.
        if(mType==1){
            oldPhone=ed_phone.getText().toString().trim();
            oldCode=ed_code.getText().toString().trim();
            if(TextUtils.isEmpty(oldPhone)){
                ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext,"yzx_top_str_ph1")));
                return;
            }else if(oldPhone.length()<11||oldPhone.length()>11){
                ToastUtils.showToast(getActivity(),"手机号码格式不正确");
                return;
            }

            if(TextUtils.isEmpty(oldCode)){
                ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext,"yzx_top_str_ph2")));
                return;
            }else if(oldCode.length()<6||oldCode.length()>6){
                ToastUtils.showToast(getActivity(), "请输入正确的验证码");
                return;
            }
            // Clearing the fields and setting mType to 2 moves the form to the new-phone step. The
            // old values stay in oldPhone and oldCode.
            ed_code.setText("");
            ed_phone.setText("");
            txt_title.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_top_txt_cm")));
            ed_phone.setHint(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_top_txt_np")));
            btn_submit.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_login_str_confirm")));
            mType=2;
            // Stops the old phone's resend countdown so the code button can be used for the new
            // number. onFinish is called by hand because CountDownTimer.cancel does not run it.
            if(countDownTimer!=null){
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
        }else{
            bindPhone();
        }
    }else if(id==ResourceUtil.getId(mContext,"yzx_top_btn_bp_vercode")){
        if(mType==1){
            // Type "3" is requested for the old phone in step one. Type "4" is requested in every
            // other state, both for a direct bind and for the new phone in step two.
            getCode("3");
        }else{
            getCode("4");
        }
    }
    }

    /**
     * Applies the same length checks as step one, then dispatches on mType: 0 binds and 2 changes.
     * onClick never sends mType 1 here, and any other value passes validation without sending a
     * request.
     */
    public void bindPhone() {
        String phone=ed_phone.getText().toString().trim();
        String code=ed_code.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext,"yzx_top_str_ph1")));
            return;
        }else if(phone.length()<11||phone.length()>11){
            ToastUtils.showToast(getActivity(),"手机号码格式不正确");
            return;
        }
        if(TextUtils.isEmpty(code)){
            ToastUtils.showToast(getActivity(), getString(ResourceUtil.getStringId(mContext,"yzx_top_str_ph2")));
            return;
        }else if(code.length()<6||code.length()>6){
            ToastUtils.showToast(getActivity(), "请输入正确的验证码");
            return;
        }
        if(mType==0){
            bingNewPhone(phone,code);
        }if(mType==2){
            changeBindPhone(phone,code);
        }
    }

    /**
     * Sends the phone, the code and the token from TopGetToken. A reply code of 200 triggers
     * getUserInfo, any other code toasts the server's msg, and an unparseable reply is only logged
     * while the dialog stays open.
     */
    public void bingNewPhone(String phone,String code) {
        Map<String, String> param=new HashMap<String, String>();
        param.put("phone", phone);
        param.put("code", code);
        param.put("token", TopGetToken.getToken(getActivity()));
        TopUserDao.getInstances().bindPhone(getActivity(), param, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                try {
                    JSONObject obj=new JSONObject(result);
                    if(obj.optInt("code")==200){
                        showToast("绑定手机号成功");
                        //修改本地存储 的登录用户信息
                        getUserInfo();
                    }else{
                        showToast(obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFail(String error) {
                showToast("绑定手机号失败："+error);
            }
        });
    }

    /**
     * Filled by the first step of a change and read in the second. They stay empty for a direct
     * bind.
     */
    private String oldPhone="",oldCode="";
    /**
     * Sends the old pair as phone and code and the new pair as newphone and newcode, with the same
     * reply handling as bingNewPhone.
     */
    public void changeBindPhone(String phone,String code) {
        Map<String, String> param=new HashMap<String, String>();
        param.put("phone", oldPhone);
        param.put("code", oldCode);
        param.put("newphone", phone);
        param.put("newcode", code);
        param.put("token", TopGetToken.getToken(getActivity()));
        TopUserDao.getInstances().changeBindPhone(getActivity(), param, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                try {
                    JSONObject obj=new JSONObject(result);
                    if(obj.optInt("code")==200){
                        showToast("修改绑定手机号成功");
                        //修改本地存储 的登录用户信息
                        getUserInfo();
                    }else{
                        showToast(obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFail(String error) {
                showToast("绑定手机号失败："+error);
            }
        });
    }

    /**
     * Takes the token from the saved userinfo JSON, not from TopGetToken. If nothing is stored,
     * the JSON fails to parse or data is absent, no request is made, the listener is not called
     * and the dialog stays open.
     */
    public void getUserInfo() {
        String info = (String) SharedPreferencesUtil.readObject1(getActivity(), "userinfo");
		if (!TextUtils.isEmpty(info)) {
			try {
				JSONObject obj = new JSONObject(info);
				JSONObject data = obj.optJSONObject("data");
				if (data != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", data.optString("token"));
					TopUserDao.getInstances().getUserInfo(getActivity(), params, new TopResultlistener() {
							@Override
							public void onSucces(String result) {
								try {
									JSONObject obj = new JSONObject(result);
									// On 200, the fresh reply replaces the stored userinfo, login
									// is set to true, and checkAuth runs with the new isauth
									// value. The empty callbacks ignore checkAuth's outcome.
									if (obj.optInt("code") == 200) {
									    JSONObject data = obj.optJSONObject("data");
                                        int isauth = data.optInt("isauth");
                                        SharedPreferencesUtil.saveObject1(getActivity(), "userinfo", result);
                                        UserLoginHelper.getInstance().setLogin(true);
                                        TopUserDao.getInstances().checkAuth(result, mContext, new TopResultlistener() {
                                                @Override
                                                public void onSucces(String result) {

                                                }

                                                @Override
                                                public void onFail(String error) {

                                                }
                                            }, false, isauth);
									}
								    // This sits outside the code check, so the listener receives
								    // the raw reply and the dialog is dismissed even when the
								    // refresh returns a code other than 200.
								    if(listener!=null){
									 	listener.bingSuce(result);
								 	}
                                    dismiss();

								} catch (JSONException e) {

									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String error) {
								// A failed refresh also closes the dialog, but without calling the
								// listener.
								dismiss();
							}
						}, true, false);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
    }
    /**
     * A new timer is created on each successful code request. onDestroyView cancels it so it stops
     * updating txt_getCode once the view is gone.
     */
    private MyCountDownTimer countDownTimer=null;
    public void getCode(String type) {
        String phonenum=ed_phone.getText().toString().trim();
        if(TextUtils.isEmpty(phonenum)){
            showToast(getActivity().getString(ResourceUtil.getStringId(mContext,"yzx_top_str_onputphone")));
            return;
        }else if(phonenum.length()<11){
            showToast("手机号码格式不正确");
            return;
        }
        Map<String, String> param=new HashMap<String, String>();
        param.put("type", type);
        param.put("phone", phonenum);
        TopUserDao.getInstances().getValidateVode(getActivity(), param, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                try {
                    JSONObject obj=new JSONObject(result);
                    if(obj.optInt("code")==200){
                        // A total of 90000 ms at 1000 ms ticks gives a 90-step countdown shown on
                        // txt_getCode.
                        countDownTimer=new MyCountDownTimer(90000L, 1000L, mContext);
                        countDownTimer.setTextView(txt_getCode);
                        countDownTimer.start();
                        showToast(mContext.getString(ResourceUtil.getStringId(mContext,"yzx_top_str_getcode_suc")));
                    }else{
                        showToast(obj.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFail(String error) {
                showToast("获取验证码失败:"+error);
            }
        });
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }
    /**
     * Called after a bind or change reply of 200 and a successful user-info request, with that
     * request's raw JSON.
     */
    public interface BindPhoneListener{
        void bingSuce(String result);
    }

}
