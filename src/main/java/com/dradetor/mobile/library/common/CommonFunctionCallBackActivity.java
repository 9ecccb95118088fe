package com.dradetor.mobile.library.common;

import android.app.Activity;

/**
 * The pages' base: the default answers that the pages override and call with super.
 */
public class CommonFunctionCallBackActivity extends Activity implements CommonFunctionCallBack {
	@Override
	public void callBackFunction(int functionIndex) {
	}

	@Override
	public void callBackFunction(int functionIndex, String message) {
	}

	@Override
	public void callBackFunctionReturn() {
	}
}
