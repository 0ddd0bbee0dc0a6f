// Stand-in for the NTP time server that NetworkDateAndTime.TIME_SERVER names, which can't be
// reached here: on 127.0.0.1, UDP port 123 (needs root), it answers each request with this
// machine's clock.
package stubs;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Replies from a daemon thread one request at a time, echoing the client's transmit stamp as
 * originate time; root delay, dispersion and reference identifier stay zero, unlike a real
 * server's.
 */
public class NtpServer {

    private final DatagramSocket socket;

    public NtpServer() throws IOException {
        socket = new DatagramSocket(123, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (true) {
            try {
                NtpV3Impl request = new NtpV3Impl();
                socket.receive(request.getDatagramPacket());
                TimeStamp now = TimeStamp.getCurrentTime();
                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(request.getVersion());
                reply.setStratum(1);
                reply.setReferenceTime(now);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(now);
                reply.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket packet = reply.getDatagramPacket();
                packet.setSocketAddress(request.getDatagramPacket().getSocketAddress());
                socket.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
