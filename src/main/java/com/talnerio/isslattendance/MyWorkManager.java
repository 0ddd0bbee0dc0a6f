package com.talnerio.isslattendance;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Enqueues the next MyWorker run, 5 s from now as MyAlarmManager.setAlarm does. It has no Context,
 * so it uses the WorkManager that the app's initializer set up.
 */
public class MyWorkManager {

    public MyWorkManager() {
    }

    public void startWorkManager() {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MyWorker.class)
                .setInitialDelay(5, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance().enqueue(request);
    }
}
