package com.talnerio.isslattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.HrServer;

@RunWith(RobolectricTestRunner.class)
public class CheckAndUpdateAttendanceTest {

    private Context context;
    private HrServer hrServer;
    private MySharedPreparence preparence;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        hrServer = StandIns.start();
        preparence = new MySharedPreparence(context);
        // The MAC sent with each upload, so the recorded upload line can be compared whole.
        preparence.setMacAddress("0A:1B:2C:3D:4E:5F");
    }

    @Test
    public void checkTracksSessionQueuesIpChangeOnceAndSendsQueue() throws Exception {
        new CheckAndUpdateAttendance(context).startWork();
        StandIns.waitFor(() -> preparence.getCurrentTime() > 0);
        assertEquals("127.0.0.1", preparence.getCurrentIpAddress());

        // the same IP moves the session's time on
        preparence.setCurrentTime(1);
        new CheckAndUpdateAttendance(context).startWork();
        // Setting the time to 1 beforehand lets the wait tell that the same-IP branch wrote a new
        // network time.
        StandIns.waitFor(() -> preparence.getCurrentTime() > 1);

        // another IP queues the session's time once, and the accepted upload empties the queue
        final long sessionTime = preparence.getCurrentTime();
        preparence.setCurrentIpAddress("192.0.2.1");
        new CheckAndUpdateAttendance(context).startWork();
        StandIns.waitFor(() -> hrServer.uploads.size() == 1 && preparence.getQueue().isEmpty());
        // A second check from the other IP must not queue the time again, so one upload stays
        // recorded, and the stored IP and time stay those of the working session.
        new CheckAndUpdateAttendance(context).startWork();
        StandIns.settle();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sessionTime);
        assertEquals(Collections.singletonList("0A:1B:2C:3D:4E:5F [\"" + time + "\"]"), hrServer.uploads);
        assertTrue(preparence.getQueue().isEmpty());
        assertEquals("192.0.2.1", preparence.getCurrentIpAddress());
        assertEquals(sessionTime, preparence.getCurrentTime());

        // a failed upload keeps the queue for the next check
        preparence.addQueue("1573480800000");
        MainActivity.URL_FOR_ATTENDANCE = hrServer.url("/missing");
        new CheckAndUpdateAttendance(context).startWork();
        StandIns.settle();
        assertEquals(Collections.singletonList("1573480800000"), preparence.getQueue());
    }

    @Test
    public void failedIpRequestChangesNothing() throws Exception {
        // With the IP request failing, updateSession never runs, so the store keeps its
        // empty-session values.
        MainActivity.URL_FOR_IP_ADDRESS = hrServer.url("/missing");
        new CheckAndUpdateAttendance(context).startWork();
        StandIns.settle();
        assertEquals("none", preparence.getCurrentIpAddress());
        assertFalse(preparence.getCurrentTime() > 0);
    }
}
