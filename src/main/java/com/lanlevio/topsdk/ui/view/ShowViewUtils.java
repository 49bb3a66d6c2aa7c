/*
 * Central entry point through which the SDK opens its screens on a given Activity. Each show
 * method builds a fresh dialog fragment, popup window or activity, passes it the caller's data and
 * listeners through setters, and displays it. Every show method first asks CheckDoubleClick
 * whether the call came as a fast double click and returns silently if so. Fragment dialogs go
 * through the Activity's FragmentManager under a fixed tag, while the tip popups are anchored at
 * the centre of the window's decor view. Login state held by UserLoginHelper gates the user center
 * and is cleared before the login dialog opens.
 */
package com.lanlevio.topsdk.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;

import com.lanlevio.topsdk.helper.service.TopPayListener;
import com.lanlevio.topsdk.ui.activity.TopUserCenterActivity;
import com.lanlevio.topsdk.ui.floatwindow.utils.FloatWindowHelper;
import com.lanlevio.topsdk.ui.tip.TipAuthenPopu2;
import com.lanlevio.topsdk.ui.tip.TipPopu;
import com.lanlevio.topsdk.ui.tip.TipbindPopu;
import com.lanlevio.topsdk.ui.utils.CheckDoubleClick;
import com.lanlevio.topsdk.ui.utils.ResourceUtil;
import com.lanlevio.topsdk.ui.utils.SharedPreferencesUtil;
import com.lanlevio.topsdk.ui.view.net.common.TopResultlistener;
import com.lanlevio.topsdk.ui.view.util.UserLoginHelper;
import com.lanlevio.topsdk.ui.view.widget.TopPrivacyDialog;

import java.net.URLDecoder;
import java.util.Map;

public class ShowViewUtils {
	/**
	 * Created eagerly at class load, so getInstance needs no locking and always returns this same
	 * object; the class holds no other state.
	 */
	private static ShowViewUtils instance = new ShowViewUtils();

	public static ShowViewUtils getInstance() {
		return instance;
	}

