/*
 * When the inherited splash flow reports that it has stopped, opens the game screen and finishes
 * the splash so the back button cannot return to it.
 */
package com.lanlevio.cc.samsung;

import android.content.Intent;

import com.lanlevio.mfsdk.app.MfSplashActivity;

/**
 * 示例游戏的闪屏：闪屏结束后打开游戏界面
 */
public class SplashActivity extends MfSplashActivity {
    @Override
    public void onMfSplashStop() {
        startActivity(new Intent(this, GameActivity.class));
        finish();
    }
}
