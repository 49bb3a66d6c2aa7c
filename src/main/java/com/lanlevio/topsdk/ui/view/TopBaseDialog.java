/*
 * Provides a base DialogFragment for the SDK's dialogs. It keeps the host activity, adds itself to
 * the FragmentManager without a back-stack entry, and on start sizes and places the window using
 * three hooks that subclasses may override. A positive width or height is used as given in pixels,
 * and any other value becomes MATCH_PARENT. While the fragment is not cancelable, the Back
 * key-down is consumed, so such a dialog closes only when its own code calls dismiss.
 */
package com.lanlevio.topsdk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanlevio.topsdk.ui.utils.ToastUtils;

public class TopBaseDialog extends DialogFragment {
    /**
     * Host activity, set in onCreate and null before then. Subclasses pass it to resource lookups
     * and to screens they open.
     */
    public Activity mContext;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process restart.
     */
    public TopBaseDialog() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        // No back-stack entry: dismiss only removes the fragment, so an entry would stay behind and
        // swallow the next Back press. commitAllowingStateLoss still commits after the activity
        // has saved its state, but the dialog may be lost if that state is later restored.
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final Dialog mDialog=getDialog();
        if (mDialog != null) {
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Copies the fragment's cancelable flag onto the dialog. Taps outside the window never
            // close it.
            mDialog.setCancelable(isCancelable());
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // When not cancelable, Back is swallowed on key-down. Returning false in the
                    // other cases lets the dialog's default handling run, which cancels it only if
                    // the dialog itself is cancelable.
                    if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
                        if(!isCancelable()){
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null == dialog) {
            return;
        }
        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }
       // Replaces any background a subclass set earlier in onCreateView, because onStart runs
       // after view creation.
       window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#30000000")));
        window.setWindowAnimations(android.R.style.Animation_Toast);

        WindowManager.LayoutParams attr = window.getAttributes();
        // The default getDialogWidth returns WRAP_CONTENT, which is -2 and fails the > 0 test, so
        // without an override the window fills the screen. An override returning 600 gives a
        // window 600 pixels wide.
        if (getDialogWidth() > 0) {
            attr.width = getDialogWidth();
        } else {
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (getDialogHeight() > 0) {
            attr.height = getDialogHeight();
        } else {
            attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        // getGravity defaults to CENTER, which only matters when the window is smaller than the
        // screen.
        attr.gravity = getGravity();

        // Edits to attr take effect only once they are passed back through setAttributes.
        window.setAttributes(attr);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showToast(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }

    /**
     * 针对全部显示的情况高度给指定值
     */
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 针对全部显示的情况宽度给指定值
     */
    protected int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public float getDimAmount() {
        return 1;
    }

    /**
     * 设置dialog的方向
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
