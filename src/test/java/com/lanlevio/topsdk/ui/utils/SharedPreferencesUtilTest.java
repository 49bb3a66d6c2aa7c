/*
 * Round-trips values through SharedPreferencesUtil's static saveObject1/readObject1 pair and
 * through an instance bound to a named preferences file. The first test covers a JSON string,
 * integers including zero and a negative, a boolean and a list of strings. It then overwrites a
 * key with an empty string and reads a key never written. The second test writes each primitive
 * type straight into the file and reads it back through getValue with the matching class.
 */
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
        // assertEquals compares with equals. The numbers must come back as Integer rather than
        // Long, and the list may come back as any List holding the same strings in the same order.
        for (Object[] v : values) assertEquals((String) v[0], v[1], SharedPreferencesUtil.readObject1(ctx, (String) v[0]));

        // 注销时存入空串：读回空串（而不是旧用户）；从未存过的键读回 null
        SharedPreferencesUtil.saveObject1(ctx, "userinfo", "");
        assertEquals("", SharedPreferencesUtil.readObject1(ctx, "userinfo"));
        assertNull(SharedPreferencesUtil.readObject1(ctx, "AUTH_PAY"));
    }

    @Test
    public void typedValuesComeBackByTheirClass() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in the "cfg" file before the util reads
        // from it.
        ctx.getSharedPreferences("cfg", 0).edit().putInt("n", 7).putBoolean("b", true).putLong("l", 8L)
                .putFloat("f", 1.5f).putString("s", "x").commit();
        SharedPreferencesUtil util = new SharedPreferencesUtil(ctx, "cfg");
        assertEquals(Integer.valueOf(7), util.getValue("n", Integer.class));
        assertEquals(Boolean.TRUE, util.getValue("b", Boolean.class));
        assertEquals(Long.valueOf(8L), util.getValue("l", Long.class));
        assertEquals(Float.valueOf(1.5f), util.getValue("f", Float.class));
        assertEquals("x", util.getValue("s", String.class));
    }
}
