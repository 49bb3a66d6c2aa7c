/*
 * Shows a splash image that fades in over two seconds. After the fade, it asks for runtime
 * permissions when both the device and the target SDK are at Android 6.0 or later. onCreate ends
 * the splash at once when ChannelHelp says to skip it or when the layout has no spl view. It
 * returns early with nothing more when ChannelHelp reports a channel start. After the fade, the
 * EasyPermissions callbacks decide when onMfSplashStop runs: at once if everything is already
 * granted, otherwise after the request.
 */
package com.lanlevio.mfsdk.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lanlevio.platfrom.utils.ResourceUtil;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MfSplashActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    private final static int PERMISSION_REQUEST_CODE=1000;//请求授权

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects
        // window features requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "activity_splash_yzx"));
        if (ChannelHelp.isSkipSplash(this)) {
            onMfSplashStop();
            return;
        }

        //判断是否开始闪屏
        if (ChannelHelp.isChannelStart(this)) {
            return;
        }
        // getIdentifier returns 0 when this package has no view id named spl, so there is nothing
        // to show and the splash ends at once.
        if (getResources().getIdentifier("spl", "id", getPackageName())==0){
            onMfSplashStop();
            return;
        }

        // crash_screen, when found, replaces the orientation images. A ResourceUtil result of 0 or
        // -1 counts as not found, which selects splash_l in landscape and splash_p in portrait.
        // Any other orientation keeps the layout's own image.
        int start_page_drawable = ResourceUtil.getDrawableId(this, "crash_screen");
        ImageView imageView = findViewById(getResources().getIdentifier("spl", "id", getPackageName()));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //判断横竖屏
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (start_page_drawable==0||start_page_drawable==-1){
                imageView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "splash_l")));
            }else{
                imageView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "crash_screen")));
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (start_page_drawable==0||start_page_drawable==-1){
                imageView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "splash_p")));
            }else{
                imageView.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "crash_screen")));
            }
        }
        // A single 0-to-1 alpha fade lasting 2000 ms. With a repeat count of 0 it plays once, so
        // onAnimationEnd fires once after about two seconds.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setRepeatMode(Animation.REVERSE);
        fadeIn.setRepeatCount(0);
        fadeIn.setDuration(2000);
        imageView.startAnimation(fadeIn);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Permissions are requested only when both the app's targetSdkVersion and the
                // device are at API 23 or higher, the case where Android grants them at runtime;
                // otherwise the splash ends right after the fade.
                int sdkVersion=getApplicationInfo().targetSdkVersion;
                System.out.println("sdkVersion:"+sdkVersion);
                if (sdkVersion>=Build.VERSION_CODES.M){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissionsIfNeeded();
                    }else{
                        onMfSplashStop();
                    }
                }else{
                    System.out.println("sdkVersion:onMfSplashStop"+sdkVersion);
                    onMfSplashStop();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * EasyPermissions calls this again once request PERMISSION_REQUEST_CODE ends with every
     * permission granted.
     */
    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    private void requestPermissionsIfNeeded() {
        // The overlay permission is not one an app can be granted at runtime, so it is not asked
        // here.
        String[] perms = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.SEND_SMS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // This check runs on the first call and again when EasyPermissions re-invokes this method
        // after a fully granted request. At that point hasPermissions is true, so the splash ends
        // here.
        if (EasyPermissions.hasPermissions(this, perms)) {
            onMfSplashStop();
        } else {
            // If any permission is missing, the dialog shows this rationale, and the outcome
            // arrives through onRequestPermissionsResult below.
            EasyPermissions.requestPermissions(this, "游戏需要一些权限才能正常运行,给您带来更好的游戏体验",
                    PERMISSION_REQUEST_CODE, perms);
        }
    }

    /**
     * Grants and denials both end the splash, so no permission is required to continue. The splash
     * ends once: a request with any denial ends in onPermissionsDenied, and one granted whole ends
     * in the annotated method above, which EasyPermissions runs again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * A single denial among the requested permissions is enough to end the splash.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        onMfSplashStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the system result to EasyPermissions. It dispatches to the granted or denied callbacks
     * and, when all are granted, to the method annotated for PERMISSION_REQUEST_CODE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Paths that end the splash converge here; the channel-start case in onCreate returns without
     * reaching it.
     */
    public void onMfSplashStop(){

    }
}
