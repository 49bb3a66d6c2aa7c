/*
 * Holds process-wide session and UI flags in one eagerly created singleton. All flags start false
 * and change only through their setters. They are plain, unsynchronized fields, so a value set on
 * one thread is shared by every caller of getInstance. Values last until a setter changes them or
 * the process ends.
 */
package com.lanlevio.topsdk.ui.view.util;

public class UserLoginHelper {

	/**
	 * Created in the static initializer, so getInstance never returns null and needs no locking.
	 */
	private static UserLoginHelper instance = new UserLoginHelper();
	private boolean isLogin = false;
	private boolean isInit = false;
	private boolean isNotici = false;
	private boolean isUpdate = false;
	// 是否显示选择界面
	private boolean isShowSelectView = false;
	private boolean isPer = false;
	private boolean isShowLoginDialog = false;

	public boolean isShowLoginDialog() {
		return isShowLoginDialog;
	}

	public void setShowLoginDialog(boolean isShowLoginDialog) {
		this.isShowLoginDialog = isShowLoginDialog;
	}

	public boolean isShowSelectView() {
		return isShowSelectView;
	}

	public void setShowSelectView(boolean isShowSelectView) {
		this.isShowSelectView = isShowSelectView;
	}

	public boolean isPer() {
		return isPer;
	}

	public void setPer(boolean isPer) {
		this.isPer = isPer;
	}

	public static UserLoginHelper getInstance() {

		return instance;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public boolean isNotici() {
		return isNotici;
	}

	public void setNotici(boolean isNotici) {
		this.isNotici = isNotici;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}
