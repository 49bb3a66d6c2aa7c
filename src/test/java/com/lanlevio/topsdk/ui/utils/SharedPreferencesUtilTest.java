package com.lanlevio.topsdk.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Every value the SDK keeps (user, init answer, flags, account history) goes through saveObject1/readObject1. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void storedObjectsComeBackAsTheyWereSaved() {
        Context ctx = RuntimeEnvironment.getApplication();
        Object[][] values = {
                {"userinfo", "{\"code\":200,\"data\":{\"username\":\"玩家yk1\",\"token\":\"a\\/b\"}}"},
                {"AUTH", 2}, {"RESET_FLAG", 0}, {"LOGINMETHOD", -1}, {"PRIVACY", true},
                {"User_Data", new ArrayList<String>(Arrays.asList("acc01,pwd01", "acc02,pwd02"))},
        };
        for (Object[] v : values) SharedPreferencesUtil.saveObject1(ctx, (String) v[0], v[1]);
        for (Object[] v : values) assertEquals((String) v[0], v[1], SharedPreferencesUtil.readObject1(ctx, (String) v[0]));

        // 注销时存入空串：读回空串（而不是旧用户）；从未存过的键读回 null
        SharedPreferencesUtil.saveObject1(ctx, "userinfo", "");
        assertEquals("", SharedPreferencesUtil.readObject1(ctx, "userinfo"));
        assertNull(SharedPreferencesUtil.readObject1(ctx, "AUTH_PAY"));
    }
}
