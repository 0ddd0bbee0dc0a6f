package com.talnerio.isslattendance;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class NetworkDateAndTime {


    private NetworkDateAndTime() {
    }

    public static NetworkDateAndTime dateTimeInstance;
    public static String TIME_SERVER = "time-a.nist.gov";

    /**
     * Lazily creates the single instance; the instance holds no state.
     */
    public static NetworkDateAndTime getDateTimeInstance() {
        if (dateTimeInstance == null) {
            synchronized (NetworkDateAndTime.class) {
                if (dateTimeInstance == null) {
                    dateTimeInstance = new NetworkDateAndTime();
                }
            }
        }
        return dateTimeInstance;
    }


    /**
     * Blocks on a DNS lookup and a UDP exchange with the time server, so callers must stay off the
     * main thread. It returns the server's receive timestamp in Java milliseconds and throws
     * IOException if the lookup fails or no reply comes within 5 s.
     */
    public long getNetworkTime() throws IOException {
        NTPUDPClient timeClient = new NTPUDPClient();
        timeClient.setDefaultTimeout(5000);
        try {
            InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
            TimeInfo timeInfo = timeClient.getTime(inetAddress);
            return timeInfo.getMessage().getReceiveTimeStamp().getTime();   //server time
        } finally {
            timeClient.close();
        }
    }


}
