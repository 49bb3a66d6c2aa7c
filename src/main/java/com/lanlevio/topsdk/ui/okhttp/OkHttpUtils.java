/*
 * Runs a GET through one shared OkHttpClient and returns the outcome on the main thread. get()
 * makes a fresh builder, url and build return that same object, and execute enqueues the request.
 * The Callback's parse turns the body into a result on OkHttp's worker thread, then onResponse or
 * onError is posted through mainHandler. HttpUtils reuses both static fields.
 */
package com.lanlevio.topsdk.ui.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.lanlevio.topsdk.ui.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET 请求：OkHttpUtils.get().url(u).build().execute(callback)。
 * 可在任意线程调用，结果都回到主线程。
 */
public class OkHttpUtils {
    /** 整个SDK共用的 OkHttpClient（HttpUtils 也用它） */
    static final OkHttpClient client = new OkHttpClient();
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;

    public static OkHttpUtils get() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpUtils build() {
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // A malformed URL makes Request.Builder throw IllegalArgumentException. It is reported
            // through onError with a null Call, because no call exists yet.
            postError(callback, null, e);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx codes become an IOException, so they share the onError path with
                    // parse failures.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // parse reads the body before the finally block closes the response. Any
                    // Exception it throws is posted to onError, and onResponse is skipped.
                    final T result = callback.parse(response.body());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    postError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postError(final Callback<?> callback, final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
