/*
 * Keeps at most one floating view, referenced statically, as a window attached to the host
 * activity. Builder collects the view, size, position, drag mode and listeners. build() creates
 * the window, adds it hidden and reports the result of the add to the permission listener; after
 * that, show() and hide() only toggle visibility. In slide mode a touch listener drags the window
 * by changing its layout x and y, then animates x to the nearer screen edge on release. destroy()
 * cancels any animation, removes the view if it was added and clears the static reference.
 */
package com.lanlevio.topsdk.ui.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * 应用内的悬浮窗：把 View 作为 TYPE_APPLICATION 窗口加到 Activity 的 WindowManager（不需要悬浮窗权限）。
 * 只有一个实例，build 后 get() 取得，destroy() 后为 null。build 后先隐藏，show() 才显示。
 */
public class FloatWindow {
    /** 拖动后松手贴到左右较近的一边 */
    private static final int MOVE_SLIDE = 3;
    /**
     * The one live window; build() overwrites it without removing an earlier view, so call
     * destroy() before building again.
     */
    private static FloatWindow sWindow;

    private Builder mBuilder;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    /**
     * True only after addView succeeded; it guards layout updates and removal, which need an
     * attached view.
     */
    private boolean mAdded;
    /**
     * The running slide animation, or null; it is cleared when the animation ends.
     */
    private ValueAnimator mAnimator;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static FloatWindow get() {
        return sWindow;
    }

    /** 移除悬浮窗，回调 onDismiss */
    public static void destroy() {
        FloatWindow window = sWindow;
        if (window == null) {
            return;
        }
        // Cleared before any callback runs, so get() already returns null inside onDismiss.
        sWindow = null;
        if (window.mAnimator != null) {
            // Cancelling a running slide still fires its end listener, so onMoveAnimEnd arrives
            // before onDismiss.
            window.mAnimator.cancel();
        }
        if (window.mAdded) {
            window.mWindowManager.removeViewImmediate(window.mBuilder.view);
        }
        // The view state listener is called without a null check, so the builder must always set
        // one.
        window.mBuilder.viewStateListener.onDismiss();
    }

    private FloatWindow(Builder b) {
        mBuilder = b;
        mWindowManager = b.activity.getWindowManager();
        mParams = new WindowManager.LayoutParams();
        // An application window needs no overlay permission and lives only as long as the
        // activity's window token.
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.RGBA_8888;
        // Not focusable keeps key input with the activity; not touch-modal lets touches outside
        // the view reach the windows behind it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Top-left gravity makes x and y plain pixel offsets from the top-left corner.
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = b.width;
        mParams.height = b.height;
        mParams.x = b.x;
        mParams.y = b.y;
        // Only move type 3 attaches the drag handler; any other value leaves the view fixed where
        // x and y put it.
        if (b.moveType == MOVE_SLIDE) {
            b.view.setOnTouchListener(new SlideTouchListener());
        }
    }

    private void add() {
        // Hidden before it is attached, so nothing appears until show().
        mBuilder.view.setVisibility(View.INVISIBLE);
        try {
            mWindowManager.addView(mBuilder.view, mParams);
            mAdded = true;
        } catch (RuntimeException e) {
            LogUtil.e("addView failed: " + e);
            mBuilder.permissionListener.onFail();
            return;
        }
        mBuilder.permissionListener.onSuccess();
    }

    public void show() {
        // Only toggles visibility and notifies; a window whose add failed is not added again, so
        // isShowing stays false.
        mBuilder.view.setVisibility(View.VISIBLE);
        mBuilder.viewStateListener.onShow();
    }

    public void hide() {
        mBuilder.view.setVisibility(View.INVISIBLE);
        mBuilder.viewStateListener.onHide();
    }

    public boolean isShowing() {
        return mAdded && mBuilder.view.getVisibility() == View.VISIBLE;
    }

    public View getView() {
        return mBuilder.view;
    }

    public void updateY(int y) {
        // Stored in the layout params even when the view is not added, but only applied on screen
        // once it is attached.
        mParams.y = y;
        updatePosition();
    }

    private void updatePosition() {
        if (mAdded) {
            mWindowManager.updateViewLayout(mBuilder.view, mParams);
        }
    }

