/*
 * Payment outcome, each path carrying one message string.
 */
package com.lanlevio.topsdk.helper.service;

/** 支付结果 */
public interface TopPayListener {
    void paySuc(String msg);

    void payFail(String msg);
}