	/** 展示用户中心页面 */
	public void showUserCenterView(Activity mActivity) {
		// This guard is shared by all show methods: a call that CheckDoubleClick reports as a fast
		// double click is dropped without any feedback.
		if(CheckDoubleClick.isFastDoubleClick()) return;
		// The user center opens only once UserLoginHelper reports a login; otherwise the call does
		// nothing and the float window stays visible.
		if(!UserLoginHelper.getInstance().isLogin()) return;
		// The float window is hidden before the activity starts and is not restored by this
		// method.
		FloatWindowHelper.getInstance().hideFloatWindow();
		mActivity.startActivity(new Intent(mActivity, TopUserCenterActivity.class));
		// Orientation picks the enter animation: a slide-in resource in landscape, a bottom-in
		// resource in portrait, both paired with the same stay animation for the activity
		// underneath. overridePendingTransition has to follow startActivity directly to apply to
		// this transition.
		if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			mActivity.overridePendingTransition(ResourceUtil.getAnimId(mActivity, "yzx_top_slide_in"), ResourceUtil.getAnimId(mActivity, "yzx_top_stay"));
		} else {
			mActivity.overridePendingTransition(ResourceUtil.getAnimId(mActivity, "yzx_top_bottom_in"), ResourceUtil.getAnimId(mActivity, "yzx_top_stay"));
		}
	}

	/** 展示新闻详情页面 */
	public void showArticleView(Activity mActivity, String json) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		// Each call creates a new dialog, and the JSON must be set before show because the dialog
		// parses it when its activity is created.
		TopArticleDialog mTopArticleDialog = new TopArticleDialog();
		mTopArticleDialog.setJson(json);
		mTopArticleDialog.show(mActivity.getFragmentManager(), "mfarticle");
	}

	/** 展示领取礼包页面 */
	public void showGetGiftBagView(Activity mActivity, int type, String json, String code) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopGetGiftBagDialog mGetGiftBagDialog = new TopGetGiftBagDialog();
		mGetGiftBagDialog.setType(type);
		mGetGiftBagDialog.setCode(code);
		mGetGiftBagDialog.setJson(json);
		mGetGiftBagDialog.show(mActivity.getFragmentManager(), "mfgetGift");
	}

	/** 展示绑定手机号页面 */
	public void showBindingPhoneView(Activity mActivity, int type, TopBindingPhoneDialog.BindPhoneListener bindPhoneListener) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopBindingPhoneDialog mBindingPhoneDialog = new TopBindingPhoneDialog();
		mBindingPhoneDialog.setType(type);
		mBindingPhoneDialog.setBindPhoneListener(bindPhoneListener);
		mBindingPhoneDialog.show(mActivity.getFragmentManager(), "mfbindPhone");
	}

	/** 展示实名认证页面 */
	public void showAuthenticationView(Activity mActivity, TopAuthenticationDialog.OnAuthenListener listener, TopResultlistener topResultlistener, String result) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TipAuthenPopu2 tipAuthenPopu = new TipAuthenPopu2();
		tipAuthenPopu.setOnAuthenListener(listener);
		tipAuthenPopu.setResult(topResultlistener, result);
		// Passing type 1 here and type 2 in showAuthenticationPayView is the only difference
		// between the two authentication entry points; the listener, result and activity are
		// handed over the same way, and init is called with the activity before show.
		tipAuthenPopu.setType(1);
		tipAuthenPopu.init(mActivity);
		tipAuthenPopu.show();
	}

	/** 展示支付时实名页面 */
	public void showAuthenticationPayView(Activity mActivity, TopAuthenticationDialog.OnAuthenListener listener, TopResultlistener topResultlistener, String result) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TipAuthenPopu2 tipAuthenPopu = new TipAuthenPopu2();
		tipAuthenPopu.setOnAuthenListener(listener);
		tipAuthenPopu.setResult(topResultlistener, result);
		tipAuthenPopu.setType(2);
		tipAuthenPopu.init(mActivity);
		tipAuthenPopu.show();
	}

	/** 展示修改密码页面 */
	public void showChangePwdView(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopChangePwdDialog mTopChangePwdDialog = new TopChangePwdDialog();
		mTopChangePwdDialog.show(mActivity.getFragmentManager(), "mfchangepwd");
	}

	/** 展示昵称修改 */
	public void showChangeUserNameView(Activity mActivity, TopResultlistener topResultlistener) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopChangeUserNameDialog mTopChangeUserNameDialog = new TopChangeUserNameDialog();
		mTopChangeUserNameDialog.setResult(topResultlistener);
		mTopChangeUserNameDialog.show(mActivity.getFragmentManager(), "mfchangeusername");
	}

	/** 展示支付选择页面 */
	public void showPayView(Activity mActivity, Map<String, String> map, TopPayListener topPayListener) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopPayDialog mTopPayDialog = new TopPayDialog();
		mTopPayDialog.setmMap(map);
		mTopPayDialog.setTopPayListener(topPayListener);
		mTopPayDialog.show(mActivity.getFragmentManager(), "mfpay");
	}

	/** 展示更新页面 */
	public void showUpateView(Activity mActivity, String version) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopUpdateDialog mTopUpdateDialog = new TopUpdateDialog();
		mTopUpdateDialog.setVersion(version);
		mTopUpdateDialog.show(mActivity.getFragmentManager(), "mfupdate");
	}

	/** 展示webview支付页面 */
	public void showPayWebView(Activity mActivity, String url, int type, TopPayWebDialog.OnPayResultListener onPayResultListener) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopPayWebDialog mTopPayWebDialog = new TopPayWebDialog();
		// The URL arrives percent-encoded and is decoded with the single-argument
		// URLDecoder.decode, which uses the platform default charset; for example "a%3Db+c"
		// becomes "a=b c".
		mTopPayWebDialog.setmUrl(URLDecoder.decode(url), type, onPayResultListener);
		mTopPayWebDialog.show(mActivity.getFragmentManager(), "mfpayWebview");
	}

	/** 展示大图 */
	public void showBigImage(Activity mActivity, String url) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopImgDialog mImgDialog = new TopImgDialog();
		mImgDialog.setUrl(url);
		mImgDialog.show(mActivity.getFragmentManager(), "mfimg");
	}

	/** 游戏内展示提示弹窗 */
	public void showNotic(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		// Unlike the fragment dialogs, TipPopu is a popup window constructed with the activity and
		// shown at the centre of its decor view.
		TipPopu popu = new TipPopu(mActivity);
		popu.setActivity(mActivity);
		// Filled from the cached init response, as showNotic2 fills it from the fresh one.
		popu.initView((String) SharedPreferencesUtil.readObject1(mActivity, "INITINFO"));
		popu.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** 游戏内展示提示弹窗 */
	public void showNotic2(Activity mActivity, String tag, Runnable runnable) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TipPopu popu = new TipPopu(mActivity);
		popu.setActivity(mActivity);
		popu.initView(tag);
		// The runnable is handed to the popup along with the tag text; when it runs is up to
		// TipPopu.
		popu.setRunanle(runnable);
		popu.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** 展示选择底部登陆方式页面 */
	public void showSelectLoginType(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		// Skipped when UserLoginHelper's isShowSelectView flag is set; this method only reads that
		// flag and never sets it.
		if (UserLoginHelper.getInstance().isShowSelectView())
			return;
		TopSelectLoginTypeDialog mSelectLoginTypeDialog = new TopSelectLoginTypeDialog();
		mSelectLoginTypeDialog.show(mActivity.getFragmentManager(), "mflogintype");
	}

	/** 展示账号密码或者手机号码登陆页面 */
	public void showAccountAndPhoneLogin(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		if (UserLoginHelper.getInstance().isShowLoginDialog())
			return;
		// Clears the login flag before the dialog opens, so isLogin reports false until something
		// sets it again, and showUserCenterView refuses to open meanwhile.
		UserLoginHelper.getInstance().setLogin(false);
		TopLoginDialog mLoginDialog = new TopLoginDialog();
		mLoginDialog.show(mActivity.getFragmentManager(), "mflogin");
	}

	/** 忘记密码 */
	public void showModifierPwd(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopModifierPwdDialog mModifierPwdDialog = new TopModifierPwdDialog();
		mModifierPwdDialog.show(mActivity.getFragmentManager(), "mfmodifierpwd");
	}

	/** 显示注册登陆页面 */
	public void showRegister(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopRegisterDialog mRegisterDialog = new TopRegisterDialog();
		mRegisterDialog.show(mActivity.getFragmentManager(), "mfregister");
	}

	/** 手机号绑定提醒 */
	public void showBindPhoneNotic2(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopBindPhoneNoticDialog mBindPhoneNoticDialog = new TopBindPhoneNoticDialog();
		mBindPhoneNoticDialog.show(mActivity.getFragmentManager(), "mfphonenotice");
	}

	/** 游戏内展示手机号绑定的悬浮框 */
	public void showBindPhoneNotic(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TipbindPopu popu = new TipbindPopu(mActivity);
		popu.initView(mActivity);
		popu.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** 展示隐私协议页面 */
	public void showPrivacyWebView(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopPrivacyDialog mPrivacyDialog = new TopPrivacyDialog();
		// Type 1 selects the privacy agreement and type 2, in showRegisterWebView, the
		// registration agreement; both dialogs use the same tag "privacy".
		mPrivacyDialog.setType(1);
		mPrivacyDialog.show(mActivity.getFragmentManager(), "privacy");
	}

	/** 展示注册协议页面 */
	public void showRegisterWebView(Activity mActivity) {
		if(CheckDoubleClick.isFastDoubleClick()) return;
		TopPrivacyDialog mPrivacyDialog = new TopPrivacyDialog();
		mPrivacyDialog.setType(2);
		mPrivacyDialog.show(mActivity.getFragmentManager(), "privacy");
	}

}
