/*
 * Countdown on a code button: CountDownTimer calls onTick on each interval and onFinish at the
 * end.
 */
package com.lanlevio.topsdk.ui.view.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中显示剩余秒数（如 "60s"）并不可点，结束后恢复原文字并可点
 */
public class MyCountDownTimer extends CountDownTimer {
    private TextView textView;
    private CharSequence originalText;

    /**
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 刷新间隔（毫秒）
     * @param activity          按钮所在的页面
     */
    public MyCountDownTimer(long millisInFuture, long countDownInterval, Activity activity) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Must be called before start(), since onTick and onFinish use textView. The text captured
     * here is what onFinish restores.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Adding 999 rounds seconds up: 59001 ms shows 60s, and 1 ms shows 1s.
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(originalText);
        textView.setEnabled(true);
    }
}
