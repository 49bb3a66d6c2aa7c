/*
 * PopupWindow base that builds its full-screen content in the constructor, so a subclass is ready
 * to show once created.
 */
package com.lanlevio.topsdk.ui.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 全屏的 PopupWindow：加载 getViewResId() 作为内容，再交给 initData。默认可获得焦点，子类可改。
 */
public abstract class BasePopDialog extends PopupWindow {
    protected Context mContext;

    public BasePopDialog(Context context) {
        super(context);
        mContext = context;
        // getViewResId and initData run inside this super constructor, before the subclass's field
        // initializers and constructor body. They must not depend on those fields, but mContext is
        // already set.
        View view = LayoutInflater.from(context).inflate(getViewResId(), null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background together with focus lets the back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        initData(view);
    }

    /** 内容布局id */
    public abstract int getViewResId();

    public abstract void initData(View view);
}
