/*
 * Shows a message as a view added to an Activity's content layout, which fades in, waits, fades
 * out and then removes itself. show pushes the instance onto a shared static stack and calls
 * wakeUp, which pops the top entry and displays it at once; when any fade-out ends, wakeUp runs
 * again and displays whatever entry is still on the stack.
 */
package com.lanlevio.topsdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Stack;

public class ToastUtils2 {

	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;
	
	/**
	 * Length in milliseconds of both the fade-in and the fade-out.
	 */
	private final int ANIMATION_DURATION = 600;
	/**
	 * Delay from the start of the fade-in to the start of the fade-out; makeText overwrites it, so
	 * a short toast is fully visible for about 1500-600 = 900 ms.
	 */
	private int HIDE_DELAY = 2000;
	
	/**
	 * Shared by all instances; pending toasts wait here until wakeUp pops them.
	 */
	public static Stack<ToastUtils2> stack = new Stack<ToastUtils2>();
	
	/**
	 * A Handler built with no arguments binds to the current thread's Looper, so instances must be
	 * created on a thread that has one, such as the main thread.
	 */
	private Handler mHandler = new Handler();

	public  Context mContext;
	public  String msg;

	public static ToastUtils2 makeText(Context context, String text, int duration){
		ToastUtils2 toast = new ToastUtils2();
		toast.mContext = context;
		toast.msg = text;
		// Any duration other than LENGTH_LONG is treated as short.
		if(duration == LENGTH_LONG){
			toast.HIDE_DELAY = 2500;
		}else{
			toast.HIDE_DELAY = 1500;
		}
		return toast;
	}

	public static void wakeUp(){
		if(!stack.empty())
			stack.pop().doshow();
	}

	public void doshow() {
		// mContext must be an Activity, or this cast throws ClassCastException.
		ViewGroup container = ((Activity) mContext).findViewById(android.R.id.content);
		final View mView = ((Activity)mContext).getLayoutInflater().inflate(ResourceUtil.getLayoutId(mContext, "yxz_toast"),null);
		container.addView(mView);
		final LinearLayout mContainer = mView.findViewById(ResourceUtil.getId(mContext, "mbContainer"));
		// Kept hidden until the fade-in starts below.
		mContainer.setVisibility(View.GONE);
		TextView mMessage = mView.findViewById(ResourceUtil.getId(mContext, "mbMessage"));
		mMessage.setText(msg);

		final AlphaAnimation animation = new AlphaAnimation(0, 1);
		final AlphaAnimation mFadeOutAnimation = new AlphaAnimation(1, 0);
		mFadeOutAnimation.setDuration(ANIMATION_DURATION);
		mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mContainer.setVisibility(View.GONE);
				// The view is removed only after the fade-out finishes, and the next stacked toast
				// is shown afterward.
				container.removeView(mView);
				wakeUp();
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
			}
		});
		mContainer.setVisibility(View.VISIBLE);
		animation.setDuration(ANIMATION_DURATION);
		mContainer.startAnimation(animation);
		// The delay is measured from the start of the fade-in, not from its end.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mContainer.startAnimation(mFadeOutAnimation);
			}
		}, HIDE_DELAY);
	}

	public void show(){
		stack.push(this);
		wakeUp();
	}
}
