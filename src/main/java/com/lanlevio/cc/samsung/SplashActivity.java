package com.lanlevio.cc.samsung;

import android.content.Intent;

import com.lanlevio.mfsdk.app.MfSplashActivity;

/**
 * 示例游戏的闪屏：闪屏结束后打开游戏界面
 */
public class SplashActivity extends MfSplashActivity {
    @Override
    public void onMfSplashStop() {
        // 授权结果可能同时回调允许和拒绝，只打开一次游戏界面
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, GameActivity.class));
        finish();
    }
}
