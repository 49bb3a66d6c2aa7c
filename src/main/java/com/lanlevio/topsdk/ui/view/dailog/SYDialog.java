/*
 * A Dialog that can only be built through SYDialog.Builder. The builder collects layout, width
 * ratio, gravity, dim and cancel settings. show() applies them in a fixed order: window feature,
 * content, cancel flags, window attributes, build callback, dismiss wrapper. Then it shows the
 * dialog and returns it.
 */
package com.lanlevio.topsdk.ui.view.dailog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanlevio.topsdk.ui.view.popup.DialogUtils;

/**
 * 用布局构建的对话框，由 SYDialog.Builder 设置并显示
 */
public class SYDialog extends Dialog implements IDialog {

    /**
     * Private, so show() is the only place a dialog is created.
     */
    private SYDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private Activity activity;
        private int layoutId;
        /**
         * Defaults are full screen width, centred, half dim, and closable by both the back key and
         * an outside touch.
         */
        private float screenWidthP = 1f;
        private int gravity = Gravity.CENTER;
        private float dimAmount = 0.5f;
        private boolean cancelable = true;
        private boolean cancelableOutSide = true;
        private IDialog.OnBuildListener buildListener;
        private IDialog.OnDismissListener dismissListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** 对话框的布局 */
        public Builder setDialogView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /** 宽度占屏幕宽度的比例 */
        public Builder setScreenWidthP(float screenWidthP) {
            this.screenWidthP = screenWidthP;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** 背景变暗的程度 0..1 */
        public Builder setWindowBackgroundP(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        /** 返回键能否关闭 */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** 点击外部能否关闭 */
        public Builder setCancelableOutSide(boolean cancelableOutSide) {
            this.cancelableOutSide = cancelableOutSide;
            return this;
        }

        /** 布局加载后回调，用来找控件、设置监听 */
        public Builder setBuildChildListener(IDialog.OnBuildListener buildListener) {
            this.buildListener = buildListener;
            return this;
        }

        public Builder setOnDismissListener(IDialog.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /** 必须在主线程调用 */
        public SYDialog show() {
            DialogUtils.checkMainThread();
            final SYDialog dialog = new SYDialog(activity);
            // requestWindowFeature has to come before setContentView, or the framework throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setDialogView must be called first, since the default layoutId 0 can't be inflated.
            // With a null parent, the root's XML layout params are ignored, and the window
            // attributes below set the size instead.
            View view = LayoutInflater.from(activity).inflate(layoutId, null);
            dialog.setContentView(view);
            // setCanceledOnTouchOutside(true) also turns cancelable on, so setCancelable comes
            // after it and a false value wins. With cancelable false, outside touches don't close
            // the dialog either.
            dialog.setCanceledOnTouchOutside(cancelableOutSide);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // FLAG_DIM_BEHIND makes dimAmount take effect. The transparent background lets the
            // layout's own shape show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Example: widthPixels 1080 with a ratio of 0.8 gives 864 px.
            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * screenWidthP);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = gravity;
            lp.dimAmount = dimAmount;
            window.setAttributes(lp);
            // Runs before show(), so views and click listeners are set before the dialog appears.
            if (buildListener != null) {
                buildListener.onBuildChildView(dialog, view, layoutId);
            }
            if (dismissListener != null) {
                // The wrapper hands over the SYDialog itself rather than the DialogInterface.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        dismissListener.onDismiss(dialog);
                    }
                });
            }
            dialog.show();
            return dialog;
        }
    }
}
