/*
 * Builds a demo screen of six buttons, each driving one SDKUtils call, and prints every result
 * that reaches this activity through the YZXSDKListener callbacks into a text view below them.
 * onCreate builds the UI first. It then initialises SDKUtils, registers this activity as the
 * YZXSDK listener and initialises YZXSDK with it. Each lifecycle step calls the framework first
 * and then hands the event to YZXSDK.
 */
package com.lanlevio.cc.samsung;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.game.SDKUtils;
import com.lanlevio.platfrom.core.YZXSDK;
import com.lanlevio.platfrom.core.itf.YZXSDKListener;
import com.lanlevio.platfrom.core.plugin.analytics.YZXAnalyticsParams;
import com.lanlevio.platfrom.core.plugin.pay.YZXPayParams;
import com.lanlevio.platfrom.verify.NTToken;

/**
 * 示例游戏：按游戏的方式接入SDK，每个按钮调用一个接口，结果显示在下方
 */
public class GameActivity extends Activity implements YZXSDKListener {
    /**
     * Shared log area for the three listener callbacks; each appends one line, so output
     * accumulates for the life of the activity.
     */
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        String[] names = {"登录", "上报角色", "支付", "切换账号", "注销", "退出"};
        for (int i = 0; i < names.length; i++) {
            // Captures the loop index for the click handler; button i runs doAction(i), so the
            // order of names must match the branches in doAction.
            final int action = i;
            Button button = new Button(this);
            button.setText(names[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAction(action);
                }
            });
            layout.addView(button);
        }
        result = new TextView(this);
        layout.addView(result);
        setContentView(layout);

        SDKUtils.getInstance().init();
        YZXSDK.getInstance().setSDKListener(this);
        // YZXSDK.init stores this activity and, if an init callback was registered beforehand,
        // fires it synchronously here; a callback registered afterwards is not fired by this call.
        YZXSDK.getInstance().init(this);
    }

    /**
     * Maps a button index to an SDK call: 0 login, 1 role report, 2 payment, 3 account switch, 4
     * logout, and any other index exits, so a new button needs its own branch ahead of the final
     * else.
     */
    private void doAction(int action) {
        SDKUtils sdk = SDKUtils.getInstance();
        if (action == 0) {
            sdk.login();
        } else if (action == 1) {
            // Fixed sample role data, all given as strings to match the string fields of
            // YZXAnalyticsParams.
            YZXAnalyticsParams role = new YZXAnalyticsParams();
            role.setRoleid("1001");
            role.setRolename("勇者");
            role.setRolelevel("10");
            role.setServerid("1");
            role.setServername("一区");
            role.setType("1");
            sdk.submit(role);
        } else if (action == 2) {
            YZXPayParams pay = new YZXPayParams();
            pay.setProductId("gem60");
            pay.setProductName("60钻石");
            pay.setBuyNum(1);
            // Price is in fen, so 1990 is 19.90 yuan for the single unit bought.
            pay.setPrice(1990);
            pay.setServerId("1");
            pay.setServerName("一区");
            pay.setRoleId("1001");
            pay.setRoleName("勇者");
            pay.setRoleLevel(10);
            sdk.pay(pay);
        } else if (action == 3) {
            sdk.switchAccount();
        } else if (action == 4) {
            sdk.logout();
        } else {
            sdk.exit();
        }
    }

    @Override
    public void onResult(int code, String msg) {
        result.append("onResult " + code + " " + msg + "\n");
    }

    @Override
    public void onLoginResult(NTToken token) {
        result.append("onLoginResult " + token.getSdkUserID() + "\n");
    }

    @Override
    public void onLogout() {
        result.append("onLogout\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // YZXSDK passes this on to every registered ActivityProxyImlp, in the order they were
        // registered.
        YZXSDK.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YZXSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YZXSDK.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YZXSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YZXSDK.getInstance().onDestroy();
    }
}
