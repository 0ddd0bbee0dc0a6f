/*
 * Runs CheckAndUpdateAttendance once for each start command with the application context, then
 * stops itself without asking to be restarted. onCreate builds the preference wrapper, which
 * onDestroy uses to record the service as not running. Binding is not supported, since onBind
 * throws.
 */
package com.talnerio.isslattendance;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class OurService extends Service {

    MySharedPreparence preparence;
    MyAlarmManager alarmManager;

    public OurService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preparence = new MySharedPreparence(this);
        alarmManager = new MyAlarmManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("onStartCommand", "onStartCommand");
        new CheckAndUpdateAttendance(getApplicationContext()).startWork();
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        preparence.setServiceStatus(false);
        super.onDestroy();
    }

}
