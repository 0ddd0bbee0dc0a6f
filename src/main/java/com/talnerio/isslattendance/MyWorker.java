/*
 * A WorkManager worker that, each run, calls MyWorkManager's startWorkManager and then
 * CheckAndUpdateAttendance.startWork with the application context, reporting success unless one of
 * them throws.
 */
package com.talnerio.isslattendance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        new MyWorkManager().startWorkManager();
        new CheckAndUpdateAttendance(getApplicationContext()).startWork();
        return Result.success();
    }

    /**
     * Posts on channel "default" with id 1, the same pair MyService uses, so either one's
     * notification replaces the other's; the channel is created first on API 26+.
     */
    public void sendNotification(String title, String body) {
        String NOTIFICATION_CHANNEL_ID = "default";
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(1, notification);
    }
}
