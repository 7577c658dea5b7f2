/*
 * Shows one reminder as a system notification when a scheduled alarm starts this activity, then
 * closes at once without showing any UI. It reads the reminder text from the intent extra
 * "notification content", builds a notification that opens the app's main activity when tapped,
 * posts it and finishes. Both the request code and the notification id are derived from the
 * current time, so each reminder appears as a separate notification instead of replacing an
 * earlier one.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dradetor.hospital.sinlau.MainActivity;
import com.calvazo.mhbsdk.R;

public class RemindNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Throws if the intent carries no extras, so the activity must be started with the
        // "notification content" extra.
        String notification = getIntent().getExtras().getString("notification content");
        Intent mIntent = new Intent(this, MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current time, truncated to int, serves as the request code so each tap intent stays
        // distinct.
        PendingIntent contentIntent = PendingIntent.getActivity(this,(int)
                System.currentTimeMillis(), mIntent, PendingIntent.FLAG_IMMUTABLE);

        String appName = getString(R.string.app_name);
        String channelId = getString(com.dradetor.hospital.sinlau.R.string.default_notification_channel_id);
        NotificationCompat.Builder mBuilder= new NotificationCompat.Builder(this, channelId);
        RemoteViews contentView = new RemoteViews(getPackageName(), com.dradetor.hospital.sinlau.R.layout.custom_notification);
        contentView.setTextViewText(R.id.text,notification);

        mBuilder.setSmallIcon(com.dradetor.hospital.sinlau.R.drawable.ic_stat_name).
                setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                com.dradetor.hospital.sinlau.R.mipmap.ic_launcher)).
                setContentTitle(appName).
                setContentText(notification).
                setAutoCancel(true).
                setWhen(System.currentTimeMillis()).
                setDefaults(Notification.DEFAULT_ALL).
                setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).
                setContent(contentView).
                setContentIntent(contentIntent);
        if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(notification)
                    .setBigContentTitle(appName));
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel FCMHelper posts to; it exists only after a first push, so it is made here too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(
                    channelId, "提醒訊息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting with a time-based id keeps notifications for several reminders from overwriting
        // each other.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
        this.finish();
        super.onCreate(savedInstanceState);
    }
}
