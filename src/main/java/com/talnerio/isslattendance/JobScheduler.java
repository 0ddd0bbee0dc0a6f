package com.talnerio.isslattendance;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The service behind job 101 of MyJobScheduler: each run does one attendance check and schedules
 * the next run. The check goes on by itself, so no work is held past onStartJob.
 */
public class JobScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new CheckAndUpdateAttendance(getApplicationContext()).startWork();
        new MyJobScheduler(getApplicationContext()).scheduleJob();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
