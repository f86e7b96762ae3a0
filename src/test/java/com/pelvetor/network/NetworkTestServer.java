package com.pelvetor.network;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test side, not a stand-in: the app's server on 127.0.0.1. Each path answers what its reply
 * function gives (a null reply drops the connection); every request is kept. {@link #pointApp}
 * points the app's server settings (the system properties app.server.api / app.server.web and the
 * URLs built from them at class initialisation) at it.
 */
public class NetworkTestServer {

    /** One request as the server saw it. */
    public static class Request {
        public String path;
        public String query = "";
        public String body = "";

        /** The "type" of a JSON-RPC request (the envelope's type field), or "". */
        public String type() {
            String value = param("value");
            int at = value == null ? -1 : value.indexOf("\"type\":\"");
            return at < 0 ? "" : value.substring(at + 8, value.indexOf('"', at + 8));
        }

        /** A form or query parameter, decoded; the JSON-RPC envelope comes as "value". */
        public String param(String name) {
            for (String part : (query + "&" + body).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    public interface Reply {
        byte[] answer(Request request) throws IOException;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final Map<String, Reply> routes = new ConcurrentHashMap<String, Reply>();
    private final Map<String, Integer> cuts = new ConcurrentHashMap<String, Integer>();
    private final HttpServer server;
    public final String base;

    public NetworkTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.path = exchange.getRequestURI().getPath();
            if (exchange.getRequestURI().getRawQuery() != null) {
                request.query = exchange.getRequestURI().getRawQuery();
            }
            request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(request);
            Reply reply = routes.get(request.path);
            byte[] out = reply == null ? null : reply.answer(request);
            if (reply != null && out == null) {
                exchange.close();
                return;
            }
            if (out == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (cuts.containsKey(request.path)) {
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out, 0, cuts.get(request.path));
                os.flush();
                exchange.close();
                return;
            } else {
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public NetworkTestServer on(String path, Reply reply) {
        routes.put(path, reply);
        return this;
    }

    public NetworkTestServer on(String path, String json) {
        return on(path, request -> json.getBytes(StandardCharsets.UTF_8));
    }

    /** The path answers with its full length announced, but only the first bytes are sent. */
    public NetworkTestServer cutAfter(String path, int bytes) {
        cuts.put(path, bytes);
        return this;
    }

    /** Runs the main looper until the condition holds (at most the tests' patience); false if it never does. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + com.pelvetor.splash.StartApp.PATIENCE_MILLIS; System.currentTimeMillis() < end; ) {
            // The clock moves on too, so messages posted with a delay run as well.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Points the app's server settings here: the system properties that AppConfig2 reads, its base
     * URLs, and every static URL of the given classes that was built from the old bases.
     */
    public void pointApp(Class<?>... configs) throws Exception {
        System.setProperty("app.server.api", base);
        System.setProperty("app.server.web", base);
        System.setProperty("app.server.address", "127.0.0.1");
        String oldApi = app.util.AppConfig2.API_URL;
        String oldWeb = app.util.AppConfig2.HTTPS_BASE_URL;
        for (Class<?> config : configs) {
            for (Field field : config.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != String.class) {
                    continue;
                }
                field.setAccessible(true);
                String url = (String) field.get(null);
                if (url != null && url.startsWith(oldApi)) {
                    field.set(null, base + url.substring(oldApi.length()));
                } else if (url != null && url.startsWith(oldWeb)) {
                    field.set(null, base + url.substring(oldWeb.length()));
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
