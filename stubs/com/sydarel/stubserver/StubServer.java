/*
 * Stand-in for the servers the app talks to (its news API, the account service and the video platform),
 * which can't be had here. Plain JDK HttpServer on loopback, answering from the made-up JSON files in
 * data/ beside this class. The app's HTTP fronts rewrite "scheme://host/path" to
 * "<server setting>/host/path" (system property "newsconference.server"), so the first path segment
 * names the host the code asked for and picks the service here.
 */
package com.sydarel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** One service of the stub, reached by the host name the app's code asks for. */
    public interface Service {
        /** @param path the path after the host segment, e.g. "/open/api2/user/loginIn" */
        void handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException;
    }

    private final HttpServer mServer;
    private final Map<String, Service> mServices = new HashMap<>();

    private StubServer(HttpServer server) {
        mServer = server;
        mServer.createContext("/", new Dispatcher());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        stub.register(NewsService.HOST, new NewsService(stub.url()));
        stub.register("api.userservice.example", new AccountService());
        VideoPlatformService video = new VideoPlatformService();
        stub.register(VideoPlatformService.HOST, video);
        stub.register(VideoPlatformService.TEST_HOST, video);
        stub.register(ArService.HOST, new ArService());
        stub.register(ConferenceService.HOST, new ConferenceService());
        // plain pages the app opens on hosts the code names: the user tab's service card (index.html),
        // the user agreement, the privacy policy, the password reset
        stub.register("203.0.113.10", StubServer::page);
        stub.register("app.scio.gov.cn", StubServer::page);
        stub.register("my.galdeza.com", StubServer::page);
        stub.register(HomeService.HOST, new HomeService(stub.url()));
        stub.register(DownloadService.HOST, new DownloadService());
        stub.mServer.start();
        return stub;
    }

    public void register(String host, Service service) {
        mServices.put(host, service);
    }

    /** The value of the "newsconference.server" setting that points the app here. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + stub.url());
    }

    private class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                int slash = path.indexOf('/', 1);
                String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
                Service service = mServices.get(host);
                if (service == null) {
                    send(exchange, 404, "no service for host " + host);
                    return;
                }
                service.handle(slash < 0 ? "/" : path.substring(slash), params(exchange), exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        }
    }

    /** Query and form (application/x-www-form-urlencoded) parameters; other bodies are left unread. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file of data/ beside this class. */
    public static String data(String name) throws IOException {
        return new String(dataBytes(name), StandardCharsets.UTF_8);
    }

    public static byte[] dataBytes(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data/" + name)) {
            if (in == null) {
                throw new IOException("no data file " + name);
            }
            return read(in);
        }
    }

    /** The page data/pages/<file name of the path>, or 404. */
    private static void page(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        String name = "pages/" + path.substring(path.lastIndexOf('/') + 1);
        if (StubServer.class.getResource("data/" + name) == null) {
            send(exchange, 404, "text/html; charset=utf-8", new byte[0]);
        } else {
            send(exchange, 200, "text/html; charset=utf-8", dataBytes(name));
        }
    }

    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
