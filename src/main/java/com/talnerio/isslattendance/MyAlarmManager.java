/*
 * Wraps AlarmManager around one broadcast PendingIntent with a custom action and request code 1.
 * Every instance builds an equal intent, so a new MyAlarmManager can cancel or replace an alarm
 * that another instance set.
 */
package com.talnerio.isslattendance;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MyAlarmManager {

    private static final long FREQUENCY = 4000;

    private AlarmManager alarmMgr, alarmMgrEmail;
    private Intent intent, intentEmail;
    private PendingIntent pendingIntent, pendingIntentEmail;
    MySharedPreparence preparence;

    public MyAlarmManager(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        intent = new Intent("my_custome_broadcast");
        pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);


    }


    public void setAlarm() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Fires once, 5 s from now; on API 23+ the exact variant fires even during Doze.
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (1000 * 5), pendingIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (1000 * 5), pendingIntent);
        }
    }

    public void setNextAlarm() {
        // A single 90 s follow-up; plain set may be delayed by the system.
        alarmMgr.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (1000 * 90), pendingIntent);
    }


    public void stopAlarms() {
        alarmMgr.cancel(pendingIntent);
    }

}
