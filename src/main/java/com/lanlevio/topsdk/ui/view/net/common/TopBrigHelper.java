/*
 * Acts as the game-facing entry point of the SDK: one shared instance holds the Activity given to
 * init and the login and switch-account listeners, and passes calls on to the float-window, view
 * and network helpers. init must run first, because login, logout, switch account and showDialog
 * all use the stored Activity. Login reads the cached user JSON under "userinfo" and checks its
 * token with the server. On success it caches the new response and notifies the login listener;
 * logout and switch account clear that cache. Payment checks the cached isauth value before
 * opening the pay view, and the lifecycle methods show, hide or destroy the float window.
 */
package com.lanlevio.topsdk.ui.view.net.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lanlevio.topsdk.helper.AppConfig;
import com.lanlevio.topsdk.helper.entity.TopRoleBean;
import com.lanlevio.topsdk.helper.service.TopCallInfoListener;
import com.lanlevio.topsdk.helper.service.TopInitListener;
import com.lanlevio.topsdk.helper.service.TopLoginListener;
import com.lanlevio.topsdk.helper.service.TopPayListener;
import com.lanlevio.topsdk.helper.service.TopSwitchAccountListener;
import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.toast.ToastUtils;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.net.TopInitDao;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.util.IntentHelp;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopBrigHelper {
    /**
     * Built during static initialization of the single instance, so it is bound to the Looper of
     * the thread that first loads this class; init posts its deferred work through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only by init and null until then; login, logout, switch account and showDialog all read
     * it.
     */
    private Activity mContext;
    /**
     * Created eagerly, so getInstances always returns this same object and every caller shares the
     * stored Activity and listeners.
     */
    private static TopBrigHelper helper = new TopBrigHelper();
    private TopLoginListener loginListener;
    private TopSwitchAccountListener topSwitchAccountListener;

    public static TopBrigHelper getInstances() {
        return helper;
    }


    /**
     * 初始化并加入悬浮窗
     *
     * @param mContext 当前activity
     */
    public void init(final Activity mContext,final TopInitListener listener) {
        // Stored before the posted work runs, so later calls can use it even while that work is
        // still queued.
        this.mContext = mContext;
        ToastUtils.init(mContext.getApplication());
        // Float-window setup and the init request run on a later pass of the handler's loop, not
        // inside the caller's stack; the listener is handed on to TopInitDao.topInit.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //初始化悬浮窗
                FloatWindowHelper.getInstance().initFloatWindow(mContext);

                TopInitDao.topInit(mContext,listener);
            }
        });


    }


    /**
     * 显示登录弹出框
     *
     * @param
     */
    public void login(Activity activity) {
        // Hides the float window and marks the user logged out before the cached session is
        // checked; in this class the window is shown again only after getUserInfo gets code 200.
        FloatWindowHelper.getInstance().hideFloatWindow();
        UserLoginHelper.getInstance().setLogin(false);
        mflogin();

    }

    /**
     * 账号登录
     */
    private void mflogin() {
        // Returns quietly when isNotici is set, and does nothing when isInit is false, so no login
        // view appears in either case.
        if (UserLoginHelper.getInstance().isNotici()) {
            return;
        }

        if (UserLoginHelper.getInstance().isInit()) {
            // Uses the Activity stored by init, not the one passed to login.
            getUserInfo(mContext);
        }
    }

    /**
     * 支付
     *
     * @param mContext    请传递当前的activity过来
     * @param mMap        请按照文档传递参数
     * @param topPayListener 支付结果回调
     */
    public void doPay(final Activity mContext, final Map<String, String> mMap, final TopPayListener topPayListener) {
        Log.e("TAG0", "----onResume-------" + TopGetToken.getPayAuth(mContext));
        // isauth stays 0 when nothing is cached, when the cached code is not 200, or when parsing
        // fails (a missing data object throws, and the exception is caught), so each of these
        // cases takes the verification branch.
        String userString = (String) SharedPreferencesUtil.readObject1(mContext, "userinfo");
        int isauth = 0;
        if (!TextUtils.isEmpty(userString)) {
            try {
                JSONObject user = new JSONObject(userString);
                if (user.optInt("code") == 200) {
                    JSONObject data = user.optJSONObject("data");
                    isauth = data.optInt("isauth");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isauth == 0) {//没有认证过
            // A nonzero getPayAuth means verification must come first. The pay view opens only after
            // it succeeds, and a failure reaches the caller as payFail with the message.
            if (TopGetToken.getPayAuth(mContext) != 0) {//需要先进行实名认证
                Log.e("TAG", "----onResume-------");
                ShowViewUtils.getInstance().showAuthenticationPayView(mContext, null, new TopResultlistener() {
                    @Override
                    public void onSucces(String bean) {//实名认证成功
                        try {
                            // An exception here is printed and is not passed to topPayListener.
                            ShowViewUtils.getInstance().showPayView(mContext, mMap, topPayListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        topPayListener.payFail(errorMsg);
                    }
                }, "abc");
            } else {//不需要认证
                ShowViewUtils.getInstance().showPayView(mContext, mMap, topPayListener);
            }

        } else {
            // Any nonzero cached isauth skips the getPayAuth check and opens the pay view
            // directly.
            ShowViewUtils.getInstance().showPayView(mContext, mMap, topPayListener);
        }

    }

    /**
     * 退出登录
     */
    public void setTopLogout() {
        // Unless a switch-account listener is registered, nothing happens: the state is not reset
        // and the cache is not cleared.
        if (topSwitchAccountListener != null) {
            UserLoginHelper.getInstance().setLogin(false);
            FloatWindowHelper.getInstance().hideFloatWindow();
            // After this, getUserInfo finds an empty value and shows the login-type chooser
            // instead of sending a request.
            SharedPreferencesUtil.saveObject1(mContext, "userinfo", "");//退出就是相当于把本地的用户信息删除掉
            // Logout also reports through onSwitchAccountSuc, so the listener cannot tell a logout
            // from a switch.
            topSwitchAccountListener.onSwitchAccountSuc();
        }
    }

    /**
     * 切换账号
     */
    public void setTopSwitchAccount() {
        // Same steps in the same order as setTopLogout, with the same requirement that a listener
        // is registered.
        if (topSwitchAccountListener != null) {
            UserLoginHelper.getInstance().setLogin(false);
            FloatWindowHelper.getInstance().hideFloatWindow();
            SharedPreferencesUtil.saveObject1(mContext, "userinfo", "");//退出就是相当于把本地的用户信息删除掉
            topSwitchAccountListener.onSwitchAccountSuc();
        }
    }


    /**
     * 登录回调
     */
    public void setLoginListener(TopLoginListener listener) {
        // getUserInfo reads this field when its callbacks run, so a listener set after login has
        // started still receives the result.
        this.loginListener = listener;
    }

    public TopLoginListener getLoginListener() {
        return loginListener;
    }

    /**
     * 切换账号回调
     *
     * @param listener
     */
    public void setSwitchAccountListener(TopSwitchAccountListener listener) {
        // Must be set before setTopLogout or setTopSwitchAccount, which do nothing while it is
        // null.
        this.topSwitchAccountListener = listener;
    }

    public TopSwitchAccountListener getTopSwitchAccountListener() {
        return topSwitchAccountListener;
    }

    /**
     * 前往用户中心的入口
     *
     * @param activity
     */
    public void toUserCenter(Activity activity) {
        ShowViewUtils.getInstance().showUserCenterView(activity);
    }


    /**
     * 上报游戏角色信息
     *
     * @param activity
     * @param bean       角色信息
     * @param topCallInfoListener
     */
    public void resportRole(final Activity activity, TopRoleBean bean, final TopCallInfoListener topCallInfoListener) {
        // Only a response with code 200 reports callInfoSuc. Any other code, and a body that cannot
        // be parsed, reports callInfoFail.
        TopUserDao.getInstances().callInfo(activity, bean, new TopResultlistener() {
            @Override
            public void onSucces(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (code == 200) {
                        topCallInfoListener.callInfoSuc();
                    } else {
                        topCallInfoListener.callInfoFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calling this anonymous class's own onFail is how a parse error reaches
                    // callInfoFail.
                    onFail(e.getMessage());
                }

            }

            @Override
            public void onFail(String errorMsg) {
                topCallInfoListener.callInfoFail();
            }
        });

    }


    /**
     * 请在自己进程的onResume方法中调用该方法
     */
    public void onResume() {
        FloatWindowHelper.getInstance().showFloatWindow();
    }

    /**
     * 请在自己进程的onPause方法中调用该方法
     */
    public void onPause() {
        // onPause and onStop only hide the window, so onResume can show it again; onDestroy is the
        // one call here that destroys it.
        FloatWindowHelper.getInstance().hideFloatWindow();
    }

    /**
     * 请在自己进程的onStop方法中调用该方法
     */
    public void onStop() {
        FloatWindowHelper.getInstance().hideFloatWindow();
    }

    /**
     * 请在自己进程的onDestroy方法中调用该方法
     */
    public void onDestroy() {
        FloatWindowHelper.getInstance().destoryFloatWindow();
    }


    /**
     * Checks the cached session. It sends the cached data.token to TopUserDao.getUserInfo, and on
     * code 200 it reports loginSucess, caches the new response, marks the user logged in, shows
     * the float window and runs checkAuth. An empty cache or a failed request opens the login-type
     * chooser. A cache without a data object, or one that fails to parse, does nothing.
     */
    public void getUserInfo(final Activity activity) {
        String userString = (String) SharedPreferencesUtil.readObject1(activity, "userinfo");
        if (!TextUtils.isEmpty(userString)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(userString);
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("token", data.optString("token"));
                    TopUserDao.getInstances().getUserInfo(activity, param, new TopResultlistener() {
                        @Override
                        public void onSucces(final String result) {
                            try {
                                JSONObject loginObj = new JSONObject(result);
                                int loginCode = loginObj.optInt("code");
                                if (loginCode == 200) {
                                    JSONObject data = loginObj.optJSONObject("data");
                                    final int isauth = data.optInt("isauth");
                                    final String visitor_popup = AppConfig.getInstance().getVisitor_popup();
                                    final int resetflag = data.optInt("resetflag");
                                    SharedPreferencesUtil.saveObject1(activity, "RESET_FLAG", resetflag);
                                    if (loginListener != null) {
                                        // The listener gets only the data object, while the full
                                        // response, including code, is what gets cached below.
                                        loginListener.loginSucess(data.toString());
                                    }
                                    //把登录成功的用户json信息保存到本地
                                    SharedPreferencesUtil.saveObject1(activity, "userinfo", result);
                                    // Set after the listener call, so the listener runs while the
                                    // login flag is still false from login.
                                    UserLoginHelper.getInstance().setLogin(true);
                                    //显示悬浮窗
                                    FloatWindowHelper.getInstance().showFloatWindow();

                                    Log.d("TAG", "accountLogin------" + visitor_popup);
                                    // checkAuth gets the raw response and isauth. Both of its
                                    // outcomes run the same test, so the bind-phone notice appears
                                    // only when resetflag is 1 and visitor_popup is exactly "1",
                                    // whatever checkAuth reports.
                                    TopUserDao.getInstances().checkAuth(result, activity, new TopResultlistener() {

                                        @Override
                                        public void onSucces(String bean) {
                                            //判断有没有绑定过手机
                                            //1--重置密码   1---要去绑定手机号
                                            if(resetflag == 1){
                                                if (!TextUtils.isEmpty(visitor_popup)&&visitor_popup.equals("1")) {
                                                    ShowViewUtils.getInstance().showBindPhoneNotic(activity);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFail(String errorMsg) {
                                            if(resetflag == 1){
                                                if (!TextUtils.isEmpty(visitor_popup)&&visitor_popup.equals("1")) {
                                                    ShowViewUtils.getInstance().showBindPhoneNotic(activity);
                                                }
                                            }

                                        }
                                    }, true, isauth);

                                }else{
                                    // Unlike onFail below, a non-200 reply passes msg on but does
                                    // not reset the login flag or show the login-type chooser.
                                    if (loginListener != null) {
                                        loginListener.loginFail(loginObj.optString("msg"));
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that cannot be parsed is only printed; no listener is
                                // called.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            if (loginListener != null) {
                                loginListener.loginFail(errorMsg);
                            }
                            UserLoginHelper.getInstance().setLogin(false);
                            ShowViewUtils.getInstance().showSelectLoginType(activity);
                        }
                    }, true, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Rewrites the entry as empty, then shows the login-type chooser, as a failed request
            // does.
            SharedPreferencesUtil.saveObject1(activity, "userinfo","");
            UserLoginHelper.getInstance().setLogin(false);
            ShowViewUtils.getInstance().showSelectLoginType(activity);
        }

    }

    public void showDialog(){
        // Uses the Activity stored by init. Back and outside touches cannot cancel the dialog, so
        // the only way out is its single button, which also opens the permission screen through
        // IntentHelp.
        AlertDialog alert = new AlertDialog.Builder(mContext)
                .setMessage("未授予悬浮窗权限,请去打开悬浮窗权限").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //打开悬浮窗权限
                        IntentHelp.getInstance().startIntent(mContext);
                    }
                }).create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Empty, so calling it has no effect.
     */
    public void onStart() {
    }
}
