/*
 * Resolves resource ids by name and type at run time, with wrappers for layout, id, string,
 * drawable and anim.
 */
package com.lanlevio.topsdk.ui.utils;

import android.content.Context;

/**
 * 按名字查找本应用包名下的资源id，找不到时为 0
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Names are looked up in the running app's own package. The caller must check for a 0
        // result before using it as an id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
