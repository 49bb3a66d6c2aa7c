/*
 * Empty lifecycle hooks that YZXSDK calls on every registered instance as the game forwards its
 * lifecycle.
 */
package com.lanlevio.platfrom.core;

/**
 * 游戏Activity生命周期的代理，子类只重写需要的方法
 */
public class ActivityProxyImlp {
    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
