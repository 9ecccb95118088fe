/*
 * Activity with no visible screen that turns the "notification content" extra, the same key
 * RemindHelper puts on its alarm intents, into a notification with sound and vibration. The
 * notification uses a custom layout, and tapping it opens MainActivity. The activity then finishes
 * immediately.
 */
package com.dradetor.mobile.hospital.chenclinic.remind;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dradetor.mobile.hospital.chenclinic.MainActivity;
import com.dradetor.mobile.hospital.chenclinic.R;

public class RemindNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        // getExtras() must return a bundle, so the activity has to be started with extras present.
        String notification_content = getIntent().getExtras().getString("notification content");
        //開啟activity
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else{
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
        }


        //建立NotificationManager,用來告訴使用者有新資訊的服務
        NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        //建立notification物件，用來顯示當有新資料時所顯示的
        Notification notification = new Notification(R.mipmap.ic_launcher,
                notification_content,
                System.currentTimeMillis());
        //聲音效果
        notification.defaults |= Notification.DEFAULT_SOUND;
        //震動效果
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        //宣告remoteviews物件，並且透過它來顯示自定義的layout。
        RemoteViews remoteViews = new RemoteViews(
                getPackageName(),
                R.layout.ustom_notification);
        remoteViews.setTextViewText(R.id.text, notification_content);
        notification.contentView = remoteViews;
        notification.contentIntent = pendingIntent;
        // From Android 8 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The "remind" channel is created on each call, and recoverBuilder rebuilds the
            // notification so it carries that channel id.
            notificationManager.createNotificationChannel(new NotificationChannel("remind", "看診提醒", NotificationManager.IMPORTANCE_DEFAULT));
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId("remind").build();
        }
        //顯示notification。
        notificationManager.notify(10, notification);

        // The fixed id 10 means each new reminder replaces any previous one still shown. The
        // activity finishes right after posting, and super.onCreate still runs after finish().
        finish();
        super.onCreate(savedInstanceState);
    }
}
