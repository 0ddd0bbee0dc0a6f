// Stand-in for the HR server, which can't be reached here. On loopback it serves
// POST /api/mac {"mac": ...}, answering {"mac": "t"} for the MACs it was started with and "f" for
// any other, and POST /api/attendance {"mac": ..., "time": the JSON list of times}, which it keeps
// and prints.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HrServer {

    private final HttpServer server;
    private final List<String> registered;
    /** The MAC of each confirmation request. */
    public final List<String> macChecks = new CopyOnWriteArrayList<>();
    /** Each attendance upload, as "MAC [times]". */
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    public HrServer(String... registeredMacs) throws IOException {
        registered = Arrays.asList(registeredMacs);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/mac", exchange -> {
            String mac = body(exchange).get("mac").getAsString();
            macChecks.add(mac);
            JsonObject reply = new JsonObject();
            reply.addProperty("mac", registered.contains(mac) ? "t" : "f");
            System.out.println("HR server checked MAC: " + reply);
            reply(exchange, reply);
        });
        server.createContext("/api/attendance", exchange -> {
            JsonObject upload = body(exchange);
            String line = upload.get("mac").getAsString() + " "
                    + JsonParser.parseString(upload.get("time").getAsString());
            uploads.add(line);
            System.out.println("HR server received attendance: " + line);
            reply(exchange, new JsonObject());
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
