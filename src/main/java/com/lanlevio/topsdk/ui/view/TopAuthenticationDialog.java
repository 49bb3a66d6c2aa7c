/*
 * Real-name verification dialog: it collects a name and an ID number, checks them locally, submits
 * them with the current token, and on a 200 response refreshes the user info using the token
 * cached in "userinfo". A successful refresh rewrites that cache, marks the user logged in and
 * notifies both the OnAuthenListener and the TopResultlistener before the dialog dismisses itself.
 * setType must be called before the dialog is shown, since initView reads it when the activity is
 * created. Back presses and outside taps can't cancel it, and its close button is hidden in the
 * case initView checks.
 */
package com.lanlevio.topsdk.ui.view;

import android.app.DialogFragment;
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
import com.lanlevio.topsdk.ui.view.util.MatchUtils;
import com.lanlevio.topsdk.ui.view.util.TopGetToken;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopAuthenticationDialog extends TopBaseDialog implements View.OnClickListener {
    private View mView = null;
    private EditText ed_name, ed_IDNum;
    private ImageView im_dis;
    private LinearLayout layout_parant;
    private TextView txt_submit;
    private OnAuthenListener listener;
    private TopResultlistener topResultlistener ;
    /**
     * Fallback payload passed to topResultlistener when the user closes the dialog or the
     * user-info refresh fails; an empty string means nothing is forwarded.
     */
    private String result = "";
    /**
     * Defaults to 1, the login variant; only 2 makes initView read the payment flag.
     */
    private int type = 1;

    public void setOnAuthenListener(OnAuthenListener listener) {
        this.listener = listener;
    }

    /**
     * 1 表示登陆认证 2 支付认证
     **/
    public void setType(int type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A semi-transparent black window background dims whatever lies behind the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        mView = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "yzx_top_authentication"), container);
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With cancelling disabled, the close button and the user-info refresh are the ways this
        // class dismisses the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        im_dis = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_auth_diss"));
        layout_parant = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_auth_diss_layout"));
        ed_name = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_auth_ed_name"));
        ed_IDNum = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_auth_ed_idnum"));
        txt_submit = mView.findViewById(ResourceUtil.getId(mContext, "yzx_top_btn_auth_submit"));
        // The cached "AUTH" value, or 0 when nothing is stored; it is read once for the null check
        // and again for the cast.
        int auth_login = (SharedPreferencesUtil.readObject1(getActivity(), "AUTH") == null ? 0 : (Integer) SharedPreferencesUtil.readObject1(getActivity(), "AUTH"));
        // For payment verification (type 2) the "AUTH_PAY" value is used instead, again 0 when
        // absent; otherwise the login value applies. Example: type 2 with AUTH_PAY 2 and a
        // logged-in user hides the close button, while type 1 with AUTH 1 leaves it visible.
        int auth_pay = type == 2 ? (SharedPreferencesUtil.readObject1(getActivity(), "AUTH_PAY") == null ? 0 : (Integer) SharedPreferencesUtil.readObject1(getActivity(), "AUTH_PAY")) : auth_login;
        // Hide the close button when authentication is mandatory for a logged-in user
        if (auth_pay == 2 && UserLoginHelper.getInstance().isLogin()) {
            im_dis.setVisibility(View.GONE);
        } else {
            im_dis.setVisibility(View.VISIBLE);
        }
        im_dis.setOnClickListener(this);
        // The parent layout is registered too, but its id matches neither branch of onClick, so
        // its taps do nothing there.
        layout_parant.setOnClickListener(this);
        txt_submit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(mContext, "yzx_top_auth_diss")) {
            if (getDialog() != null && getDialog().isShowing()) {
                // Closing still reports the preset result from setResult, so the caller gets a
                // callback even without verification; nothing is sent when that result is empty.
                if (topResultlistener!=null&&!TextUtils.isEmpty(result)) {
                    topResultlistener.onSucces(result);
                }
                dismiss();
            }
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_btn_auth_submit")) {
            authen();
        }
    }

    /**
     * 实名认证
     **/
    public void authen() {
        // Checks run in order and stop at the first failure with a toast: empty name, empty ID
        // number, then MatchUtils.isLegalId; no request is sent until all three pass.
        String name = ed_name.getText().toString().trim();
        String idNum = ed_IDNum.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入名字");
            return;
        }
        if (TextUtils.isEmpty(idNum)) {
            showToast("请输入身份证号码");
            return;
        }
        if (!MatchUtils.isLegalId(idNum)) {
            showToast("身份号码不正确");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("realname", name);
        map.put("cardid", idNum);
        // The request carries realname, cardid and token, with the token obtained from TopGetToken
        // for the host activity.
        map.put("token", TopGetToken.getToken(getActivity()));
        TopUserDao.getInstances().authentication(getActivity(), map, new TopResultlistener() {
            @Override
            public void onSucces(String s) {
                try {
                    JSONObject o = new JSONObject(s);
                    // Only code 200 moves on to the refresh; any other code shows the server's msg
                    // and keeps the dialog open for another try, and a response that isn't JSON is
                    // logged and also leaves it open.
                    if (o.optInt("code") == 200) {
                        showToast("认证成功");
                        getUserInfo();
                    } else {
                        showToast(o.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                // A failed request shows a generic failure toast and the dialog stays open.
                showToast("认证失败");
            }
        });
    }

    /**
     * 获取用户数据
     **/
    public void getUserInfo() {
        // The refresh token comes from the cached "userinfo" JSON under data.token; when that
        // cache is empty or has no data object, no request is made and the dialog stays open after
        // the success toast.
        String s = (String) SharedPreferencesUtil.readObject1(getActivity(), "userinfo");
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject o = new JSONObject(s);
                JSONObject userData = o.optJSONObject("data");
                if (userData != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", userData.optString("token"));
                    TopUserDao.getInstances().getUserInfo(getActivity(), map, new TopResultlistener() {
                        @Override
                        public void onSucces(String s) {
                            try {
                                JSONObject o = new JSONObject(s);
                                // On code 200 the whole response replaces the cached "userinfo",
                                // so the next refresh reads its fresh token, and the login flag is
                                // set.
                                if (o.optInt("code") == 200) {
                                    SharedPreferencesUtil.saveObject1(getActivity(), "userinfo", s);
                                    UserLoginHelper.getInstance().setLogin(true);
                                    // OnAuthenListener receives the full response string, while
                                    // topResultlistener below gets only the data object, and only
                                    // when it has at least one key.
                                    if (listener != null)
                                        listener.auten(s);
                                    JSONObject newData = o.optJSONObject("data");
                                    if (topResultlistener!=null&&newData!=null && newData.length() > 0){
                                        topResultlistener.onSucces(newData.toString());
                                    }
                                }
                                // Dismisses whether or not the code was 200; only a parse failure
                                // leaves the dialog open.
                                dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String error) {
                            // On a failed refresh the caller gets the preset result instead of
                            // fresh data, the same as when the dialog is closed.
                            if (topResultlistener!=null&&!TextUtils.isEmpty(result)) {
                                 topResultlistener.onSucces(result);
                            }
                            dismiss();
                        }
                    }, true, true);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(getActivity(), message);
    }

    /**
     * Called after a successful verification and user-info refresh, with the full refreshed
     * response.
     */
    public interface OnAuthenListener {
        /**数据返回**/
        void auten(String s);
    }


    /**
     * Stores the callback and the fallback result used on close and on a failed refresh; both are
     * read only when those events happen.
     */
    public void setResult(TopResultlistener topResultlistener,String result){
        this.topResultlistener=topResultlistener;
        this.result=result;
    }

}
