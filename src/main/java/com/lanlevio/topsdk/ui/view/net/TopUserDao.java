/*
 * Groups the account endpoints behind one shared instance: verification codes, registration,
 * phone, account, token and visitor login, binding, password and username changes, real-name
 * authentication and role reporting. Most methods post the caller's map to a fixed path through
 * HttpUtils and pass the raw reply to the listener unchanged. Three methods do more. getUserInfo
 * parses the token login reply and, on a non-200 code or a failure, clears the stored userinfo and
 * the login flag. checkAuth decides locally, from the AUTH switch stored during init, whether to
 * show the authentication view. callInfo builds its own map from a TopRoleBean.
 */
package com.lanlevio.topsdk.ui.view.net;

import android.app.Activity;
import android.text.TextUtils;

import com.lanlevio.topsdk.helper.entity.TopRoleBean;
import com.lanlevio.topsdk.ui.okhttp.HttpUtils;
import com.lanlevio.topsdk.ui.okhttp.utils.TopHttpListener;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.TopAuthenticationDialog;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：用户接口相关
 */

public class TopUserDao {
    /**
     * The accessor is named getInstances, unlike getInstance on the gift and pay classes.
     */
    private static TopUserDao userDao = new TopUserDao();

    public static TopUserDao getInstances() {
        return userDao;
    }
    /*
   获取手机验证码
    */
    public void getValidateVode(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // The reply goes to the listener unparsed, so the caller must check the code field itself,
        // as getUserInfo does for token login.
        HttpUtils.getInstance().postString(mContext, "/comm/validatecode", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
    注册新账号
     */
    public void registerPhone(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Phone registration. As with the other plain relays, the result code is left for the
        // caller to read.
        HttpUtils.getInstance().postString(mContext, "/user/registerphone", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
   手机登陆
    */
    public void loginPhone(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Login here does not touch UserLoginHelper or the stored userinfo, so recording the
        // session is up to the caller.
        HttpUtils.getInstance().postString(mContext, "/user/loginphone", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }

    /*
    token登录
     */
    public void getUserInfo(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener, final boolean showLoading, final boolean login){
        // showLoading is passed on as postString's last argument, which the fixed-path methods
        // hard-code.
        HttpUtils.getInstance().postString(mContext, "/user/logintoken", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 200 reaches the caller. Any other code, for example 401, wipes the
                    // stored userinfo, clears login and hands control to TopBrigHelper.login
                    // instead, so neither onSucces nor onFail fires for that request.
                    if (code == 200){
                        topResultlistener.onSucces(result);
                    }else {
                        SharedPreferencesUtil.saveObject1(mContext,"userinfo", "");
                        UserLoginHelper.getInstance().setLogin(false);
                        TopBrigHelper.getInstances().login(mContext);
                    }
                } catch (JSONException e) {
                    // A response that is not JSON is handled as a transport failure.
                    e.printStackTrace();
                    onHttpError(e.getMessage());
                }
            }

            @Override
            public void onHttpError(String result) {
                // Unlike a non-200 code, this path reports onFail to the caller after wiping
                // userinfo and the login flag.
                SharedPreferencesUtil.saveObject1(mContext,"userinfo", "");
                UserLoginHelper.getInstance().setLogin(false);
                topResultlistener.onFail(result);
            }
        },showLoading);
    }

    /*
   注册新账号
    */
    public void registerAccount(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Account registration differs from registerPhone only by path, and both pass the raw
        // reply on unchanged.
        HttpUtils.getInstance().postString(mContext, "/user/register", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
   账号登录
    */
    public void loginAccount(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Like loginPhone, this method stores no login state of its own.
        HttpUtils.getInstance().postString(mContext, "/user/login", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }

    //实名认证检查：AUTH开关开启且isauth为0时处理，否则回调失败
    public void checkAuth(final String userJson, final Activity activity, final TopResultlistener topResultlistener, final boolean showAuthView, final int isauth) {
        // Init writes AUTH as an int status. A null read counts as 0, which turns the check off.
        Object o = SharedPreferencesUtil.readObject1(activity, "AUTH");
        int authType = o == null ? 0 : (int) SharedPreferencesUtil.readObject1(activity, "AUTH");
        // This proceeds only when the AUTH switch is non-zero and isauth is 0. Every other case
        // reports onFail with an empty message.
        if (authType != 0 && isauth == 0) {
            // When the view is shown, the dialog's own result listener is passed through to the
            // caller, so the outcome comes from the authentication dialog.
            if (showAuthView) {
                ShowViewUtils.getInstance().showAuthenticationView(activity, new TopAuthenticationDialog.OnAuthenListener() {
                    @Override
                    public void auten(String msg) {
                        ///点击实名认证的处理方法
                    }
                }, new TopResultlistener() {
                    @Override
                    public void onSucces(String result) {
                        topResultlistener.onSucces(result);
                    }

                    @Override
                    public void onFail(String msg) {
                        topResultlistener.onFail(msg);
                    }
                }, userJson);
            } else {
                // With the view suppressed, the caller gets its own userJson back as the success value,
                // not a server response.
                topResultlistener.onSucces(userJson);
            }
        } else {
            // A null listener is tolerated only on this path. The branches above call it directly,
            // so showing the view needs one.
            if (topResultlistener != null) {
                topResultlistener.onFail("");
            }
        }
    }
    /*
    绑定手机号
    */
    public void bindPhone(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Binds a phone using whatever fields the caller's map holds, and the raw reply is passed
        // on.
        HttpUtils.getInstance().postString(mContext, "/user/bindphone", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
    更改绑定手机号
    */
    public void changeBindPhone(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Rebinding posts to its own path, separate from bindPhone, and the caller's map decides
        // which fields are sent.
        HttpUtils.getInstance().postString(mContext, "/user/resetbindphone", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
    实名认证
    */
    public void authentication(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Submits real-name data directly and does not consult the stored AUTH switch as checkAuth
        // does.
        HttpUtils.getInstance().postString(mContext, "/user/authentication", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
    更改密码
    */
    public void changePwd(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Password change and reset differ only in path here, and the caller's map decides what is
        // sent.
        HttpUtils.getInstance().postString(mContext, "/user/changepassword", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
     重置密码
    */
    public void resetPassword(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        HttpUtils.getInstance().postString(mContext, "/user/resetpassword", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
    采集角色信息
    */
    public void callInfo(final Activity mContext, TopRoleBean topRoleBean, final TopResultlistener topResultlistener) {
        // A null role bean returns at once without calling the listener, so the caller gets no
        // callback at all.
        if(topRoleBean == null){
            return;
        }
        Map<String, String> map = new HashMap<>();
        // openid is always sent, and each role field is added only when non-empty, so a blank
        // field is left out rather than sent empty. For example, a bean with only roleid and
        // serverid set posts three keys.
        map.put("openid",TopGetToken.getOpenid(mContext));
        if(!TextUtils.isEmpty(topRoleBean.getRoleid())){
            map.put("roleid",topRoleBean.getRoleid());
        }
        if(!TextUtils.isEmpty(topRoleBean.getRolename())){
            map.put("rolename",topRoleBean.getRolename());
        }
        if(!TextUtils.isEmpty(topRoleBean.getRolelevel())){
            map.put("rolelevel",topRoleBean.getRolelevel());
        }
        if(!TextUtils.isEmpty(topRoleBean.getServerid())){
            map.put("serverid",topRoleBean.getServerid());
        }
        if(!TextUtils.isEmpty(topRoleBean.getServername())){
            map.put("servername",topRoleBean.getServername());
        }
        if(!TextUtils.isEmpty(topRoleBean.getType())){
            map.put("type",topRoleBean.getType());
        }
        // Role reporting passes false as the last postString argument, like the notice and gift
        // calls, while the other user calls pass true.
        HttpUtils.getInstance().postString(mContext, "/user/collinfo", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },false);

    }

    /*
   游客登录
    */
    public void loginVisitor(final Activity mContext, final TopResultlistener topResultlistener) {
        // Visitor login sends an empty parameter map, so the request carries no caller-supplied
        // fields.
        Map<String, String> map = new HashMap<>();
        HttpUtils.getInstance().postString(mContext, "/user/loginvisitor", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
   校验验证码
    */
    public void checkCode(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener) {
        // Checks a previously sent verification code with fields from the caller, and the raw
        // reply is passed on for the caller to read.
        HttpUtils.getInstance().postString(mContext, "/comm/checkcode", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    /*
  重置用户名
   */
    public void resetUserName(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        // Username change posts the caller's map as given, with no local check of the new name.
        HttpUtils.getInstance().postString(mContext, "/user/resetusername", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }

}
