package com.talnerio.isslattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private Application application;
    private MySharedPreparence preparence;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        application = RuntimeEnvironment.getApplication();
        preparence = new MySharedPreparence(application);
    }

    /**
     * Reads job 101 from the shadowed system scheduler, giving null when nothing is pending under
     * that id; the framework class is named in full because this package's own JobScheduler is the
     * job's service.
     */
    private JobInfo pendingJob() {
        android.app.job.JobScheduler jobScheduler = application.getSystemService(android.app.job.JobScheduler.class);
        return shadowOf(jobScheduler).getPendingJob(101);
    }

    @Test
    public void scheduledJobRunsCheckAndSchedulesNext() throws Exception {
        // Launching must leave job 101 pending for this package's service; cancelling it
        // afterwards lets the next assertions show that onStartJob itself schedules the next run.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(new ComponentName(application, JobScheduler.class), pendingJob().getService());
        new MyJobScheduler(application).cancelJob();

        // False is expected because the check goes on by itself on other threads, and the next job
        // is pending before any network reply comes back; the wait then sees the time the check
        // stored.
        assertFalse(Robolectric.setupService(JobScheduler.class).onStartJob(null));
        assertNotNull(pendingJob());
        StandIns.waitFor(() -> preparence.getCurrentTime() > 0);
    }

    @Test
    public void belowApi23AlarmBroadcastRestartsAlarmAndStartsOurService() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Level 22 sends the activity down the alarm path; the finally block puts the real level
        // back so later tests in the same process are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowAlarmManager alarms = shadowOf(application.getSystemService(AlarmManager.class));
            // The alarm is kept before stopAlarms clears the schedule, so an alarm found after its
            // broadcast is a newly set one, not this one left over.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            new MyAlarmManager(application).stopAlarms();
            assertNull(alarms.getNextScheduledAlarm());

            // Sending the kept PendingIntent delivers the alarm's broadcast, and idling the main
            // looper runs its receiver, which must set the alarm again and start OurService.
            alarm.operation.send();
            shadowOf(application.getMainLooper()).idle();
            assertNotNull(alarms.getNextScheduledAlarm());
            Intent started = shadowOf(application).getNextStartedService();
            assertEquals(OurService.class.getName(), started.getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void connectivityBroadcastRestartsJob() {
        // No activity is launched in this test, so the pending job 101 found afterwards is the one
        // set by the receiver of this broadcast.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(application.getMainLooper()).idle();
        assertNotNull(pendingJob());
    }

    @Test
    public void ourServiceRunsCheckAndStops() throws Exception {
        // Set beforehand so that the false read after destroy shows the service cleared it.
        preparence.setServiceStatus(true);
        // One start with id 1; the service must have stopped itself by the time the call returns,
        // while its check's replies are still to come.
        ServiceController<OurService> controller = Robolectric.buildService(OurService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        StandIns.waitFor(() -> preparence.getCurrentTime() > 0);
        controller.destroy();
        assertFalse(preparence.isServiceStarted());
    }

    @Test
    public void myServicePostsNotificationWithToday() {
        Robolectric.setupService(MyService.class);
        List<Notification> notifications = shadowOf(application.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Example Attendence", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Only the title and the date at the start of the text are compared; the rest of the text
        // is not checked.
        assertTrue(notifications.get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("date : " + today));
    }

    @Test
    public void myWorkerSucceedsAndEnqueuesNextRun() throws Exception {
        // Runs WorkManager's initializer under the app's authority, giving the configured instance
        // that MyWorkManager's no-Context getInstance relies on.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.talnerio.isslattendance.workmanager-init");
        final WorkManager workManager = WorkManager.getInstance(application);
        // get() waits until the request is stored, so the lookup by tag below can find it.
        workManager.enqueue(OneTimeWorkRequest.from(MyWorker.class)).getResult().get();
        // WorkManager tags each request with its worker's class name, so this finds the first run
        // and the one it enqueued; exactly one finished means the first has ended and the next
        // still waits out its 5 s delay.
        StandIns.waitFor(() -> {
            List<WorkInfo> runs = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
            return runs.size() == 2 && runs.get(0).getState().isFinished() != runs.get(1).getState().isFinished();
        });
        // Neither run may have failed or been cancelled, so the finished one must have succeeded.
        for (WorkInfo run : workManager.getWorkInfosByTag(MyWorker.class.getName()).get()) {
            assertTrue(run.getState() == WorkInfo.State.SUCCEEDED || run.getState() == WorkInfo.State.ENQUEUED);
        }
    }
}
