package com.dradetor.mobile.library.common;

/**
 * What a page or a view answers when a loader or a dialog reports back to it.
 */
public interface CommonFunctionCallBack {
	void callBackFunction(int functionIndex);

	void callBackFunction(int functionIndex, String message);

	void callBackFunctionReturn();
}
