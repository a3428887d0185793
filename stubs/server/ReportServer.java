/*
 * Stand-in for the outside report server and public-address echo, run on this machine: POST /report
 * records the usage report it gets and answers it (it never activates or revokes a licence);
 * GET /ip answers the caller's own address. Tests start it on a free port; `main` starts it on 8765,
 * the port the app's report_server_url and public_ip_url settings name.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportServer {
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/report", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "{\"ok\":true,\"revoked\":false,\"message\":\"report " + reports.size() + " received\"}");
        });
        server.createContext("/ip", exchange -> answer(exchange, exchange.getRemoteAddress().getAddress().getHostAddress()));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new ReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }
}
