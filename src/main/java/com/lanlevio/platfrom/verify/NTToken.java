/*
 * Plain holder for a login result; YZXSDK keeps the latest one until logout, and GameActivity
 * prints its user ID.
 */
package com.lanlevio.platfrom.verify;

/**
 * 登录结果：渠道返回的用户ID和完整的登录数据
 */
public class NTToken {
    private String sdkUserID;
    private String extension;

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
