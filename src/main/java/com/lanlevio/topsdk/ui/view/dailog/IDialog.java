/*
 * Describes a dialog handle that exposes its context and dismissal, with callback interfaces for
 * building a child view, handling clicks and handling dismissal.
 */
package com.lanlevio.topsdk.ui.view.dailog;

import android.content.Context;
import android.view.View;

public interface IDialog {

    Context getContext();

    void dismiss();

    public interface OnBuildListener {
        void onBuildChildView(IDialog dialog, View view, int layoutResId);   //构建对话框监听器
    }

    public interface OnClickListener {
        void onClick(IDialog dialog);   //监听点击
    }

    public interface OnDismissListener {
        void onDismiss(IDialog dialog);  //监听销毁
    }
}
