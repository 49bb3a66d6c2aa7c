/*
 * Exposes the payment endpoints. doPay posts the order parameters to the pay path and payStatus
 * posts to the order status path. Both go through the shared HttpUtils with true as the last
 * postString argument and pass the raw string result to the caller's listener without parsing it.
 */
package com.lanlevio.topsdk.ui.view.net;

import android.app.Activity;

import com.lanlevio.topsdk.ui.okhttp.HttpUtils;
import com.lanlevio.topsdk.ui.okhttp.utils.TopHttpListener;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;

import java.util.Map;

/**
 * 描述：支付相关接口
 */

public class TopPayDao {
    /**
     * Single instance built eagerly and reached through getInstance. The listener passed to each
     * call must be non-null because both callbacks invoke it directly.
     */
    private static TopPayDao instance = new TopPayDao();

    public static TopPayDao getInstance() {
        return instance;
    }

    //请求支付
    public void doPay(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        HttpUtils.getInstance().postString(mContext, "/pay/dopay", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
    //查询订单状态
    public void payStatus(final Activity mContext, Map<String,String> map, final TopResultlistener topResultlistener){
        HttpUtils.getInstance().postString(mContext, "/pay/orderstatus", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },true);
    }
}
