/*
 * Starts the RemindNotification activity when the broadcast arrives and copies its "notification
 * content" extra. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
 * activity.
 */
package com.dradetor.mobile.hospital.chenclinic.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("This is a book");
		Intent newintent = new Intent(context, RemindNotification.class);
        newintent.putExtra("notification content",intent.getExtras().getString("notification content"));
		newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newintent);
	}
}
