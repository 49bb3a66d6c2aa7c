/*
 * Performs SDK startup by posting an empty parameter map to the init path. From the reply it fills
 * the UserLoginHelper flags, the AppConfig visitor setting and the SharedPreferences entries that
 * later screens read. A reply with code 200 and a data object records the visitor popup, shows the
 * update view or a notice, and caches the whole reply, the auth switches and the protocol URLs
 * before reporting initSuc. Any other code, a missing data object, a transport error or a parse
 * error ends in initFail with the init flag cleared. The listener may be null, in which case only
 * the stored state changes.
 */
package com.lanlevio.topsdk.ui.view.net;

import android.app.Activity;

import com.lanlevio.topsdk.helper.AppConfig;
import com.lanlevio.topsdk.helper.service.TopInitListener;
import com.lanlevio.topsdk.ui.okhttp.HttpUtils;
import com.lanlevio.topsdk.ui.okhttp.utils.TopHttpListener;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：初始化相关接口
 */
public class TopInitDao {

    /**
     * Static entry point with no instance state. mContext serves both as the storage context and
     * as the host for the update and notice views.
     */
    public static void topInit(final Activity mContext, final TopInitListener listener){
        HashMap<String, String> map = new HashMap<>();
        HttpUtils.getInstance().postString(mContext, "/comm/init", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                // Login is cleared before the code is checked, and the error path clears it too,
                // so an init reply always leaves the user logged out.
                UserLoginHelper.getInstance().setLogin(false);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            String visitor_popup = data.optString("visitor_popup");
                            AppConfig.getInstance().setVisitor_popup(visitor_popup);
                            JSONObject version = data.optJSONObject("version");
                            // An absent or empty version object leaves the update flag untouched.
                            // Any non-zero status, for example 1, opens the update view with the
                            // version JSON and marks an update pending.
                            if (version != null && version.length() != 0) {
                                int status = version.optInt("status");
                                if (status != 0) {
                                    ShowViewUtils.getInstance().showUpateView(mContext, version.toString());

                                    UserLoginHelper.getInstance().setUpdate(true);
                                } else {
                                    UserLoginHelper.getInstance().setUpdate(false);
                                }
                            }
                            // Init is marked done before the protocol URLs below are read. If one
                            // of them is missing, getString throws and the catch reports initFail.
                            UserLoginHelper.getInstance().setInit(true);
                            // The full raw reply is stored under INITINFO, not only data, and the
                            // notice view is handed that same full reply.
                            SharedPreferencesUtil.saveObject1(mContext, "INITINFO", result);
                            JSONObject notice = data.optJSONObject("notice");
                            boolean noticeShown = false;
                            // The notice flag is set true whenever a non-empty notice exists, even
                            // when a pending update keeps it hidden. For example, version status 2
                            // with a notice gives notici true, no notice view and an immediate
                            // initSuc.
                            if (notice != null && notice.length() > 0) {
                                // 无版本更新时才弹出公告
                                if (version == null || version.optInt("status") == 0) {
                                    // When this notice is shown, initSuc runs from its Runnable
                                    // once it is closed, and not at the end of this block.
                                    ShowViewUtils.getInstance().showNotic2(mContext, result, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.initSuc();
                                            }
                                        }
                                    });
                                    noticeShown = true;
                                }

                                UserLoginHelper.getInstance().setNotici(true);
                            } else {
                                UserLoginHelper.getInstance().setNotici(false);
                            }
                            // An auth entry of type 1 stores its status under AUTH and type 2
                            // stores it under AUTH_PAY. Other types are ignored, and a later entry
                            // of the same type overwrites an earlier one. When the array is
                            // missing or empty, only AUTH is written, as 0, and AUTH_PAY is not
                            // written at all.
                            JSONArray auth = data.optJSONArray("auth");
                            if (auth != null && auth.length() > 0) {
                                for (int i = 0; i < auth.length(); i++) {
                                    // getJSONObject throws if an element is not an object. The
                                    // rest of init is then skipped and initFail reported.
                                    JSONObject authItem = auth.getJSONObject(i);
                                    if (authItem != null && authItem.length() > 0) {
                                        int type = authItem.optInt("type");
                                        if (type == 1) {
                                            int status = authItem.optInt("status");
                                            SharedPreferencesUtil.saveObject1(mContext, "AUTH", status);
                                        } else if (type == 2) {
                                            int status = authItem.optInt("status");
                                            SharedPreferencesUtil.saveObject1(mContext, "AUTH_PAY", status);
                                        }
                                    }
                                }
                            } else {
                                SharedPreferencesUtil.saveObject1(mContext, "AUTH", 0);
                            }
                            String privacyUrl = data.getString("privacy_protocol_url");
                            SharedPreferencesUtil.saveObject1(mContext, "PRIVACYURL", privacyUrl);
                            String registerPro = data.getString("register_protocol_url");
                            SharedPreferencesUtil.saveObject1(mContext, "REGISTER_PRO", registerPro);
                            if (listener != null && !noticeShown) {
                                listener.initSuc();
                            }
                        } else {
                            // A 200 reply without a data object is treated as a failure.
                            UserLoginHelper.getInstance().setInit(false);
                            if (listener != null) {
                                listener.initFail();
                            }
                        }
                    }else {
                        UserLoginHelper.getInstance().setInit(false);
                        if (listener != null) {
                            listener.initFail();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that cannot be read fails init as a transport failure does.
                    e.printStackTrace();
                    // onHttpError is this anonymous listener's own method, so a parse failure also
                    // clears the login flag. The exception message is passed in place of a server
                    // result.
                    onHttpError(e.getMessage());
                }
            }

            @Override
            public void onHttpError(String result) {
                // Clears both login and init, so callers that check UserLoginHelper see an
                // uninitialized SDK after any failure.
                UserLoginHelper.getInstance().setLogin(false);
                UserLoginHelper.getInstance().setInit(false);
                if (listener != null) {
                    listener.initFail();
                }
            }
        }, false);
    }

}
