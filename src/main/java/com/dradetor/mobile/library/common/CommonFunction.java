package com.dradetor.mobile.library.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Helpers shared by every page. startLog is a stand-in for the analytics service, which is not
 * rebuilt here: it only logs the key it is started with.
 */
public class CommonFunction {
	private static final String TAG = "CommonFunction";
	private Activity parentActivity;

	/** Stand-in for the analytics service's start: logs the key only. */
	public void startLog(String key) {
		nslog("Analytics stand-in started with key " + key);
	}

	/** Remembers the page now in front. */
	public void changeParentFunction(String name, Activity page) {
		this.parentActivity = page;
	}

	public void nslog(String message) {
		Log.d(TAG, message == null ? "null" : message);
	}

	/** Asks first, naming the app, then dials the number. */
	public void callThePhone(final Context context, final String phone, String appName) {
		new AlertDialog.Builder(context)
				.setTitle(appName)
				.setMessage("請問是否撥打電話到" + appName + "?")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Shows a one-button alert on the page's UI thread, since loaders call it from their own
	 * threads. Code 999 then sends the page back through callBackFunctionReturn; 0 only closes.
	 */
	public void showAlertDialog(final Context page, final String title, final String message, final int code) {
		((Activity) page).runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(page)
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setNeutralButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (code == 999) {
									((CommonFunctionCallBack) page).callBackFunctionReturn();
								}
							}
						})
						.show();
			}
		});
	}
}
