/*
 * Login outcome: success gets a data string, failure a message.
 */
package com.lanlevio.topsdk.helper.service;

/** 登录结果，成功时为用户信息的 data json */
public interface TopLoginListener {
    void loginSucess(String data);

    void loginFail(String msg);
}
