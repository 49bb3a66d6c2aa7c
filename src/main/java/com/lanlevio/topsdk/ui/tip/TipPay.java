/*
 * A BasePopDialog subclass whose layout id is 0 and whose initData does nothing.
 */
package com.lanlevio.topsdk.ui.tip;

import android.content.Context;
import android.view.View;

import com.lanlevio.topsdk.ui.view.popup.BasePopDialog;

public class TipPay extends BasePopDialog {

	public TipPay(Context context) {
		super(context);
	}

	@Override
	public int getViewResId() {
		return 0;
	}

	@Override
	public void initData(View view) {

	}

}
