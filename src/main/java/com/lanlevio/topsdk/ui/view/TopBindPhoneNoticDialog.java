/*
 * Shows a full-screen notice prompting the user to bind a phone, and the notice cannot be
 * cancelled. Once the activity exists, it finds its views by resource name and reads the stored
 * user-info JSON to show the current username. It then wires three controls: two only dismiss the
 * notice, and the bind control dismisses it and then opens the user center through ShowViewUtils.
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
import android.widget.TextView;

import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;

import org.json.JSONObject;

public class TopBindPhoneNoticDialog extends TopBaseDialog {
    private View mView = null;
    private TextView btn_toBind,btn_toGame,text_curr;
    private ImageView im_dis;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Sets the dialog window background during view creation. TopBaseDialog.onStart runs later and
    // sets the background again.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
         // A dialog fragment gets a null container, so the inflated root is returned without being
         // attached to a parent.
         mView = inflater.inflate(
                 ResourceUtil.getLayoutId(getActivity(),"yzx_top_bindphone_notic")
                 , container);
        return mView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate, before the dialog is built, or it does not apply
        // to the dialog window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after TopBaseDialog.onViewCreated, so this false replaces the flag copied there,
        // and Back or outside taps no longer close the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        btn_toBind=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_to_bind"));
        im_dis=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_noti_diss"));
        btn_toGame=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_to_in"));
        text_curr=mView.findViewById(ResourceUtil.getId(mContext,"yzx_top_youke_curr"));
        // The stored value is the login response JSON, and the username comes from its data
        // object. If the value is missing, the JSON is malformed or data is absent, the label
        // keeps its layout text.
        String info=(String) SharedPreferencesUtil.readObject1(mContext, "userinfo");
        if(!TextUtils.isEmpty(info)){
            try {
                JSONObject obj=new JSONObject(info);
                JSONObject  data=obj.optJSONObject("data");
                if(data!=null){
                    text_curr.setText("当前登录账号："+data.optString("username"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        btn_toGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_toBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is dismissed first, and then the user center is opened with the host
                // activity.
                dismiss();
                //跳到绑定手机页面
                ShowViewUtils.getInstance().showUserCenterView(mContext);
                
            }
        });
        im_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
