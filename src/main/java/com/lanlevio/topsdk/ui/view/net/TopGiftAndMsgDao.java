/*
 * Wraps four notice and gift endpoints as thin asynchronous calls. Each method posts the caller's
 * parameter map to a fixed path through the shared HttpUtils instance. It then passes the string
 * result on unchanged to the given TopResultlistener: onSucces on success and onFail on error. No
 * response parsing or state is kept here, so callers read the JSON themselves. Every call passes
 * false as the last postString argument, unlike the pay calls and most user calls.
 */
package com.lanlevio.topsdk.ui.view.net;

import android.app.Activity;

import com.lanlevio.topsdk.ui.okhttp.HttpUtils;
import com.lanlevio.topsdk.ui.okhttp.utils.TopHttpListener;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;

import java.util.Map;

/**
 * 描述：礼包消息相关接口
 */

public class TopGiftAndMsgDao {
    /**
     * Eagerly created single instance, and the class has no other fields, so all callers share an
     * object that holds no state.
     */
    private static TopGiftAndMsgDao instance = new TopGiftAndMsgDao();

    public static TopGiftAndMsgDao getInstance() {
        return instance;
    }

    /**
     * Each callback calls the listener without a null check, so every method in this class needs a
     * non-null listener.
     */
    public void getMsgList(final Activity mContext, Map<String, String> map, final TopResultlistener topResultlistener) {
        HttpUtils.getInstance().postString(mContext, "/notice/noticelist", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        }, false);
    }

    public void getMsgDetail(final Activity mContext, Map<String, String> map, final TopResultlistener topResultlistener){
        HttpUtils.getInstance().postString(mContext, "/notice/noticedetail", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },false);
    }

    public void getGiftList(final Activity mContext, Map<String, String> map, final TopResultlistener topResultlistener){
        HttpUtils.getInstance().postString(mContext, "/gift/giftlist", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },false);
    }

    public void getGiftCode(final Activity mContext, Map<String, String> map, final TopResultlistener topResultlistener){
        HttpUtils.getInstance().postString(mContext, "/gift/giftcode", map, new TopHttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                topResultlistener.onSucces(result);
            }

            @Override
            public void onHttpError(String result) {
                topResultlistener.onFail(result);
            }
        },false);
    }
}
