/*
 * Shows an information screen with the app's version name, plus a button handler that opens a
 * fixed web page. Its own exits set the shared go-to-next-page flag before finishing, and onPause
 * and onUserLeaveHint act on the shared application object only while that flag is false.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class info extends CommonFunctionCallBackActivity {
	private ApplicationShare share;


	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// The title bar must be removed before setContentView; here the call comes even before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);


		// 呼叫 DisplayMetrics 類別。用來取得螢幕資訊
		final DisplayMetrics metrics = new DisplayMetrics();
		// 取得螢幕資訊在 metrics 物件內
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		setContentView(R.layout.info);

		share = (ApplicationShare) getApplication();
		share.setGotoNextPage(false);



		try {
			// The version name comes from this app's own package entry; for example, versionName
			// 2.1 is shown as Ver:2.1.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			final TextView verText = (TextView) findViewById(R.id.verText);
			verText.setText("Ver:" + version);

		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text keeps whatever the layout defines.
			e.printStackTrace();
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
		// Closing happens only when the pause was not caused by this screen's own exits.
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
			// A digit code is handed on after backToMenu, so the superclass does not see back or
			// home.
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (!share.isGotoNextPage()) {
			// Reached only when leaving by another route; this screen finishes with 1002 and
			// clears the continue flag, which onResume checks.
			share.setContinue(false);
			share.removeHandle();
			setResult(1002);
			this.finish();
			share.cf.nslog("onUserLeaveHint");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen returning RESULT_OK or 1002 closes this screen as well, passing 1002
		// upward.
		if ((resultCode == RESULT_OK || resultCode == 1002)) {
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
		setResult(1003);
		this.finish();
	}


	public void gototFacebook(View v) {
		// ACTION_VIEW leaves the page to whichever installed app handles web links.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));

		startActivity(i);
	}
}
