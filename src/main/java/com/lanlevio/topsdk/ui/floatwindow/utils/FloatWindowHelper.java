/*
 * Shows a single 45dp floating icon over the activity and changes its look after three seconds of
 * rest. initFloatWindow builds the FloatWindow once and records the screen size. showFloatWindow
 * shows the icon only when UserLoginHelper reports an initialized, logged-in state with no notice
 * or update pending. Each show and each finished drag starts a one-shot Timer; its task posts to
 * the handler, and updateFloatWindow then swaps in an edge drawable and sets isHide. A tap or the
 * start of a move animation restores the normal drawable, a drag cancels the timer, and
 * destoryFloatWindow tears everything down.
 */
package com.lanlevio.topsdk.ui.floatwindow.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.lanlevio.topsdk.helper.MfTopHelper;
import com.lanlevio.topsdk.ui.floatwindow.FloatWindow;
import com.lanlevio.topsdk.ui.floatwindow.PermissionListener;
import com.lanlevio.topsdk.ui.floatwindow.ViewStateListener;
import com.lanlevio.topsdk.ui.utils.FontDisplayUtil;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.view.ShowViewUtils;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowHelper {
    private Activity mContext;
    /**
     * Eagerly created singleton, so position, screen size and timer state are shared by every
     * activity that uses the helper.
     */
    private static FloatWindowHelper instance = new FloatWindowHelper();


    /**
     * Last position reported by onPositionUpdate; the initial mx of 10 places the icon in the left
     * half until the first drag.
     */
    private int mx = 10, my = 30;
    /**
     * True from the timer's drawable swap until a tap or a move animation start restores the
     * chekYZX drawable.
     */
    private boolean isHide = false;//是否已隐藏
    /**
     * Pixel size of the default display, read in initFloatWindow; both stay 0 until then, so width
     * / 2 is 0.
     */
    private int width = 0, height = 0;//屏幕宽和高

    public static FloatWindowHelper getInstance() {
        return instance;
    }

    private Timer mTimer = null;
    private View mView = null;
    /**
     * new Handler() binds to the Looper of the thread that constructs the singleton; every
     * message, whatever its what, runs updateFloatWindow there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateFloatWindow();

        }
    };

    private ImageView imageView;

    /**
     * Picks the icon's normal drawable from MfTopHelper.isYZX(); used at build time and whenever
     * the hidden look is undone.
     */
    private void chekYZX(ImageView view) {
        if (MfTopHelper.getInstance().isYZX()) {
            view.setImageResource(ResourceUtil.getDrawableId(mContext, "icon_yzx_top_win"));
        } else {
            view.setImageResource(ResourceUtil.getDrawableId(mContext, "icon_yzx_top_win2"));
        }
    }

    /**
     * mContext is updated on every call, but the early return keeps the window, and the click
     * listener keeps the activity passed when the window was first built.
     */
    public void initFloatWindow(final Activity context) {
        this.mContext = context;

        if (FloatWindow.get() != null) {
            return;
        }

        imageView = new ImageView(context.getApplicationContext());
        chekYZX(imageView);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Pixel size of the default display, used for the left/right half test and for the
        // vertical clamp in onMoveAnimEnd.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();


        // Builds a 45dp square at x 0, y 30 with a 500 ms bounce move animation, without desktop
        // display; the listeners below receive its state and permission callbacks.
        FloatWindow
                .with(context)
                .setView(imageView)
                .setWidth(FontDisplayUtil.dip2px(context, 45))  //设置控件宽高
                .setHeight(FontDisplayUtil.dip2px(context, 45))
                .setX(0)                  //设置控件初始位置
                .setY(30)
                .setMoveType(3, 0, 0)
                .setMoveStyle(500, new BounceInterpolator()) 
                .setFilter(false)
                .setViewStateListener(mViewStateListener)    //监听悬浮控件状态改变
                .setPermissionListener(mPermissionListener)  //监听权限申请结果
                .setDesktopShow(false)                        //切换到后台，是否显示悬浮窗
                .build();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on a hidden icon only restores its look; the user center opens on
                // the next tap.
                if (isHide) {
                    isHide = false;
                    chekYZX(imageView);
                } else {
                    ShowViewUtils.getInstance().showUserCenterView(context);
                }
            }
        });

    }

    private void setAlphaView(int alpha) {
        if (mView != null) {
            mView.setAlpha(alpha);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { //API小于16，不支持透明度
                imageView.setImageAlpha(alpha);
            }
        }
    }


    /**
     * The two conditions differ only in isLogin, so nothing happens while not initialized or while
     * a notice or update is pending; a null mContext means initFloatWindow has not run or
     * destoryFloatWindow has cleared it.
     */
    public void showFloatWindow() {
        if (mContext == null) return;
        if ((UserLoginHelper.getInstance().isInit() && !UserLoginHelper.getInstance().isNotici() && !UserLoginHelper.getInstance().isUpdate() && UserLoginHelper.getInstance().isLogin())) {
            // The show is queued on the handler's thread, while mView and the timer are set right
            // away.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FloatWindow.get().show();
                }
            });
            mView = FloatWindow.get().getView();
            handlerSendMsg();
        }
        if ((UserLoginHelper.getInstance().isInit() && !UserLoginHelper.getInstance().isNotici() && !UserLoginHelper.getInstance().isUpdate() && !UserLoginHelper.getInstance().isLogin())) {
            hideFloatWindow();
        }

    }


    private void handlerSendMsg() {
        // The earlier timer is stopped, so its thread ends instead of waiting on.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new MyTimerTask(), 3000);//3秒后执行一次任务
    }

    /**
     * Runs on the Timer's own thread and only sends a message, so the drawable change is made on
     * the handler's thread.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    private void updateFloatWindow() {
        if (FloatWindow.get() == null || FloatWindow.get().getView() == null) return;
        if (FloatWindow.get().isShowing()) {
            isHide = true;
            // With width 1080, mx 10 is below 540 and gets the first drawable, mx 800 gets the
            // second; at exactly 540 neither changes, although isHide is still set.
            if (mx < width / 2) {
                if (FloatWindow.get() != null) {
                    imageView.setImageResource(ResourceUtil.getDrawableId(mContext, "icon_yzx_top_float_right"));
                }
            }
            if (mx > width / 2) {
                if (FloatWindow.get() != null) {
                    imageView.setImageResource(ResourceUtil.getDrawableId(mContext, "icon_yzx_top_float_left"));
                }
            }

        }
    }

    public void hideFloatWindow() {
        if (FloatWindow.get() != null) {
            FloatWindow.get().hide();
        }

    }


    /**
     * Destroys the window, shown or hidden (onPause and onStop hide it before onDestroy), so the
     * next initFloatWindow builds it for the new activity. Shows still posted for the old window
     * are dropped, and forgetting the activity makes showFloatWindow wait for that build.
     */
    public void destoryFloatWindow() {
        if (FloatWindow.get() != null) {
            FloatWindow.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        mContext = null;
    }


    /**
     * Both outcomes call setPer(true); onPositionUpdate sets it back to false.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {
            UserLoginHelper.getInstance().setPer(true);
            Log.e(TAG, "PermissionListener------onSuccess");
        }

        @Override
        public void onFail() {
            UserLoginHelper.getInstance().setPer(true);
            Log.e(TAG, "PermissionListener--------onFail");
        }
    };

    private ViewStateListener mViewStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
            UserLoginHelper.getInstance().setPer(false);
            Log.d(TAG, "onPositionUpdate: x=" + x + " y=" + y);
            mx = x;
            my = y;
            // Stops a pending swap so the icon does not change look during a drag; onMoveAnimEnd
            // starts a new timer.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        @Override
        public void onShow() {
            Log.d(TAG, "onShow");
            // Hides again when a show reaches the window after the user is no longer logged in.
            if (!UserLoginHelper.getInstance().isLogin()) {
                hideFloatWindow();
            }
        }

        @Override
        public void onHide() {
            Log.d(TAG, "onHide");

        }

        @Override
        public void onDismiss() {
            Log.d(TAG, "onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d(TAG, "onMoveAnimStart");

            // Because mx > 5 already covers the whole right half, the hidden look survives the
            // start of a move only when mx lies from -5 to 5; for example mx 3 keeps it, mx 1000
            // restores it.
            if (mx > 5 || (mx < -5 && mx < width / 2)) {
                if (isHide) {
                    isHide = false;
                    chekYZX(imageView);
                }
            }

            if (mx > width / 2 && mx < width - 5 - imageView.getWidth() / 2) {
                if (isHide) {
                    isHide = false;
                    chekYZX(imageView);
                }
            }

        }

        @Override
        public void onMoveAnimEnd() {
            Log.d(TAG, "onMoveAnimEnd");
            // Clamps the icon vertically: with a 135 px view and height 1920, my 100 moves it to y
            // 67, and my 1850 (above 1785) moves it to y 1650.
            if (my < FloatWindow.get().getView().getHeight()) {
                if (FloatWindow.get() != null) {
                    FloatWindow.get().updateY(FloatWindow.get().getView().getHeight() / 2);
                }
            }

            if (my > (height - FloatWindow.get().getView().getHeight())) {
                if (FloatWindow.get() != null) {
                    FloatWindow.get().updateY(height - FloatWindow.get().getView().getHeight() * 2);
                }
            }

            // Starts the three-second timer again from the final position.
            handlerSendMsg();

        }

        @Override
        public void onBackToDesktop() {
            Log.d(TAG, "onBackToDesktop");
        }
    };


    private static final String TAG = "TAG";
}
