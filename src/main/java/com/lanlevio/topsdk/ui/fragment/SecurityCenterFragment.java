/*
 * Shows the account's security status, which is whether a phone is bound and whether real-name
 * authentication is done, and opens the matching dialogs. initView finds the views and applies a
 * cached RESET_FLAG, then passes the stored userinfo JSON to initData. initData sets the button
 * styles and chooses between the change-password and change-username rows, then caches the reset
 * flag for the next time the screen is built. The binding, authentication and username dialogs
 * report back through bingSuce, auten and a TopResultlistener, and each passes its response JSON
 * to initData again to refresh the screen.
 */
package com.lanlevio.topsdk.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.TopAuthenticationDialog;
import com.lanlevio.topsdk.ui.view.TopBindingPhoneDialog;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCenterFragment extends BaseFragment implements View.OnClickListener,TopBindingPhoneDialog.BindPhoneListener,TopAuthenticationDialog.OnAuthenListener {
    private View mView=null;
    /**
     * A single instance created at class load and returned by getFragment, so phoneType and
     * authenType carry over between uses.
     */
    private static SecurityCenterFragment instance=new SecurityCenterFragment();
    private TextView btn_BingPhone,btn_Authentication,txt_msg1,txt_msg2;
    private RelativeLayout layout_changePwd,layout_changeUserName;
    /**
     * Both default to 1 until initData parses userinfo; phoneType is passed to the binding dialog
     * so it knows whether to bind or change the phone.
     */
    private int authenType=1,phoneType=1;
    public static SecurityCenterFragment getFragment(){
        return instance;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(ResourceUtil.getLayoutId(getActivity(),"yzx_top_securitycenter"),null);
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }
    private void initView(){
        btn_BingPhone=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bind_phone"));
        btn_Authentication=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_authentication"));
        layout_changeUserName=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bind_change_username"));
        layout_changePwd=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bind_change_pwd"));
        txt_msg1=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bind_msg1"));
        txt_msg2=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_bind_msg2"));
        // Applies the cached flag before userinfo is parsed; only the value 1 changes the rows
        // here, and initData later sets both rows again from fresh data.
        if(SharedPreferencesUtil.readObject1(mContext,"RESET_FLAG")!=null){
            if((Integer)SharedPreferencesUtil.readObject1(mContext,"RESET_FLAG")==1){
                layout_changeUserName.setVisibility(View.VISIBLE);
                layout_changePwd.setVisibility(View.GONE);
            }

        }

        layout_changePwd.setOnClickListener(this);
        layout_changeUserName.setOnClickListener(this);
        btn_BingPhone.setOnClickListener(this);
        btn_Authentication.setOnClickListener(this);
        // Reads the cached userinfo JSON; initData expects it as an object holding a data object.
        String info=(String) SharedPreferencesUtil.readObject1(getActivity(),"userinfo");
        initData(info);
    }
    private void initData(String info){
        // With null or empty input the views keep their current state and both type fields keep
        // their previous values.
        if(TextUtils.isEmpty(info)){
            return;
        }
        try {
            JSONObject json=new JSONObject(info);
            JSONObject data=json.optJSONObject("data");
            if(data!=null){
                // optInt yields 0 when a key is absent, so a response without these fields is
                // shown as unbound and unauthenticated.
                phoneType=data.optInt("isbindphone");
                authenType=data.optInt("isauth");
                if(authenType==0){
                    btn_Authentication.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"yzx_top_cir_yellow"));
                    btn_Authentication.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_top_str_certifi")));
                    // The authenticate button stays clickable only while authentication is
                    // missing; the authenticated branch disables it.
                    btn_Authentication.setEnabled(true);
                    btn_Authentication.setTextColor(Color.parseColor("#2C2C2C"));
                }else{
                    txt_msg1.setText("实名认证");
                    btn_Authentication.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"yzx_top_cir_green"));
                    // Uses the setText overload that takes a string resource id, so the TextView
                    // looks up the text itself.
                    btn_Authentication.setText(ResourceUtil.getStringId(mContext,"yzx_top_str_alcertifi"));
                    btn_Authentication.setEnabled(false);
                    btn_Authentication.setTextColor(Color.parseColor("#ffffff"));
                }
                // Unlike the authentication button, the phone button stays enabled in both states,
                // so a bound phone can still be changed.
                if(phoneType==0){
                    btn_BingPhone.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"yzx_top_cir_yellow"));
                    btn_BingPhone.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_login_str_bind")));
                    btn_BingPhone.setTextColor(Color.parseColor("#2C2C2C"));
                }else{
                    txt_msg2.setText("已绑定手机");
                    btn_BingPhone.setBackgroundResource(ResourceUtil.getDrawableId(mContext,"yzx_top_cir_green"));
                    btn_BingPhone.setText(getActivity().getResources().getString(ResourceUtil.getStringId(mContext,"yzx_top_str_chb")));
                    btn_BingPhone.setTextColor(Color.parseColor("#ffffff"));
                }
                // A missing resetflag reads as 0, which shows the change-password row.
                int reset=data.optInt("resetflag");

                // Caching the flag lets initView choose the row on the next view creation before
                // userinfo is parsed.
                SharedPreferencesUtil.saveObject1(mContext,"RESET_FLAG",reset);

                if(reset==1){
                    layout_changeUserName.setVisibility(View.VISIBLE);
                    layout_changePwd.setVisibility(View.GONE);
                }else{
                    layout_changeUserName.setVisibility(View.GONE);
                    layout_changePwd.setVisibility(View.VISIBLE);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v) {
        int vid=v.getId();
        // View ids are looked up by name through ResourceUtil, so they are compared in an if/else
        // chain instead of a switch on constants.
        if(vid==ResourceUtil.getId(mContext,"yzx_top_bind_phone")){//绑定手机
            ShowViewUtils.getInstance().showBindingPhoneView(getActivity(),phoneType,this);

        }else if(vid==ResourceUtil.getId(mContext,"yzx_top_authentication")){//实名认证
            // This fragment is the listener, so a successful authentication arrives in auten.
            ShowViewUtils.getInstance().showAuthenticationView(getActivity(),this,null,"");
        }else if(vid==ResourceUtil.getId(mContext,"yzx_top_bind_change_pwd")){//修改密码
            ShowViewUtils.getInstance().showChangePwdView(getActivity());
        }else if(vid==ResourceUtil.getId(mContext,"yzx_top_bind_change_username")){//修改用户名
            ShowViewUtils.getInstance().showChangeUserNameView(getActivity(), new TopResultlistener() {
                @Override
                public void onSucces(String response) {
                    // The username label belongs to the host activity's layout, not this
                    // fragment's view, so it is found through getActivity.
                    TextView txt_username=getActivity().findViewById(ResourceUtil.getId(getActivity(),"yzx_top_user_username"));
                    try {
                        JSONObject json=new JSONObject(response);
                        JSONObject data=json.optJSONObject("data");
                        if(data!=null){
                            txt_username.setText(data.optString("username"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The same response is fed to initData, which updates the buttons only if the
                    // response has a data object; missing flags in it read as 0.
                    initData(response);// 刷新状态信息
                }

                @Override
                public void onFail(String error) {

                }
            });
        }
    }

    @Override
    public void bingSuce(String json) {
        TextView txt_username=getActivity().findViewById(ResourceUtil.getId(getActivity(),"yzx_top_user_username"));
        initData(json);
        try {
            JSONObject j=new JSONObject(json);
            JSONObject data=j.optJSONObject("data");
            if(data!=null){
                txt_username.setText(data.optString("username"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void auten(String json) {
        initData(json);
    }
}
