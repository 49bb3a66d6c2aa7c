/*
 * Prompts the current user to bind a phone and shows the username saved under "userinfo". initView
 * finds the views, fills that label and wires three controls. The bind button closes the popup and
 * opens the user center, while the close icon and the game button only close it. Every dismissal
 * marks the user logged in and brings back the floating window.
 */
package com.lanlevio.topsdk.ui.tip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.popup.BasePopDialog;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import org.json.JSONObject;

public class TipbindPopu extends BasePopDialog {
    private TextView btn_toBind,btn_toGame;
    private ImageView im_dis;
    private TextView text_curr;
    public TipbindPopu(Context context) {
        super(context);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setFocusable(false);
        setOutsideTouchable(false);
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves key events to their default handling, unlike TipPopu,
                // which consumes them.
                return false;
            }
        });
    }


    @Override
    public int getViewResId() {
        return ResourceUtil.getLayoutId(mContext, "yzx_top_bindphone_notic");
    }






    /**
     * Call this after construction, passing the activity that the bind button hands to
     * showUserCenterView.
     */
    public void initView(final Activity activity) {
        btn_toBind= getContentView().findViewById(ResourceUtil.getId(mContext,"yzx_top_to_bind"));
        im_dis= getContentView().findViewById(ResourceUtil.getId(mContext,"yzx_top_noti_diss"));
        text_curr= getContentView().findViewById(ResourceUtil.getId(mContext,"yzx_top_youke_curr"));
        btn_toGame= getContentView().findViewById(ResourceUtil.getId(mContext,"yzx_top_to_in"));
        // A missing or malformed stored record leaves the label as the layout sets it, and any
        // parse error is only logged.
        String json = (String) SharedPreferencesUtil.readObject1(mContext, "userinfo");
        if(!TextUtils.isEmpty(json)) {
        	 try {
				JSONObject obj = new JSONObject(json);
				JSONObject data = obj.optJSONObject("data");
				if (data!=null) {
					 text_curr.setText("当前登录账号："+data.optString("username"));
					
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
        	
        }
        // Runs for each of the three close paths, including the bind path that goes on to open the
        // user center.
        setOnDismissListener(new PopupWindow.OnDismissListener() { 
			
			@Override
			public void onDismiss() {
			   UserLoginHelper.getInstance().setLogin(true);	
			   FloatWindowHelper.getInstance().showFloatWindow();
				
			}
		});
        // The popup is dismissed first, so the user center opens without the prompt still on
        // screen.
        btn_toBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ShowViewUtils.getInstance().showUserCenterView(activity);
              
                
            }
        });
        im_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_toGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                dismiss();
				
			}
		});

    }

    @Override
    public void initData(View view) {

    }

}
