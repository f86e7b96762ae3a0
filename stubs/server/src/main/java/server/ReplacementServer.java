/*
 * Stand-in for the app's own servers, which can't be had here: a small working replacement on the
 * JDK's HTTP server, listening on 127.0.0.1 only. It answers the app's JSON-RPC "value=" envelope
 * (the op is chosen by its "type") and its form endpoints (chosen by the last part of the path),
 * computing each reply from the data in stubs/server/data and the state it keeps while it runs.
 * The start command (README, '## Start') starts it and points the app's host settings at it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ReplacementServer {

    /** One op: a JSON-RPC type or a form endpoint. */
    public interface Op {
        /**
         * For a JSON-RPC type, the reply's body (a JSONObject); for a path, the whole reply: a
         * JSONObject, JSONArray or String (sent as text), a byte[] or a File (sent as is).
         */
        Object handle(Call call) throws Exception;
    }

    /**
     * An error reply: for JSON-RPC the envelope's result code, with the reason (if any) in its
     * body; for a path the text sent.
     */
    public static class Fail extends Exception {
        public final String code;
        public final String reason;

        public Fail(String code) {
            this(code, null);
        }

        public Fail(String code, String reason) {
            super(code);
            this.code = code;
            this.reason = reason;
        }
    }

    /** One request as the server reads it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public final byte[] content;
        /** The JSON-RPC envelope (from the "value" field), or null. */
        public final JSONObject envelope;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            content = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (!type.startsWith("multipart/")) {
                parseForm(new String(content, StandardCharsets.UTF_8));
            }
            JSONObject json = null;
            String value = params.get("value");
            if (value != null) {
                try {
                    json = new JSONObject(value);
                } catch (Exception e) {
                    json = null;
                }
            }
            envelope = json;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String part : form.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    try {
                        params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                    } catch (Exception e) {
                        params.put(part.substring(0, eq), part.substring(eq + 1));
                    }
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The envelope's body, never null. */
        public JSONObject body() {
            JSONObject body = envelope == null ? null : envelope.optJSONObject("body");
            return body == null ? new JSONObject() : body;
        }

        /** The envelope's op, or "". */
        public String type() {
            return envelope == null ? "" : envelope.optString("type");
        }
    }

    private static ReplacementServer running;

    public final Map<String, Op> types = new ConcurrentHashMap<String, Op>();
    public final Map<String, Op> paths = new ConcurrentHashMap<String, Op>();
    public final File data;
    public final String base;
    private final HttpServer http;

    public ReplacementServer(File data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        Areas.register(this);
        http.start();
        log("listening at " + base + ", data " + data.getAbsolutePath());
    }

    /** Starts the server (once) and points the app's host settings at it. */
    public static synchronized ReplacementServer start() throws IOException {
        if (running == null) {
            running = new ReplacementServer(new File(System.getProperty("server.data", "stubs/server/data")),
                    Integer.getInteger("server.port", 0));
            Areas.pointApp(running.base);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    /** A data file's text. */
    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    public JSONObject readJson(String name) throws Exception {
        return new JSONObject(read(name));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            Object reply;
            String type = call.type();
            // A page (a path op named *.html) is answered as a page, even when its query carries an envelope.
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            Op op = type.isEmpty() || name.endsWith(".html") && paths.containsKey(name) ? null : types.get(type);
            if (op != null) {
                JSONObject envelope = new JSONObject();
                try {
                    Object body = op.handle(call);
                    envelope.put("result", "0000").put("type", type).put("body", body == null ? new JSONObject() : body);
                } catch (Fail fail) {
                    envelope.put("result", fail.code).put("type", type).put("body", new JSONObject().putOpt("reason", fail.reason));
                }
                reply = envelope;
            } else {
                String path = call.path;
                op = paths.get(name);
                if (op == null) {
                    op = paths.get(path);
                }
                if (op == null) {
                    log("no answer for " + call.method + " " + path + (type.isEmpty() ? "" : " type=" + type));
                    send(exchange, 404, "text/plain", ("no such op: " + path + " " + type).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                try {
                    reply = op.handle(call);
                } catch (Fail fail) {
                    reply = fail.code;
                }
            }
            if (reply instanceof File) {
                File file = (File) reply;
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else if (reply instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) reply);
            } else if (reply instanceof JSONObject || reply instanceof JSONArray) {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/html; charset=utf-8", String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error on " + exchange.getRequestURI() + ": " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            // A HEAD reply announces the length and sends no body.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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

    /** Runs the server alone until the process ends. */
    public static void main(String[] args) throws Exception {
        start();
    }
}
