/*
 * Stand-in for the game's pay server, which the SDK tells of paid orders. It listens on the
 * loopback address and accepts a notice ({"code": 0}) whose receipt is the store's purchase of
 * that order: its developerPayload is the order number and its orderId the store's order number.
 * Any other notice gets {"code": 1}. It keeps the order numbers it accepted.
 */
package payserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PayServer {

    private final HttpServer server;
    private final List<String> accepted = new ArrayList<>();

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/notify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = answer(exchange.getRequestBody()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
    }

    /** The address to notify, for the application's "PayServerUrl". */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/notify";
    }

    public synchronized List<String> acceptedOrders() {
        return new ArrayList<>(accepted);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(InputStream body) throws IOException {
        try {
            JsonObject notice = JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject receipt = JsonParser.parseString(notice.get("receipt").getAsString()).getAsJsonObject();
            String orderNo = notice.get("orderNo").getAsString();
            if ("1".equals(notice.get("status").getAsString())
                    && orderNo.equals(receipt.get("developerPayload").getAsString())
                    && notice.get("platOrderNo").getAsString().equals(receipt.get("orderId").getAsString())) {
                accepted.add(orderNo);
                return "{\"code\": 0, \"msg\": \"ok\"}";
            }
            return "{\"code\": 1, \"msg\": \"not the store's purchase of this order\"}";
        } catch (RuntimeException e) {
            return "{\"code\": 1, \"msg\": \"unreadable notice\"}";
        }
    }
}
