/*
 * Called on the main thread, and only after an order succeeds.
 */
package com.lanlevio.platfrom.core.plugin.pay;

/**
 * 平台下单成功的回调，params里已带上订单号、时间和签名
 */
public interface YZXPayOrderCallback {
    void order(YZXPayParams params);
}
