/*
 * Single callback that YZXSDK.init fires synchronously when one is registered.
 */
package com.lanlevio.platfrom.core.itf;

/**
 * 平台初始化完成的回调
 */
public interface YZXSDKInitCallback {
    void initSuc();
}
