package com.talnerio.isslattendance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubs.HrServer;
import stubs.IpService;
import stubs.NtpServer;

/**
 * Starts the stand-ins of stubs/ on this machine, points the app at them, and runs the main looper
 * while the app's network threads work.
 */
class StandIns {

    private static IpService ipService;
    private static NtpServer ntpServer;

    /** A new HR stand-in with these MACs registered; the IP and NTP stand-ins are started once. */
    static HrServer start(String... registeredMacs) throws IOException {
        if (ipService == null) {
            ipService = new IpService();
            ntpServer = new NtpServer();
        }
        HrServer hrServer = new HrServer(registeredMacs);
        MainActivity.URL_FOR_IP_ADDRESS = ipService.url();
        MainActivity.URL_FOR_MAC_CONFIRMATION = hrServer.url("/api/mac");
        MainActivity.URL_FOR_ATTENDANCE = hrServer.url("/api/attendance");
        NetworkDateAndTime.TIME_SERVER = "127.0.0.1";
        return hrServer;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a second, the time that work which must change nothing is given. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
