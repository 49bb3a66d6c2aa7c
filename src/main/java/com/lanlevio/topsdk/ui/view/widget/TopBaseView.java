/*
 * Base RelativeLayout for the SDK screens, holding the creating Context, a toast helper and a
 * view-change listener.
 */
package com.lanlevio.topsdk.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanlevio.topsdk.ui.utils.ToastUtils;

public class TopBaseView extends RelativeLayout {
    public Context mContext;

    public ChangeViewListener mChangeListener;

    public void setChangeListener(ChangeViewListener listener) {
        this.mChangeListener = listener;
    }
    public interface ChangeViewListener {
        void ChangeViewListener(int type);
    }

    public TopBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Subclasses call initView from their constructors and use mContext there, so it must be
        // set right after super.
        this.mContext = context;
    }

    public TopBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public TopBaseView(Context context) {
        super(context);
        this.mContext = context;
    }

    public void showToast(String info) {
        ToastUtils.showToast(getContext(), info);
    }
}
