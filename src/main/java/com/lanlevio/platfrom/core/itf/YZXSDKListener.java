/*
 * Callbacks through which YZXSDK reports general results, login and logout to the game.
 */
package com.lanlevio.platfrom.core.itf;

import com.lanlevio.platfrom.verify.NTToken;

/**
 * 游戏接收平台结果的监听
 */
public interface YZXSDKListener {
    void onResult(int code, String msg);

    void onLoginResult(NTToken token);

    void onLogout();
}
