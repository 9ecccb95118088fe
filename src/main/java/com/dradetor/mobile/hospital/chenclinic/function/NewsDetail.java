/*
 * Loads one article through the shared news loader and shows its HTML in the page's WebView.
 * onCreate shows a cancellable loading dialog and starts the loader, which reports back through
 * callBackFunction. Code 10064 loads the fetched HTML, 10061 shows a network alert, and any other
 * code shows a general error. Both alerts use code 999, so their button returns through
 * callBackFunctionReturn to backToMenu. As on the other pages, the shared next-page flag decides
 * whether pausing stops the register refresh.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

/**
 * Shows one news article, opened from NewsList with its URL under "Target News String". Going
 * back returns RESULT_OK, so NewsList takes the loader's callbacks back.
 */
public class NewsDetail extends CommonFunctionCallBackActivity {
	private ApplicationShare share;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which it must precede.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		share = (ApplicationShare) getApplication();
		share.setGotoNextPage(false);
		// The fourth and fifth arguments make the dialog indeterminate and cancelable, and
		// cancelling it leaves the page as the back key would.
		progressDialog = ProgressDialog.show(this, "", "載入中...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						backToMenu();
					}
				});
		// A touch outside must not cancel the dialog and so leave the page; only back does.
		progressDialog.setCanceledOnTouchOutside(false);
		share.getNewsList.startGetNewsDetail(this, getIntent().getStringExtra("Target News String"));
	}

	@Override
	public void callBackFunction(int actCode) {
		super.callBackFunction(actCode);
		// Every outcome ends the loading state, so the dialog is dismissed before the code is
		// examined.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		switch (actCode) {
			case 10064:
				// The loader reports from its own thread, so the WebView is only touched inside
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						// The document links clinic_css.css, which is shipped in assets.
						((WebView) findViewById(R.id.webView)).loadDataWithBaseURL("file:///android_asset/",
								share.getNewsList.getDetailItemUrlString(), "text/html", "utf-8", null);
					}
				});
				break;
			case 10061:
				// Code 999 makes the alert's button call callBackFunctionReturn, which leaves the
				// page.
				share.cf.showAlertDialog(this, "網路問題", "請檢查網路連線是否可以使用並離開程式重新再試!!", 999);
				break;
			default:
				share.cf.showAlertDialog(this, "錯誤", "發生異常，請稍候再試!!", 999);
				break;
		}
	}

	@Override
	protected void onResume() {
		share.cf.nslog("on resume");
		super.onResume();
		if (!share.isContinue())
			share.restart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		share.cf.nslog("pause");
		if (!share.isGotoNextPage())
			share.close();
	}

	public void returnToMenu(View v) {
		backToMenu();
	}

	private void backToMenu() {
		share.setGotoNextPage(true);
		setResult(RESULT_OK);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			share.setGotoNextPage(true);
			backToMenu();
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (!share.isGotoNextPage()) {
			share.setContinue(false);
			share.removeHandle();
			// The page finishes here while the loading dialog may still be showing, so the dialog
			// is closed first.
			progressDialog.dismiss();
			setResult(1002);
			this.finish();
			share.cf.nslog("onUserLeaveHint");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only 1002 is passed on; a RESULT_OK from a child page leaves this article open.
		if (resultCode == 1002) {
			share.setGotoNextPage(true);
			setResult(1002);
			this.finish();
		}
	}

	public void callBackFunctionReturn() {
		super.callBackFunctionReturn();
		share.setGotoNextPage(true);
		backToMenu();
	}
}
