package com.talnerio.isslattendance;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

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
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 2000);
    }

    @Test(expected = IOException.class)
    public void failedLookupThrows() throws IOException {
        NetworkDateAndTime.TIME_SERVER = "time.invalid";
        NetworkDateAndTime.getDateTimeInstance().getNetworkTime();
    }
}
