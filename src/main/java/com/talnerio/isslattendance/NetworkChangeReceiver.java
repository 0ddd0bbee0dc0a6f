/*
 * Restarts the periodic trigger for any broadcast it receives, without checking the intent. On API
 * 23+ it cancels and reschedules the job; on older versions it resets the alarm and also starts
 * OurService at once.
 */
package com.talnerio.isslattendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NetworkChangeReceiver extends BroadcastReceiver {
    MySharedPreparence preparence;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Build.VERSION.SDK_INT >= 23) {
            new MyJobScheduler(context).cancelJob();
            new MyJobScheduler(context).scheduleJob();
        }
        else {
            MyAlarmManager myAlarmManager = new MyAlarmManager(context);
            myAlarmManager.stopAlarms();
            myAlarmManager.setAlarm();
            context.startService(new Intent(context, OurService.class));
        }
    }
}
