package com.lanlevio.topsdk.ui.okhttp.utils;

/** HttpUtils 的请求结果，在主线程回调 */
public interface TopHttpListener {
    /** HTTP 200 时返回的内容 */
    void onHttpSuccess(String result);

    /** 其他状态码或网络异常时的错误信息 */
    void onHttpError(String result);
}
