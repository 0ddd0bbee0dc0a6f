/*
 * Posts a notification stamped with the local time in yyyy-MM-dd HH:mm form when the service is
 * created, then stops on its first start command without asking to be restarted. Binding is not
 * supported, since onBind throws.
 */
package com.talnerio.isslattendance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyService extends Service {


    public MyService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        sendNotification("Example Attendence", "date : " + date);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification was already posted in onCreate, so nothing is left to do;
        // START_NOT_STICKY keeps a killed service from being recreated.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Creates the "default" channel on API 26+, which needs one, before posting. Id 1 means each
     * call replaces the previous notification, including one from MyWorker, which uses the same
     * id.
     */
    public void sendNotification(String title, String body) {
        Context context = getApplicationContext();
        String NOTIFICATION_CHANNEL_ID = "default";
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(1, notification);
    }
}
