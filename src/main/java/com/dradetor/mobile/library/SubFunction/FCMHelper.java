/*
 * Firebase messaging service that obtains this device's push token and posts it to a
 * push-registration server, and turns incoming data messages into a system notification that opens
 * MainActivity. The Context constructor is for app code: it initializes Firebase, fetches the
 * current token, saves it in preferences and registers it. The system uses the no-argument
 * constructor when it runs the service, calling onNewToken for refreshed tokens and
 * onMessageReceived for messages. Every registration goes through register, which posts on an
 * AsyncTask.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dradetor.hospital.sinlau.MainActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvazo.mhbsdk.R;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FCMHelper extends FirebaseMessagingService {

    private String deviceToken;
    private Context context;

    /**
     * Used when the system creates the service. Firebase and the context field are not set up
     * here.
     */
    public FCMHelper()  {
    }

    @SuppressWarnings("unused")
    public FCMHelper(Context context) {
        FirebaseApp.initializeApp(context);
        this.context = context;
        logToken(context);
    }

    /**
     * The context parameter shadows the field. The token is saved under "token" in the
     * "RemindPlst" preferences only when that context is non-null, and it is registered either
     * way.
     */
    public void logToken(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                deviceToken = token;

                if(deviceToken != null){
                    if(context != null){
                        context.getSharedPreferences("RemindPlst",MODE_PRIVATE).edit().putString("token",deviceToken).apply();
                    }
                    register(deviceToken);
                    Log.d("token", deviceToken);
                }
            }
        });
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        Log.d("ContentValues", "Refreshed token: " + s);

        deviceToken = s;
        register(s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // Only data payloads are handled, so a message with no data pairs shows nothing.
        if (remoteMessage.getData().size() > 0) {
            String title;
            String message;
            String time;
            Log.d("ContentValues", "Message data payload: " + remoteMessage.getData());
            SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(FCMHelper.this,"UserInfo.ini");

            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
            Date dt = new Date();
            time = sdFormat.format(dt);
            message = remoteMessage.getData().get("message");
            title = remoteMessage.getData().get("title");

            // A message with a title is stored as time#message#title in UserInfo.ini, and only the
            // title is shown. Without a title, nothing is stored and the message text is shown.
            if (title != null) {
                sharedPerferenceHelper.saveItTo("notification",time+"#"+message+"#"+title);
                sendNotification(title);
            }else {
                sendNotification(message);
            }

        }

    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag, so FLAG_MUTABLE is used there
        // and FLAG_ONE_SHOT on older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_MUTABLE);
        }else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
        }


        String appName = getString(R.string.app_name);
        String channelId = getString(com.dradetor.hospital.sinlau.R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(com.dradetor.hospital.sinlau.R.drawable.ic_stat_name)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), com.dradetor.hospital.sinlau.R.mipmap.ic_launcher))
                        .setContentTitle(appName)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[] {100,200,300,400,500,400,300,200,400})
                        .setSound(defaultSoundUri)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(messageBody)
                .setBigContentTitle(appName);
        notificationBuilder.setStyle(style);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8. The channel is created on every call, and recreating
        // an existing id does not reset the user's settings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, "提醒訊息", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Sends the token with fixed name and type fields as the form body.
     */
    public void register(String token) {
        HashMap<String, String> dataTask = new HashMap<>();
        dataTask.put("token", token);
        dataTask.put("name", "YOUR_APP_NAME");
        dataTask.put("type", "3");

        new PostTokenToServer().execute(dataTask);
    }

    private class PostTokenToServer extends AsyncTask<HashMap<String, String>, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        /**
         * Network work stays off the main thread. Success and failure are only logged, and nothing
         * is retried or reported to the caller.
         */
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> post = params[0];
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://push.vendor.example/APNSupporter/GetToken");
            taskParams.setTag(101);
            taskParams.setParams(post);
            try {
                TaskReturn postResult = NetworkHelper.post(taskParams);
                if(postResult.getResponseCode() == HttpURLConnection.HTTP_OK ){
                    nslog(postResult.getResponseMessage());
                }else {
                    nslog("token register false");
                }
            } catch (Exception e) {
                String errMsg = e.getLocalizedMessage();
                nslog("token register false "+errMsg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Null strings are skipped because Log.d rejects a null message.
     */
    public void nslog(String string) {
        if (string != null) {
            Log.d(getClass().getSimpleName(), string);
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


}
