/*
 * In OkHttpUtils the id is always 0, and onError gets a null Call when the URL couldn't be parsed.
 */
package com.lanlevio.topsdk.ui.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * OkHttpUtils 的回调：parse 在请求线程把响应体转成结果，onError / onResponse 在主线程调用
 */
public abstract class Callback<T> {

    public abstract T parse(ResponseBody body) throws IOException;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
