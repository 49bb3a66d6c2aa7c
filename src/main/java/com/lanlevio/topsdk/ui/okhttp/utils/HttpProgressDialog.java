/*
 * Loading dialog that HttpUtils adds under the tag mfloading while a request runs and dismisses in
 * answer.
 */
package com.lanlevio.topsdk.ui.okhttp.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 请求中的加载框：透明背景上一个转圈的 ProgressBar
 */
public class HttpProgressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches don't close it. The back key keeps the fragment's default cancel
        // behaviour.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
