/*
 * Shows a server notice in a popup that ignores outside touches. The constructor hides the
 * floating window and sets up key handling. The caller then passes the notice reply to initView,
 * which wires the close button, fills the title and content, and may hide the button. Pressing
 * that button clears the notice flag, brings back the floating window for a logged-in user and
 * runs the stored runnable.
 */
package com.lanlevio.topsdk.ui.tip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.view.popup.BasePopDialog;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TipPopu extends BasePopDialog {
    private TextView txt_diss,txt_title,txt_content;
    /**
     * Runs after the close button dismisses the popup, so set it with setRunanle before that
     * click.
     */
    private Runnable runnable;
    private Activity mActivity;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setRunanle(Runnable runnable) {
        this.runnable = runnable;
    }

    public TipPopu(Context context) {
        super(context);
        setAnimationStyle(android.R.style.Animation_Toast);
        FloatWindowHelper.getInstance().hideFloatWindow();
        setFocusable(false);
        setOutsideTouchable(false);
        getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true marks every key event on the content view as handled.
                return true;
            }
        });
    }

    @Override
    public int getViewResId() {
        // The layout is looked up by name through ResourceUtil.
        return ResourceUtil.getLayoutId(mContext, "yzx_top_notice");
    }



    public void initView(String json) {
        txt_title= getContentView().findViewById(ResourceUtil.getId(mContext, "yzx_top_notice_title"));
        txt_content = getContentView().findViewById(ResourceUtil.getId(mContext, "yzx_top_notice_content"));
        txt_diss = getContentView().findViewById(ResourceUtil.getId(mContext, "yzx_top_notice_submit"));
        // Lets long notice text scroll inside its view.
        txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        txt_diss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                UserLoginHelper.getInstance().setNotici(false);
                if(UserLoginHelper.getInstance().isLogin())
                {
                    FloatWindowHelper.getInstance().showFloatWindow();
                }
                if(runnable!=null)
                {
                    runnable.run();
                }
            }
        });
        // Covers dismissals that do not come through the button, which clear the notice flag as
        // well.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UserLoginHelper.getInstance().setNotici(false);

            }
        });
        // With no JSON the listeners are still wired, but the title and content keep the layout's
        // own text.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optInt("code") == 200) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    JSONObject jsonNotice = data.optJSONObject("notice");
                    // A missing or empty notice object leaves both texts unchanged.
                    if (jsonNotice != null && jsonNotice.length() > 0) {
                        txt_title.setText(jsonNotice.optString("title"));
                        txt_content.setText(jsonNotice.optString("content"));
                        // A canclose value of 0 hides the close button, the only close control
                        // this class sets up.
                        if(jsonNotice.optInt("canclose")==0)
                        {
                        	txt_diss.setVisibility(View.GONE);
                        }

                    }


                }

            } else {
                // Any code other than 200 blanks both texts but keeps the close button.
                txt_title.setText("");
                txt_content.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }




    }

    @Override
    public void initData(View view) {

    }
}
