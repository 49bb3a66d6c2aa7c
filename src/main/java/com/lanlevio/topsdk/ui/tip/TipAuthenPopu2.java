/*
 * Shows a real-name check form in a dialog, sends the name and ID number to the server, then
 * refreshes the stored user info and reports the outcome to a result listener. Callers set the
 * mode with setType and the listener with setResult, call init to read the stored status and build
 * the dialog, and then call show. The submit button runs authen, and a 200 reply there leads to
 * getUserInfo, which saves the new user info, reports and closes the dialog. The dismiss listener
 * reports whatever getUserInfo did not, and the mode decides how it reports.
 */
package com.lanlevio.topsdk.ui.tip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.utils.ToastUtils;
import com.lanlevio.topsdk.ui.view.TopAuthenticationDialog;
import com.lanlevio.topsdk.ui.view.dailog.IDialog;
import com.lanlevio.topsdk.ui.view.dailog.SYDialog;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.MatchUtils;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TipAuthenPopu2 {
	  /**
	   * Form fields read by authen. initView assigns them when the dialog builds its view, so they
	   * are null until then.
	   */
	  private EditText ed_name, ed_IDNum;

	    private ImageView im_dis;
	    private LinearLayout layout_parant;
	    private TopResultlistener topResultlistener;
	    private TextView  txt_submit;
	    private TopAuthenticationDialog.OnAuthenListener listener;
	    /**
	     * Result handed in by setResult. The empty default counts as no result in every
	     * TextUtils.isEmpty check below.
	     */
	    private String result = "";
	    private int mType;  //1:登录 2：支付
		/**
		 * Stored status read in init: the "AUTH" value, or "AUTH_PAY" in pay mode, with 0 when
		 * nothing is stored.
		 */
		private int status;
		/**
		 * Set once the server accepts the check. In pay mode it keeps the dismiss listener from
		 * calling onFail.
		 */
		private boolean verified;
		/**
		 * Whether the back key and a touch outside close the dialog. init sets both of these
		 * together.
		 */
		boolean cancelable;
		boolean cancelableOutSide;
	 
        /**
         * Created only in init, so calling show before init throws on a null builder.
         */
        private  SYDialog.Builder builder;

	    public void show() {
	        builder.show();
	    }
	    /**
	     * Must follow setType, because the mode picks which stored key sets status and the cancel
	     * flags. The form views are filled later, in initView, when the builder calls back.
	     */
	    public void init(final  Activity context)
	    {

	    	// A missing value counts as 0, which leaves the dialog cancelable.
	    	status=SharedPreferencesUtil.readObject1(context,"AUTH")==null?0:(int)SharedPreferencesUtil.readObject1(context,"AUTH");

	    	if(mType==2)
	    	{
	    		status=SharedPreferencesUtil.readObject1(context,"AUTH_PAY")==null?0:(int)SharedPreferencesUtil.readObject1(context,"AUTH_PAY");

	    	}
	    	// Example: a stored status of 2 with a logged-in user gives a dialog that neither the
	    	// back key nor an outside touch can close. Any other status, or no login, leaves both
	    	// on.
	    	if(status==2&&UserLoginHelper.getInstance().isLogin())
	    	{
	    		cancelable=false;cancelableOutSide=false;
	        
	    	}else{
	    		cancelable=true;cancelableOutSide=true;
	    		
	    	}
	    	
	    	// The dialog takes 85% of the screen width, centred, and the two cancel flags come
	    	// from the status check above.
	    	builder=new SYDialog.Builder(context)
                    .setDialogView(ResourceUtil.getLayoutId(context, "yzx_top_authentication"))
                    .setScreenWidthP(0.85f)
                    .setGravity(Gravity.CENTER)
                    .setWindowBackgroundP(0.5f)
                    .setCancelable(cancelable)
                    .setCancelableOutSide(cancelableOutSide)
                    .setBuildChildListener(new IDialog.OnBuildListener() {
                        @Override
                        public void onBuildChildView(final IDialog dialog, View view, int layoutRes) {
                            // Views exist only after the builder inflates the layout, so the
                            // listeners are wired here and not in init.
                            initView(view, dialog, context);
                        }
                    }).setOnDismissListener(new IDialog.OnDismissListener() {
						
						@Override
						public void onDismiss(IDialog dialog) {
							// Every dismissal brings back the floating window, whatever the mode.
							FloatWindowHelper.getInstance().showFloatWindow();
							// Login mode marks the user logged in even when result is empty. The
							// listener gets the result passed to setResult, or onFail("") if there
							// is none, unless getUserInfo has already reported and cleared it.
							if(mType==1)
							{ 
								UserLoginHelper.getInstance().setLogin(true);
								 if (topResultlistener != null) {
				                        if (!TextUtils.isEmpty(result)) {
				                        	UserLoginHelper.getInstance().setLogin(true);
				                            topResultlistener.onSucces(result);
				                        }
				                        else {
				                            topResultlistener.onFail("");
				                        }
				                    }
							 
								
							}
							if(mType==2)
							{
								
								 if (topResultlistener != null) {
			                            // Pay mode reports success only when a result exists and
			                            // the status read in init() is 1. Otherwise a form closed
			                            // without verifying goes to onFail(""). Once getUserInfo has
			                            // passed a success on, the listener is cleared and nothing is
			                            // sent here.
			                            if (!TextUtils.isEmpty(result)&&status==1) {
			                                topResultlistener.onSucces(result);
			                            }
			                            else if (!verified) {
			                                topResultlistener.onFail("");
			                            }
			                        }
								
							}
						}
					});
	    	
	    }
	    private void initView(View view, final IDialog iDialog, final Activity mContext) {
	    	
	    	im_dis = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_auth_diss"));
	    	layout_parant = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_auth_diss_layout"));
	    	ed_name = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_auth_ed_name"));
	    	ed_IDNum = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_auth_ed_idnum"));
	    	txt_submit = view.findViewById(ResourceUtil.getId(mContext, "yzx_top_btn_auth_submit"));
	    	
	    	
	    	// This local status reads "AUTH" in both modes, while init reads "AUTH_PAY" in pay
	    	// mode. With value 2 and a logged-in user the close icon is hidden, so in login mode
	    	// the form closes only once getUserInfo gets a reply.
	    	int status=SharedPreferencesUtil.readObject1(mContext,"AUTH")==null?0:(int)SharedPreferencesUtil.readObject1(mContext,"AUTH");
	    	if(status==2&&UserLoginHelper.getInstance().isLogin())
	    	{
	    		im_dis.setVisibility(View.GONE);
	        
	    	}else{
			   im_dis.setVisibility(View.VISIBLE);
	    		
	    	}
	    	
	    	im_dis.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				 
					// Closing here goes through the dismiss listener, which then reports to the
					// result listener.
					iDialog.dismiss();
				}
			});
	    	
	    	layout_parant.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// swallow clicks on the content area
					
				}
			});
	    	
	    	
	    	txt_submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is passed on so that getUserInfo can close it after a passed
					// check.
					authen(mContext,iDialog);
					
				}
			});
	    	
	    	
	    }
	  
	    /**
	     * Stores the listener and result that the dismiss listener and getUserInfo report to. Call
	     * this before the dialog can close.
	     */
	    public  void setResult(TopResultlistener topResultlistener, String result) {
	        this.topResultlistener = topResultlistener;
	        this.result = result;
	    }

	    public void setType(int type) {
	        mType = type;
	    }


	    /**
	     * This listener receives the raw user-info JSON from getUserInfo after a 200 reply.
	     */
	    public  void setOnAuthenListener(TopAuthenticationDialog.OnAuthenListener listener) {
	        this.listener = listener;

	    }
    
    
    /**
     * Checks the name, then the ID number, then its format with MatchUtils.isLegalId, and stops
     * with a toast at the first failure. The dialog stays open on every failure here, so the user
     * can correct the form and submit again.
     */
    public void authen(final Activity context, final IDialog dialog) {
        String name=ed_name.getText().toString().trim();
        String idnum=ed_IDNum.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
        	showToast(context, "请输入名字");
         return;
        }
        if(TextUtils.isEmpty(idnum))
        {
        showToast(context, "请输入身份证号码");
        return;	
        }
        if (!MatchUtils.isLegalId(idnum)) {
            showToast(context, "身份号码不正确");
            return;
        }

        
        // Request fields are the trimmed name, the trimmed ID number and the token from
        // TopGetToken.
        Map<String, String> params = new HashMap<String, String>();
        params.put("realname", name);
        params.put("cardid", idnum);
        params.put("token", TopGetToken.getToken(context));
        TopUserDao.getInstances().authentication(context, params, new TopResultlistener() {
            @Override
            public void onSucces(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only code 200 counts as passed. Any other code shows the server's msg text
                    // and leaves the form open.
                    if (jsonObject.optInt("code") == 200)  {
                        showToast(context, "认证成功");
                        verified = true;
                        getUserInfo(context,dialog);	

                        
                    }else{
                        showToast(context, jsonObject.optString("msg"));
                        
                    }

                }catch (JSONException e1) {
                    // A reply that is not JSON is only logged, so no toast appears and the dialog
                    // stays open.
                    e1.printStackTrace();
                }
                
            }

            @Override
            public void onFail(String code) {
            	showToast(context, "认证失败");
            }
        });
    }
    /**
     * 弹出Toast
     */
    public void showToast(Context context, String str) {
      
        ToastUtils.showToast(context, str);

    }
    /**
     * Asks for fresh user info using the token inside the stored "userinfo" data object. With
     * nothing stored, or no data object, it returns without a request and without closing the
     * dialog, so the form stays up after a passed check.
     */
    public void getUserInfo(final Activity mContext,final IDialog iDialog){
        String json = (String) SharedPreferencesUtil.readObject1(mContext, "userinfo");
         if(TextUtils.isEmpty(json)){
               return;
           }
        try {
            JSONObject jsonRoot = new JSONObject(json);
            final JSONObject data = jsonRoot.optJSONObject("data");
            if (data != null) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", data.optString("token"));
                TopUserDao.getInstances().getUserInfo(mContext, params, new TopResultlistener() {
                    @Override
                    public void onSucces(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.optInt("code") == 200) {
                                // The fresh reply replaces the stored user info, so later reads of
                                // "userinfo" see the new data.
                                SharedPreferencesUtil.saveObject1(mContext, "userinfo", json);
                                UserLoginHelper.getInstance().setLogin(true);
                                if(listener!=null)
                                {
                                	listener.auten(json);
                                }
                                JSONObject newData = jsonObject.optJSONObject("data");
                                if (topResultlistener != null) {
                                    // An empty or missing "data" sends nothing here. The dismiss
                                    // listener then reports instead, using the result from
                                    // setResult; after a report here it has no listener left.
                                    if (newData != null && newData.length() > 0) {
                                        topResultlistener.onSucces(newData.toString());
                                        topResultlistener = null;
                                    }
                                }

                            }
                            // Closes the dialog after any reply that parses, whether or not its
                            // code is 200. Only a parse error leaves it open.
                            iDialog.dismiss();
                            
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFail(String code) {
                        // On failure, forwards the earlier result if there is one, then closes the
                        // dialog, whose dismiss listener then has no listener left to report to.
                        if (topResultlistener != null) {
                            if (!TextUtils.isEmpty(result)) {
                                topResultlistener.onSucces(result);
                                topResultlistener = null;
                            }
                            
                        }
                        iDialog.dismiss();
                    }
                }, true,true);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

}
