package app.bookstore.api;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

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

import app.util.AppConfig;
import app.util.AppConfig2;

/**
 * Test side: the app's server on 127.0.0.1 for the documents tests. The app posts a form whose
 * "value" is the request JSON; a reply is chosen by the request's "type" (or by the path when the
 * request has none). {@link #pointApp()} points AppConfig's URLs and the Retrofit base here.
 */
public class DocsServer {

    /** One request as the server saw it. */
    public static class Call {
        public String path;
        public String body = "";
        public String query = "";

        public String param(String name) {
            for (String part : (query + "&" + body).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        /** The request JSON that the app put in "value", or null. */
        public JSONObject value() {
            try {
                String v = param("value");
                return v == null ? null : new JSONObject(v);
            } catch (Exception e) {
                return null;
            }
        }

        public String type() {
            JSONObject v = value();
            return v == null ? null : v.optString("type");
        }
    }

    public final List<Call> calls = new CopyOnWriteArrayList<Call>();
    private final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;
    public final String base;

    public DocsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Call call = new Call();
            call.path = exchange.getRequestURI().getPath();
            if (exchange.getRequestURI().getRawQuery() != null) {
                call.query = exchange.getRequestURI().getRawQuery();
            }
            call.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            calls.add(call);
            String type = call.type();
            byte[] out = type != null ? replies.get(type) : null;
            if (out == null) {
                out = replies.get(call.path);
            }
            if (out == null) {
                exchange.sendResponseHeaders(404, -1);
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

    /** Answers requests of this type (or to this path, when it starts with "/"). */
    public DocsServer on(String typeOrPath, String reply) {
        replies.put(typeOrPath, reply.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public DocsServer on(String typeOrPath, byte[] reply) {
        replies.put(typeOrPath, reply);
        return this;
    }

    public Call last(String type) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (type.equals(calls.get(i).type()) || type.equals(calls.get(i).path)) {
                return calls.get(i);
            }
        }
        return null;
    }

    /** How many requests of the type came in. */
    public int count(String type) {
        int n = 0;
        for (Call call : calls) {
            if (type.equals(call.type())) {
                n++;
            }
        }
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Points the system properties that AppConfig2 reads, every URL of AppConfig and AppConfig2
     * that was built from the old bases, and the Retrofit client (built anew on its next use) here.
     */
    public void pointApp() throws Exception {
        System.setProperty("app.server.api", base);
        System.setProperty("app.server.web", base);
        System.setProperty("app.server.address", "127.0.0.1");
        String oldApi = AppConfig2.API_URL;
        String oldWeb = AppConfig2.HTTPS_BASE_URL;
        for (Class<?> config : new Class<?>[]{AppConfig.class, AppConfig2.class}) {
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
        AppConfig2.API_URL = base;
        AppConfig2.HTTPS_BASE_URL = base;
        api.ApiClient.instance = null;
    }

    /** Runs the main looper until the condition holds (work of background threads lands there). */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + com.pelvetor.splash.StartApp.PATIENCE_MILLIS;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs a reader in as the login screen leaves it: a stored user in state 1. */
    public static void login(String name, String uid) {
        com.pelvetor.docinreaderx3.DocinApplication.getInstance().uid = uid;
        app.storage.BookDao.getInstance().insertUser(name, "pw", name);
        app.storage.BookDao.getInstance().updateUserState(name, "1");
        app.account.UserSession.getInstance().reset();
    }

    public static void logout(String name) {
        app.storage.BookDao.getInstance().updateUserState(name, "0");
        app.account.UserSession.getInstance().reset();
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
