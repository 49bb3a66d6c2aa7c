/*
 * Success or failure of initialisation, carrying no details.
 */
package com.lanlevio.topsdk.helper.service;

/** 初始化结果 */
public interface TopInitListener {
    void initSuc();

    void initFail();
}
