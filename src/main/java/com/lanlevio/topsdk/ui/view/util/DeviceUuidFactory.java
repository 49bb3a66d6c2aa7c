/*
 * Gives a per-install device id. The first construction generates and stores a random UUID, and
 * later ones read it back.
 */
package com.lanlevio.topsdk.ui.view.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：第一次随机生成一个 UUID，保存在 SharedPreferences 里，以后一直用它
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "yzx_top_device";
    private static final String PREFS_DEVICE_ID = "device_uuid";
    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Locking on the class keeps two threads from each generating and storing a different
        // UUID.
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                uuid = UUID.fromString(id);
            } else {
                uuid = UUID.randomUUID();
                // commit writes before returning, so the id is saved while the lock is held.
                // Clearing app data leads to a new id.
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
