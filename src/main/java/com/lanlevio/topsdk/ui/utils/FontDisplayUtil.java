/*
 * Converts dp to pixels with the display density.
 */
package com.lanlevio.topsdk.ui.utils;

import android.content.Context;

/** dp 转 px */
public class FontDisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // becomes 28 px.
        return (int) (dipValue * scale + 0.5f);
    }
}
