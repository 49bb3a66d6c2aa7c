/*
 * Outcome of a role report, with no details on either path.
 */
package com.lanlevio.topsdk.helper.service;

/** 角色信息上报结果 */
public interface TopCallInfoListener {
    void callInfoSuc();

    void callInfoFail();
}
