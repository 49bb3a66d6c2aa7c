/*
 * Bridges the YZXSDK platform layer to the MfTopHelper channel SDK, passing calls one way and
 * results the other. init registers this object as the platform's init callback, forwards activity
 * lifecycle events to the channel, and installs the login and account-switch listeners. The
 * channel itself starts later, when the platform calls initSuc, which runs initSDK. Login, logout,
 * account switch, role reporting and payment are then forwarded to the channel, and each channel
 * listener reports back through YZXSDK onResult codes or onLoginResult. The YZXSDK singleton's
 * current activity and login token are the state these calls share.
 */
package com.lanlevio.game;

import android.app.Activity;

import com.lanlevio.platfrom.core.ActivityProxyImlp;
import com.lanlevio.platfrom.core.YZXSDK;
import com.lanlevio.platfrom.core.itf.YZXSDKInitCallback;
import com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayOrderCallback;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayParams;
import com.lanlevio.platfrom.log.YZXSDKLogger;
import com.lanlevio.platfrom.verify.NTToken;
import com.lanlevio.topsdk.helper.MfTopHelper;
import com.lanlevio.topsdk.helper.entity.TopRoleBean;
import com.lanlevio.topsdk.helper.service.TopCallInfoListener;
import com.lanlevio.topsdk.helper.service.TopInitListener;
import com.lanlevio.topsdk.helper.service.TopLoginListener;
import com.lanlevio.topsdk.helper.service.TopPayListener;
import com.lanlevio.topsdk.helper.service.TopSwitchAccountListener;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtils implements YZXSDKInitCallback{

    public static SDKUtils instance = null;

    public static SDKUtils getInstance() {
        // 如果instance为null，则进行同步锁加锁
        if (instance == null) {
            synchronized (SDKUtils.class) {
                // 加上这一个if判断的主要原因是，可能有多个线程进入到这一步，第一个进入的可能已经加锁了，但是第二个进入的时候已经在第一步外面判断为instance==null。
                if (instance == null)
                    // 创建单例模式的对象
                    instance = new SDKUtils();
            }
        }
        return instance;
    }

    /**
     * Every channel call below takes the activity YZXSDK holds at the moment of the call.
     */
    public Activity getActivity(){
        return YZXSDK.getInstance().getActivity();
    }


    /**
     * Must run before login or payment: it registers this object so YZXSDK can later call initSuc,
     * which starts the channel, and installs the channel listeners that feed results back to the
     * platform.
     */
    public void init(){
        //设置SDK初始化接口
        YZXSDK.setinitCallback(this);
        MfTopHelper.getInstance().isYZX(true);
        YZXSDK.getInstance().registerActivity(new ActivityProxyImlp(){
            @Override
            public void onStart() {
                MfTopHelper.getInstance().mfOnStart();
            }

            @Override
            public void onPause() {
                MfTopHelper.getInstance().mfOnPause();
            }

            @Override
            public void onResume() {
                MfTopHelper.getInstance().mfOnResume();
            }

            @Override
            public void onStop() {
                MfTopHelper.getInstance().mfOnStop();
            }

            @Override
            public void onDestroy() {
                MfTopHelper.getInstance().mfOnDestroy();
            }
        });
        MfTopHelper.getInstance().setMfLoginListener(new TopLoginListener() {
            @Override
            public void loginSucess(String s) {
                // The channel reports login as JSON: the whole string becomes the token extension,
                // and its openid field becomes the SDK user id that pay later reads back. A
                // missing openid gives an empty id through optString and still counts as success.
                // Only unparseable JSON fails, with code 5, which is the same code as a channel
                // login failure.
                try {
                    JSONObject jo=new JSONObject(s);
                    NTToken token=new NTToken();
                    token.setExtension(s);
                    token.setSdkUserID(jo.optString("openid"));
                    YZXSDK.getInstance().onLoginResult(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    YZXSDK.getInstance().onResult(5,"登录失败");
                }
            }

            @Override
            public void loginFail(String s) {
                YZXSDK.getInstance().onResult(5,"登录失败");
            }
        });
        MfTopHelper.getInstance().setSwitchAccountListener(new TopSwitchAccountListener() {
            @Override
            public void onSwitchAccountSuc() {
                // A successful channel account switch reaches the platform as a logout; a failed
                // switch is not reported.
                YZXSDKLogger.d("onSwitchAccountSuc");
                YZXSDK.getInstance().onLogout();
            }

            @Override
            public void onSwitchAccountFail() {

            }
        });

    }

    /**
     * Maps the channel init outcome to platform codes 1 and 2. It is reached only through initSuc,
     * so the channel starts after the platform's own init.
     */
    private void initSDK(){
        MfTopHelper.getInstance().mfInit(getActivity(), new TopInitListener() {
            @Override
            public void initSuc() {
                YZXSDK.getInstance().onResult(1,"初始化成功");
            }

            @Override
            public void initFail() {
                YZXSDK.getInstance().onResult(2,"初始化失败");
            }
        });
    }



    public void login() {
        MfTopHelper.getInstance().mfLogin(getActivity());
    }

    public void logout() {
        System.out.println("YZXLog:logout ");
        MfTopHelper.getInstance().mfLogout();
    }

    public void switchAccount() {
        System.out.println("YZXLog:switchAccount ");
        MfTopHelper.getInstance().mfSwitchAccount();
    }

    public void exit(){
        YZXSDK.getInstance().toExitWithUI();
    }

    /**
     * The platform gets the role data first; the channel then gets a copy of six role fields, and
     * its answer comes back as code 37 or 38.
     */
    public void submit(final YZXAnalyticsParams params) {
        YZXSDK.getInstance().submitInfo(params);
        TopRoleBean topRoleBean=new TopRoleBean();
        topRoleBean.setRoleid(params.getRoleid());
        topRoleBean.setRolename(params.getRolename());
        topRoleBean.setRolelevel(params.getRolelevel());
        topRoleBean.setServerid(params.getServerid());
        topRoleBean.setServername(params.getServername());
        topRoleBean.setType(params.getType());
        MfTopHelper.getInstance().mfResportRole(getActivity(), topRoleBean, new TopCallInfoListener() {
            @Override
            public void callInfoSuc() {
                YZXSDK.getInstance().onResult(37, "");
            }

            @Override
            public void callInfoFail() {
                YZXSDK.getInstance().onResult(38, "");
            }
        });
    }



    /**
     * Payment takes two steps: the platform creates an order, sending the logged-in user id as
     * cuserid, and only its order callback passes the order to the channel. Both steps read the
     * login token's user id, so a prior login is expected.
     */
    public void pay(YZXPayParams params) {
        Map<String, Object> map = new WeakHashMap<>();
        map.put("cuserid",YZXSDK.getInstance().getNTToken().getSdkUserID());
        YZXSDK.getInstance().onPayOrder(params,map, new YZXPayOrderCallback() {
            @Override
            public void order(YZXPayParams orderParams) {
                Map<String,String> payParams=new HashMap<>();
                payParams.put("openid",YZXSDK.getInstance().getNTToken().getSdkUserID());
                payParams.put("warename",orderParams.getProductName());
                // Numbers become strings by appending an empty string, so a buy number of 1 goes
                // out as "1". extstr carries the value of onPayOrderID, with the order's time and
                // signature beside it.
                payParams.put("count",orderParams.getBuyNum()+"");
                payParams.put("paybill",orderParams.getPrice()+"");
                payParams.put("serverid",orderParams.getServerId());
                payParams.put("servername",orderParams.getServerName());
                payParams.put("roleid",orderParams.getRoleId());
                payParams.put("rolename",orderParams.getRoleName());
                payParams.put("rolelevel",orderParams.getRoleLevel()+"");
                payParams.put("extstr",orderParams.onPayOrderID());
                payParams.put("timestamp",orderParams.getTime());
                payParams.put("signature",orderParams.getSign());
                MfTopHelper.getInstance().doMfPay(getActivity(),payParams, new TopPayListener() {
                    // Code 10 on success and 11 on failure; the channel's message string is
                    // dropped.
                    @Override
                    public void paySuc(String s) {
                        YZXSDK.getInstance().onResult(10,"");
                    }

                    @Override
                    public void payFail(String s) {
                        YZXSDK.getInstance().onResult(11,"");
                    }
                });
            }
        });
    }

    /**
     * Platform init callback registered in init; all it does is start the channel SDK.
     */
    @Override
    public void initSuc() {
        initSDK();
    }
}
