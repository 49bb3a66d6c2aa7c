/*
 * Singleton facade for the game: every call goes straight to the TopBrigHelper singleton with its
 * arguments unchanged, adding no checks, threading or state of its own. The only state kept here
 * is the channel flag, which defaults to false until set and is read back through isYZX(). The
 * lifecycle methods forward the game activity's lifecycle events one to one.
 */
package com.lanlevio.topsdk.helper;

import android.app.Activity;

import com.lanlevio.topsdk.helper.entity.TopRoleBean;
import com.lanlevio.topsdk.helper.service.TopCallInfoListener;
import com.lanlevio.topsdk.helper.service.TopInitListener;
import com.lanlevio.topsdk.helper.service.TopLoginListener;
import com.lanlevio.topsdk.helper.service.TopPayListener;
import com.lanlevio.topsdk.helper.service.TopSwitchAccountListener;
import com.lanlevio.topsdk.ui.view.net.common.TopBrigHelper;

import java.util.Map;

/**
 * 游戏调用的入口，每个方法转交给 TopBrigHelper 对应的方法
 */
public class MfTopHelper {
    /**
     * Created at class load, so getInstance never returns null.
     */
    private static MfTopHelper instance = new MfTopHelper();
    /** 是否为YZX渠道，决定悬浮窗图标和客服信息的显示 */
    private boolean isYZX = false;

    public static MfTopHelper getInstance() {
        return instance;
    }

    /**
     * Setter that shares its name with the getter; passing a boolean selects this overload.
     */
    public void isYZX(boolean isYZX) {
        this.isYZX = isYZX;
    }

    public boolean isYZX() {
        return isYZX;
    }

    /** 初始化 */
    public void mfInit(Activity activity, TopInitListener listener) {
        TopBrigHelper.getInstances().init(activity, listener);
    }

    /** 登录 */
    public void mfLogin(Activity activity) {
        TopBrigHelper.getInstances().login(activity);
    }

    /** 退出登录 */
    public void mfLogout() {
        TopBrigHelper.getInstances().setTopLogout();
    }

    /** 切换账号 */
    public void mfSwitchAccount() {
        TopBrigHelper.getInstances().setTopSwitchAccount();
    }

    /** 支付 */
    public void doMfPay(Activity activity, Map<String, String> map, TopPayListener listener) {
        TopBrigHelper.getInstances().doPay(activity, map, listener);
    }

    /** 上报角色信息 */
    public void mfResportRole(Activity activity, TopRoleBean bean, TopCallInfoListener listener) {
        TopBrigHelper.getInstances().resportRole(activity, bean, listener);
    }

    /**
     * The listener is handed to TopBrigHelper and not kept here.
     */
    public void setMfLoginListener(TopLoginListener listener) {
        TopBrigHelper.getInstances().setLoginListener(listener);
    }

    /**
     * Also held by TopBrigHelper rather than by this class.
     */
    public void setSwitchAccountListener(TopSwitchAccountListener listener) {
        TopBrigHelper.getInstances().setSwitchAccountListener(listener);
    }

    public void mfOnStart() {
        TopBrigHelper.getInstances().onStart();
    }

    public void mfOnPause() {
        TopBrigHelper.getInstances().onPause();
    }

    public void mfOnResume() {
        TopBrigHelper.getInstances().onResume();
    }

    public void mfOnStop() {
        TopBrigHelper.getInstances().onStop();
    }

    public void mfOnDestroy() {
        TopBrigHelper.getInstances().onDestroy();
    }
}
