/*
 * Single shared instance holding one text setting, which stays null until something sets it.
 */
package com.lanlevio.topsdk.helper;

/**
 * 初始化接口下发的配置（/comm/init 写入，登录后读取）
 */
public class AppConfig {
    /**
     * Created at class load, so getInstance never returns null.
     */
    private static AppConfig instance = new AppConfig();
    /** "1" 时，需要重置密码的账号登录后弹出绑定手机提示 */
    private String visitor_popup;

    public static AppConfig getInstance() {
        return instance;
    }

    public String getVisitor_popup() {
        return visitor_popup;
    }

    public void setVisitor_popup(String visitor_popup) {
        this.visitor_popup = visitor_popup;
    }
}
