package com.talnerio.isslattendance;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkDateAndTimeTest {

    @Before
    public void setUp() throws IOException {
        StandIns.start();
    }

    @Test
    public void returnsServerTimeInJavaMillis() throws IOException {
        long time = NetworkDateAndTime.getDateTimeInstance().getNetworkTime();
        // Within 2 s of the local clock means milliseconds since 1970, not NTP seconds since 1900.
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 2000);
    }

    @Test(expected = IOException.class)
    public void failedLookupThrows() throws IOException {
        // Names under the reserved .invalid domain never resolve, so the lookup fails with an
        // IOException.
        NetworkDateAndTime.TIME_SERVER = "time.invalid";
        NetworkDateAndTime.getDateTimeInstance().getNetworkTime();
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        try (DatagramSocket dropsRequests = new DatagramSocket(123, InetAddress.getByName("127.0.0.2"))) {
            NetworkDateAndTime.TIME_SERVER = "127.0.0.2";
            Executors.newSingleThreadExecutor().submit(() -> NetworkDateAndTime.getDateTimeInstance().getNetworkTime()).get(15, TimeUnit.SECONDS);
            fail("no timeout");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof SocketTimeoutException);
        }
    }
}
