/*
 * A page that shows the map layout and keeps the shared register refresh in step with its
 * lifecycle. onCreate clears the shared next-page flag, onResume restarts the refresh when it has
 * stopped, and onPause stops it unless the flag is set. Every deliberate exit sets the flag before
 * finishing. These exits are the menu button, the back or home key, a callback return, and a child
 * page's result. Leaving the app any other way ends the refresh and finishes with result 1002.
 */
package com.dradetor.mobile.hospital.chenclinic.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dradetor.mobile.hospital.chenclinic.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

/**
 * Shows the way to the clinic on its map picture.
 */
public class Map extends CommonFunctionCallBackActivity {
	private ApplicationShare share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		share = (ApplicationShare) getApplication();
		share.setGotoNextPage(false);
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
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			share.setGotoNextPage(true);
			backToMenu();
			// Passing KEYCODE_0 on means the superclass does not treat this press as back, since
			// backToMenu has already finished the page.
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Only a leave that the page's own navigation did not cause stops the refresh here.
		if (!share.isGotoNextPage()) {
			share.setContinue(false);
			share.removeHandle();
			setResult(1002);
			this.finish();
			share.cf.nslog("onUserLeaveHint");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both RESULT_OK and 1002 from a child page close this page too, and 1002 is passed on to
		// whatever opened it.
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
}
