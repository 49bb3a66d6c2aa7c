/*
 * Thin wrapper that forwards resource lookups by name to the topsdk ResourceUtil, named in full
 * because both classes share the simple name.
 */
package com.lanlevio.platfrom.utils;

import android.content.Context;

/**
 * 平台按名称查资源，与SDK的查找方式相同
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return com.lanlevio.topsdk.ui.utils.ResourceUtil.getLayoutId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return com.lanlevio.topsdk.ui.utils.ResourceUtil.getDrawableId(context, name);
    }
}
