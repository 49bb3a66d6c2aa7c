package com.lanlevio.topsdk.ui.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that measures itself to its full content height, so any scrolling is left to an
 * enclosing container.
 */
public class NoScrollWebView extends WebView {
    @SuppressLint("NewApi")
	public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the view grow to its full content height so it never scrolls itself
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by 2 gives 536870911, which fits the 30-bit size field of a MeasureSpec whose
        // top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
