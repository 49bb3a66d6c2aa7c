/*
 * Sends form POSTs to the SDK server and delivers each outcome on the main thread. postString
 * builds the form and can show HttpProgressDialog. It reads the base URL from manifest meta-data
 * and enqueues the call on OkHttpUtils' shared client. The bad-URL, network-failure, status and
 * body-read paths all end in answer, which posts to OkHttpUtils.mainHandler to dismiss the dialog
 * and call the listener. The singleton holds no per-request state.
 */
package com.lanlevio.topsdk.ui.okhttp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanlevio.topsdk.ui.okhttp.utils.HttpProgressDialog;
import com.lanlevio.topsdk.ui.okhttp.utils.TopHttpListener;
import com.lanlevio.topsdk.ui.view.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK服务器的接口请求：把参数以表单 POST 到 TOP_BASE_URL + path。
 * TOP_BASE_URL 是 AndroidManifest 里 application 下的 meta-data（如 http://host:port，结尾不带 /）。
 */
public class HttpUtils {
    private static HttpUtils instance = new HttpUtils();

    public static HttpUtils getInstance() {
        return instance;
    }

    /**
     * 调用方没有传的公共参数会补上：deviceid（Utils.getDeviceID）、versioncode（Utils.getVersionCode）。
     * 值为 null 的参数不发送。showLoading 为 true 时请求期间显示 HttpProgressDialog。
     * 结果都在主线程回调：HTTP 200 的内容给 onHttpSuccess，其他给 onHttpError。
     */
    public void postString(Activity activity, String path, Map<String, String> map, final TopHttpListener listener, boolean showLoading) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A key mapped to null sends nothing.
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        // The defaults depend on containsKey, not on a non-null value. A caller entry
        // deviceid=null is dropped above and also blocks the default here, so no deviceid is sent.
        if (!map.containsKey("deviceid")) {
            form.add("deviceid", Utils.getDeviceID(activity));
        }
        if (!map.containsKey("versioncode")) {
            form.add("versioncode", String.valueOf(Utils.getVersionCode(activity)));
        }
        final HttpProgressDialog dialog = showLoading ? new HttpProgressDialog() : null;
        if (dialog != null) {
            // commitAllowingStateLoss avoids the exception that commit throws after the activity
            // saved its state. The dialog is added before the URL check so that answer dismisses
            // it on the bad-URL path too.
            activity.getFragmentManager().beginTransaction().add(dialog, "mfloading").commitAllowingStateLoss();
        }
        String baseUrl = getBaseUrl(activity);
        HttpUrl url = baseUrl == null ? null : HttpUrl.parse(baseUrl + path);
        if (url == null) {
            // When the meta-data is missing, the message shows the literal null. The listener
            // still runs later through answer, never inside postString.
            answer(dialog, listener, false, "请求地址无效，请检查 TOP_BASE_URL：" + baseUrl);
            return;
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // OkHttp runs both callbacks on a worker thread, so each hands off to answer.
        OkHttpUtils.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(dialog, listener, false, "网络异常：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Only 200 counts as success. Other 2xx codes such as 204 go to onHttpError
                    // without reading the body.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        answer(dialog, listener, true, response.body().string());
                    } else {
                        answer(dialog, listener, false, "服务器错误：HTTP " + response.code());
                    }
                } catch (IOException e) {
                    answer(dialog, listener, false, "网络异常：" + e.getMessage());
                } finally {
                    // The response is released whether the body was read, skipped or failed.
                    response.close();
                }
            }
        });
    }

    /** 在主线程关闭加载框并回调 */
    private static void answer(final HttpProgressDialog dialog, final TopHttpListener listener, final boolean success, final String result) {
        // Posting even from the main thread keeps one order on every path: dismiss the dialog
        // first, then call the listener.
        OkHttpUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
                if (success) {
                    listener.onHttpSuccess(result);
                } else {
                    listener.onHttpError(result);
                }
            }
        });
    }

    /** manifest 里的 TOP_BASE_URL，没有配置时为 null */
    private static String getBaseUrl(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares no meta-data. getString also returns
            // null when TOP_BASE_URL isn't stored as a string.
            return meta == null ? null : meta.getString("TOP_BASE_URL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
