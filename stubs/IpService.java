// Stand-in for the public-IP service that MainActivity.URL_FOR_IP_ADDRESS names, which can't be
// reached here: on loopback, it answers each request with {"ip": the address the request came from}.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class IpService {

    private final HttpServer server;

    public IpService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            HrServer.reply(exchange, reply);
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/?format=json";
    }
}