    /** 跟随手指移动；松手时滑到较近的一边；没有拖动的点击交给 View 自己的点击事件 */
    private class SlideTouchListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates of the press and the window's x and y at that moment; each move
         * is measured from them rather than from the previous event.
         */
        private float downX, downY;
        private int startX, startY;
        /**
         * Set once the finger passes the touch slop and kept until the next press.
         */
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new press stops a running slide at its current x, so the drag starts from
                    // where the window visibly is.
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = mParams.x;
                    startY = mParams.y;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // Until the finger leaves the slop square on either axis, the gesture still
                    // counts as a tap. Example: pressed at raw (100, 500) with the window at (0,
                    // 300) and a slop of 16, a move to (140, 520) exceeds the slop and sets x =
                    // 40, y = 320.
                    if (!moved && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                        break;
                    }
                    moved = true;
                    mParams.x = startX + (int) dx;
                    mParams.y = startY + (int) dy;
                    updatePosition();
                    mBuilder.viewStateListener.onPositionUpdate(mParams.x, mParams.y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A drag always ends with a slide to an edge; a tap without movement becomes a
                    // click on UP, while a cancelled tap does nothing.
                    if (moved) {
                        slideToEdge(v);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    break;
            }
            // Every event is consumed, so the view's own click listener runs only through
            // performClick.
            return true;
        }
    }

    /**
     * Picks the edge by comparing the view's centre with the screen's centre, using integer
     * halves. Example: on a screen 1080 wide with a view 120 wide, x = 400 gives a centre of 460,
     * below 540, so the view slides to slideLeftMargin. At x = 500 the centre is 560, so the view
     * slides to 1080 - 120 - slideRightMargin. Only x animates; y stays where the drag left it.
     */
    private void slideToEdge(View v) {
        int screenWidth = v.getContext().getResources().getDisplayMetrics().widthPixels;
        int endX = mParams.x + v.getWidth() / 2 < screenWidth / 2 ? mBuilder.slideLeftMargin
                : screenWidth - v.getWidth() - mBuilder.slideRightMargin;
        mAnimator = ValueAnimator.ofInt(mParams.x, endX);
        mAnimator.setDuration(mBuilder.duration);
        // Without an interpolator the animator keeps its default one.
        if (mBuilder.interpolator != null) {
            mAnimator.setInterpolator(mBuilder.interpolator);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mParams.x = (Integer) animation.getAnimatedValue();
                updatePosition();
                mBuilder.viewStateListener.onPositionUpdate(mParams.x, mParams.y);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before notifying, so a later press finds no animation to cancel.
                mAnimator = null;
                mBuilder.viewStateListener.onMoveAnimEnd();
            }
        });
        mBuilder.viewStateListener.onMoveAnimStart();
        mAnimator.start();
    }

    /**
     * Collects the settings for the single window; build() needs a view and both listeners, which
     * are used without null checks.
     */
    public static class Builder {
        private Activity activity;
        private View view;
        /**
         * The default size wraps the view; moveType defaults to 0, which leaves the window fixed,
         * and a slide defaults to 300 ms.
         */
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x, y;
        private int moveType;
        private int slideLeftMargin, slideRightMargin;
        private long duration = 300;
        private TimeInterpolator interpolator;
        private ViewStateListener viewStateListener;
        private PermissionListener permissionListener;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        /** moveType 3：拖动后贴边，左右各留 slideLeftMargin / slideRightMargin 像素 */
        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        /** 贴边动画的时长和插值器 */
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /** 只支持 false：不按 Activity 过滤 */
        public Builder setFilter(boolean filter) {
            return this;
        }

        /** 只支持 false：窗口属于 Activity，不在应用外显示 */
        public Builder setDesktopShow(boolean desktopShow) {
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.viewStateListener = listener;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        /** 创建并加入窗口（先隐藏），之后 FloatWindow.get() 返回它 */
        public void build() {
            // Creating the window and attempting the add happen in one step, so the permission
            // listener hears the result before build returns.
            sWindow = new FloatWindow(this);
            sWindow.add();
        }
    }
}
