/*
 * Callbacks that report a floating window's position updates, show and hide, move animations and
 * removal.
 */
package com.lanlevio.topsdk.ui.floatwindow;

/** 悬浮窗状态变化 */
public interface ViewStateListener {
    /** 拖动和贴边动画中每次位置变化 */
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    /** FloatWindow.destroy() 移除后 */
    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    /** 只在应用内显示，不会回调 */
    void onBackToDesktop();
}
