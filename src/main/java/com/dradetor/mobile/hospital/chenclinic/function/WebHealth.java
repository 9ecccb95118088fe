/*
 * Shows a fixed web page in a WebView under a loading dialog the user can cancel, and returns to
 * the caller by finishing with a result code. onCreate opens the dialog, configures the WebView
 * and starts the load. MyWebViewClient closes the dialog when the page finishes, and cancelling
 * the dialog goes through cancel to returnSelectPage. backToMenu, returnSelectPage and
 * onActivityResult set the shared go-to-next-page flag before finishing, and onPause and
 * onUserLeaveHint check that flag.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class WebHealth extends CommonFunctionCallBackActivity {
	final Context context = this;
	private ApplicationShare share;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);

		share = (ApplicationShare) getApplication();
		share.setGotoNextPage(false);
		// The dialog is indeterminate and cancelable; touching outside is turned off below, so the
		// user cancels with the back key.
		progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);

		WebView wv = (WebView) this.findViewById(R.id.webView);
		WebSettings settings = wv.getSettings();
		// Color 0 is fully transparent, so the layout background shows behind the page.
		wv.setBackgroundColor(0);
		settings.setUseWideViewPort(true);
		// Together with the wide viewport, this makes a wide page open zoomed out to the screen
		// width.
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		wv.setVisibility(View.VISIBLE);
		wv.getSettings().setJavaScriptEnabled(true);

		wv.setWebViewClient(new MyWebViewClient());
		wv.loadUrl("https://clinic.example/news2/");

	}

	protected void cancel(boolean b) {
		progressDialog.dismiss();
		returnSelectPage();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The check covers a dialog already dismissed by cancel, and pages that report
			// finished more than once, for example after redirects.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}
	}

	@Override
	protected void onResume() {
		share.cf.nslog("on resume");
		super.onResume();
		if (!share.isContinue())
			share.restart();
	}

	/**
	 * Android系統的Pause狀態
	 */
	@Override
	protected void onPause() {
		super.onPause();
		share.cf.nslog("pause");
		// The shared object is closed only if the pause did not come from one of this screen's own
		// exits.
		if (!share.isGotoNextPage())
			share.close();
	}

	public void returnToMenu(View v) {
		backToMenu();
	}

	private void backToMenu() {
		share.setGotoNextPage(true);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			share.setGotoNextPage(true);
			backToMenu();
			// After backToMenu, a digit code is passed on, so the superclass does not also receive
			// back or home.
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
			// The dialog is dismissed before finish so it does not outlive the activity window.
			progressDialog.dismiss();
			setResult(1002);
			this.finish();
			share.cf.nslog("onUserLeaveHint");
		}
	}

	@Override
	protected void onActivityResult(int arg0, final int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// A child screen that ends with RESULT_OK or 1002 closes this screen too, and 1002 is
		// passed further up.
		if ((arg1 == RESULT_OK || arg1 == 1002)) {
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

	public void returnSelectPage() {
		share.setGotoNextPage(true);
		// This exit uses 1003, unlike the 1002 of onUserLeaveHint and onActivityResult, so the
		// caller can tell them apart.
		setResult(1003);
		this.finish();
	}
}
