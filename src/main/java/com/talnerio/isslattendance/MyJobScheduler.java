/*
 * Builds one JobInfo with the fixed id 101, persisted across reboots and due 3 to 4 s after it is
 * scheduled. cancelJob and scheduleJob both use that id, so callers cancel and then schedule to
 * restart the window.
 */
package com.talnerio.isslattendance;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

public class MyJobScheduler {

    private static final int JOBID = 101;
    private JobInfo builder;
    private android.app.job.JobScheduler jobScheduler;


    public MyJobScheduler(Context context) {
        ComponentName componentName = new ComponentName(context, JobScheduler.class);
        builder = new JobInfo.Builder(JOBID, componentName)
                .setPersisted(true)
                .setMinimumLatency(1000 * 3)
                .setOverrideDeadline(1000 * 4)
                .build();
        jobScheduler = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public void scheduleJob() {
        jobScheduler.schedule(builder);
    }

    public void cancelJob() {
        jobScheduler.cancel(JOBID);
    }
}
