/*
 * Success or failure of an account switch, with no details.
 */
package com.lanlevio.topsdk.helper.service;

/** 切换账号（退出登录）结果 */
public interface TopSwitchAccountListener {
    void onSwitchAccountSuc();

    void onSwitchAccountFail();
}
