/*
 * Holds one process-wide platform object that stores the game activity and listener, keeps the
 * login token, fans lifecycle calls out to registered ActivityProxyImlp hooks and relays results
 * to the game. init must run first, because the exit dialog and the order request both use the
 * activity it stores. onPayOrder posts the order over HTTP with OkHttp and writes the server's
 * order ID, time and signature into the pay params on the network thread. It then hands the params
 * to the callback on the main thread, while every failure is reported instead as onResult code 11.
 */
package com.lanlevio.platfrom.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanlevio.platfrom.core.itf.YZXSDKInitCallback;
import com.lanlevio.platfrom.core.itf.YZXSDKListener;
import com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayOrderCallback;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayParams;
import com.lanlevio.platfrom.log.YZXSDKLogger;
import com.lanlevio.platfrom.verify.NTToken;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 游戏调用的平台：初始化、生命周期分发、结果回调、角色上报、退出和平台下单。
 * 下单地址是清单里的 meta-data YZX_ORDER_URL。
 */
public class YZXSDK {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static YZXSDK instance = new YZXSDK();
    /**
     * Static and kept across init calls; each init call fires it again while it is still set.
     */
    private static YZXSDKInitCallback initCallback;

    /**
     * Moves OkHttp results back to the UI thread, since enqueue delivers its callbacks on a
     * background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Proxies are never removed; registering the same one twice makes it receive each event twice,
     * in registration order.
     */
    private final List<ActivityProxyImlp> proxies = new ArrayList<ActivityProxyImlp>();
    private Activity activity;
    private YZXSDKListener listener;
    private NTToken token;

    public static YZXSDK getInstance() {
        return instance;
    }

    public static void setinitCallback(YZXSDKInitCallback callback) {
        initCallback = callback;
    }

    public void init(Activity activity) {
        this.activity = activity;
        if (initCallback != null) {
            initCallback.initSuc();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setSDKListener(YZXSDKListener listener) {
        this.listener = listener;
    }

    public void registerActivity(ActivityProxyImlp proxy) {
        proxies.add(proxy);
    }

    public void onStart() {
        for (ActivityProxyImlp proxy : proxies) proxy.onStart();
    }

    public void onPause() {
        for (ActivityProxyImlp proxy : proxies) proxy.onPause();
    }

    public void onResume() {
        for (ActivityProxyImlp proxy : proxies) proxy.onResume();
    }

    public void onStop() {
        for (ActivityProxyImlp proxy : proxies) proxy.onStop();
    }

    public void onDestroy() {
        for (ActivityProxyImlp proxy : proxies) proxy.onDestroy();
    }

    /**
     * Always logs, then forwards to the listener when one is set; without a listener the result is
     * only logged.
     */
    public void onResult(int code, String msg) {
        YZXSDKLogger.d("onResult " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(NTToken token) {
        // Stored before the listener runs, so the listener can already read it back through
        // getNTToken.
        this.token = token;
        if (listener != null) {
            listener.onLoginResult(token);
        }
    }

    public void onLogout() {
        // Cleared so getNTToken returns null after logout, just as it does before the first login.
        token = null;
        if (listener != null) {
            listener.onLogout();
        }
    }

    public NTToken getNTToken() {
        return token;
    }

    /**
     * Only logs the parameters through their toString; nothing is sent.
     */
    public void submitInfo(YZXAnalyticsParams params) {
        YZXSDKLogger.d("submitInfo " + params);
    }

    /**
     * Builds the dialog on the activity from init; confirming finishes that activity, while the
     * cancel button has no listener and only dismisses the dialog.
     */
    public void toExitWithUI() {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 向平台订单服务器下单，把订单号、时间和签名写回params后在主线程回调
     */
    public void onPayOrder(final YZXPayParams params, Map<String, Object> extra, final YZXPayOrderCallback callback) {
        // String.valueOf turns a null field into the text "null", so missing values are sent
        // rather than omitted; price goes as its integer count of fen, e.g. "1990".
        FormBody.Builder form = new FormBody.Builder()
                .add("productId", String.valueOf(params.getProductId()))
                .add("productName", String.valueOf(params.getProductName()))
                .add("price", String.valueOf(params.getPrice()))
                .add("buyNum", String.valueOf(params.getBuyNum()))
                .add("serverId", String.valueOf(params.getServerId()))
                .add("roleId", String.valueOf(params.getRoleId()));
        // Extra fields are appended after the fixed ones, so a key that repeats a fixed name is
        // sent twice rather than replacing it; the map is iterated directly, so pass an empty map
        // when there are no extras.
        for (Map.Entry<String, Object> e : extra.entrySet()) {
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        try {
            // A missing meta-data bundle or YZX_ORDER_URL makes building the request throw, and
            // the outer catch reports that through orderFail.
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            client.newCall(new Request.Builder().url(meta.getString("YZX_ORDER_URL")).post(form.build()).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    orderFail("下单失败：" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Expects a JSON body whose data object holds orderid, time and sign; the
                        // HTTP status is not checked, so any body that parses into these three
                        // keys counts as success.
                        JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                        params.setOrderID(data.getString("orderid"));
                        params.setTime(data.getString("time"));
                        params.setSign(data.getString("sign"));
                    } catch (Exception e) {
                        orderFail("下单失败");
                        return;
                    }
                    // The params were filled on the network thread; only the callback itself is
                    // moved to the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.order(params);
                        }
                    });
                }
            });
        } catch (Exception e) {
            orderFail("下单失败：" + e.getMessage());
        }
    }

    /**
     * Reports a failed order as onResult code 11 on the main thread, so the listener sees every
     * outcome on the UI thread whichever thread failed.
     */
    private void orderFail(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResult(11, msg);
            }
        });
    }
}
