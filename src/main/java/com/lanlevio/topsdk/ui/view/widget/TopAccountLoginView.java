/*
 * Account-and-password login form that prefills the account field from a saved history and lets
 * the user pick or delete earlier accounts from a drop-down list. A login click checks the input
 * locally and sends it through TopUserDao. On a 200 response it reports success to the bridge
 * login listener, adds the account to history and stores the response and login method. It then
 * marks the user logged in, shows the float window, closes the host dialog and starts the
 * real-name check. History is stored oldest first under "User_Data" and shown newest first.
 */
package com.lanlevio.topsdk.ui.view.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.topsdk.ui.adapter.AccountHistoryAdapter;
import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.net.TopUserDao;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.MatchUtils;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopAccountLoginView extends TopBaseView implements View.OnClickListener {

    //忘记密码
    private TextView btn_fpwd;

    //注册
    private TextView btn_register;

    //登录
    private TextView btn_login;

    //密码输入
    private EditText ed_pwd;

    //账号输入
    private EditText ed_account;

    //点击显示历史登录账号
    private ImageView im_history;
    //显示历史登录账号
    private ListView historyListView;

    /**
     * Account history as shown, which is the stored "User_Data" list reversed, so index 0 is the
     * newest account and positions match the list view.
     */
    private List<String> mList;

    private List<String> totalList;

    private AccountHistoryAdapter accountHistoryAdapter;

    /**
     * Drop-down state for the history icon: 0 means the list is hidden and 1 means it is shown. It
     * is reset to 0 wherever the list is hidden.
     */
    private int visi = 0;
    /**
     * Host dialog set through setDialog. It may be null, in which case nothing is dismissed.
     */
    private DialogFragment dialogFragment;

    public void setDialog(DialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    public TopAccountLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TopAccountLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopAccountLoginView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Widgets are found by resource name through ResourceUtil before initClick and initData run,
     * because both use them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "yzx_top_login_account_v"), this, true);
        btn_fpwd = findViewById(ResourceUtil.getId(mContext, "yzx_top_forget_pwd"));
        btn_register = findViewById(ResourceUtil.getId(mContext, "yzx_top_register"));
        btn_login = findViewById(ResourceUtil.getId(mContext, "yzx_top_btn_login"));
        ed_pwd = findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_pwd"));
        ed_account = findViewById(ResourceUtil.getId(mContext, "yzx_top_ed_account"));
        im_history = findViewById(ResourceUtil.getId(mContext, "yzxi_top_show_history"));
        historyListView = findViewById(ResourceUtil.getId(mContext, "yzx_top_recycler_user"));
        initClick();
        initData();
    }

    /**
     * Loads the history, reverses it for display and prefills the newest account with the cursor
     * at its end. For example, stored ["a1","b2","c3"] becomes ["c3","b2","a1"], and the field
     * shows "c3".
     */
    private void initData() {
        totalList = (List<String>) SharedPreferencesUtil.readObject1(mContext, "User_Data");
        if (totalList == null) {
            totalList = new ArrayList<>();
        }
        mList = (List<String>) SharedPreferencesUtil.readObject1(mContext, "User_Data");
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (mList != null) {
            Collections.reverse(mList);
        }

        if (mList != null && mList.size() > 0) {
            ed_account.setText(mList.get(0));
            ed_account.setSelection(mList.get(0).length());
        }
        // The cast requires this view to be created with an Activity context.
        accountHistoryAdapter = new AccountHistoryAdapter((Activity) mContext);
        accountHistoryAdapter.setUserData(mList);
        historyListView.setAdapter(accountHistoryAdapter);
        accountHistoryAdapter.setOnItemAndDeleteClickListener(new AccountHistoryAdapter.OnItemAndDeleteClickListener() {
            @Override
            public void deleteCallBack(int pos) {
                // pos is a position in the reversed list, so the copy is reversed back before
                // saving to keep the stored order.
                mList.remove(pos);
                accountHistoryAdapter.setUserData(mList);
                //显示顺序与保存顺序相反，保存时还原
                List<String> saved = new ArrayList<>(mList);
                Collections.reverse(saved);
                SharedPreferencesUtil.saveObject1(mContext, "User_Data", saved);
                // With no accounts left the list is hidden and the toggle is reset, so the next
                // icon click shows it again.
                if (mList.size() == 0) {
                    historyListView.setVisibility(GONE);
                    visi = 0;
                }
            }
        });


        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ed_account.setText(mList.get(position));
                ed_pwd.requestFocus();
                historyListView.setVisibility(GONE);
                visi = 0;
            }
        });
    }

    private void initClick() {
        btn_fpwd.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        im_history.setOnClickListener(this);
    }


    /**
     * Matches the clicked id against ids looked up by resource name. Forget-password and register
     * dismiss the host dialog before opening their screens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(mContext, "yzx_top_btn_login")) {  //点击登录
            accountLogin();

        } else if (id == ResourceUtil.getId(mContext, "yzxi_top_show_history")) {  //点击显示历史账号登录信息
            if (visi == 0) {
                historyListView.setVisibility(VISIBLE);
                visi = 1;
            } else {
                visi = 0;
                historyListView.setVisibility(GONE);
            }
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_forget_pwd")) {    //点击忘记密码
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            ShowViewUtils.getInstance().showModifierPwd((Activity) mContext);
        } else if (id == ResourceUtil.getId(mContext, "yzx_top_register")) {    //点击立即注册
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            ShowViewUtils.getInstance().showRegister((Activity) mContext);
        }
    }


    /**
     * Stops at the first failed check with a toast: empty account, account rejected by
     * matchUserName, empty password, then password rejected by isPwd. Values are trimmed first, so
     * input of only spaces counts as empty.
     */
    public void accountLogin() {
        final String account = ed_account.getText().toString().trim();
        String pwd = ed_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_inputaccount")));
            return;
        }
        if (!MatchUtils.matchUserName(account)) {
            showToast("账号格式错误，6到15位,不能包含中文");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast(mContext.getString(ResourceUtil.getStringId(mContext, "yzx_top_str_inputpwd")));
            return;
        }

        if (!MatchUtils.isPwd(pwd)) {
            showToast("密码格式不正确，长度为6-15英文和数字组合");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", pwd);
        // Only a "code" of 200 counts as a login. Any other code only shows the server "msg",
        // leaving the login flag and the listener untouched.
        TopUserDao.getInstances().loginAccount((Activity) mContext, map, new TopResultlistener() {
            @Override
            public void onSucces(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int code = object.optInt("code");
                    if (code == 200) {
                        JSONObject userData = object.optJSONObject("data");
                        int isauth = userData.optInt("isauth");

                        TopBrigHelper.getInstances().getLoginListener().loginSucess(userData.toString());
                        saveUserData(account);
                        SharedPreferencesUtil.saveObject1(mContext, "userinfo", data);
                        // LOGINMETHOD 2 marks an account login; the phone view stores 1.
                        SharedPreferencesUtil.saveObject1(mContext, "LOGINMETHOD", 2);
                        UserLoginHelper.getInstance().setLogin(true);
                        FloatWindowHelper.getInstance().showFloatWindow();
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
//                        进行实名认证
                        TopUserDao.getInstances().checkAuth(data, (Activity) mContext, new TopResultlistener() {
                            @Override
                            public void onSucces(String data) {

                            }

                            @Override
                            public void onFail(String data) {

                            }
                        }, true, isauth);
                    } else {
                        showToast(object.optString("msg"));
                    }

                } catch (JSONException e) {
                    // A response that is not valid JSON fails the login as a request failure does.
                    e.printStackTrace();
                    onFail(e.getMessage());
                }
            }

            @Override
            public void onFail(String data) {
                // Both request failures and unparsable responses end here.
                UserLoginHelper.getInstance().setLogin(false);
                TopBrigHelper.getInstances().getLoginListener().loginFail(data);
                showToast("登录失败" + data);
            }
        });
    }


    /**
     * Appends the account oldest-first without duplicates, so an account already present keeps its
     * old place. For example, stored ["a1","b2"] plus "a1" stays unchanged, while plus "c3"
     * becomes ["a1","b2","c3"].
     */
    public void saveUserData(String account) {
        List<String> storedList = (List<String>) SharedPreferencesUtil.readObject1(mContext, "User_Data");
        if (storedList == null) {
            storedList = new ArrayList<>();
            storedList.add(account);
        } else {
            if (!storedList.contains(account)) {
                storedList.add(account);
            }
        }
        SharedPreferencesUtil.saveObject1(mContext, "User_Data", storedList);
    }
}
