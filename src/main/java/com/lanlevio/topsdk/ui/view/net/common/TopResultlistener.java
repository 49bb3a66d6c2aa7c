/*
 * Two-way result callback for SDK server requests.
 */
package com.lanlevio.topsdk.ui.view.net.common;

/** 接口请求结果：成功时为返回的内容，失败时为错误信息 */
public interface TopResultlistener {
    void onSucces(String result);

    void onFail(String errorMsg);
}
