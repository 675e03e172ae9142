/*
 * Stand-in for the app's backend servers (proximity, context, rules, content): a small HTTP server on
 * loopback. Each part installs its own routes (see the *Routes classes beside this one); what a route is sent
 * is kept so that a test or a run can read it back. A gzip-encoded request body is decoded before a route sees it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class Backend {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method, path, query, body;
        public final Map<String, List<String>> headers;
        public final Matcher match;

        Request(String method, String path, String query, String body, Map<String, List<String>> headers, Matcher match) {
            this.method = method; this.path = path; this.query = query; this.body = body; this.headers = headers; this.match = match;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }
    }

    /** An answer: status, JSON (or other) body and extra headers. */
    public static final class Response {
        public final int status;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String body) { this(status, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8)); }
        public Response(int status, byte[] body) { this.status = status; this.body = body; headers.put("Content-Type", "application/json"); }
        public Response header(String name, String value) { headers.put(name, value); return this; }
    }

    public interface Handler { Response handle(Request request) throws Exception; }

    private static final class Route {
        final String method; final Pattern pattern; final Handler handler;
        Route(String method, Pattern pattern, Handler handler) { this.method = method; this.pattern = pattern; this.handler = handler; }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> received = Collections.synchronizedMap(new LinkedHashMap<>());
    private HttpServer server;

    /** The port that the shipped settings name for the backend on this machine. */
    public static final int PORT = 18080;

    /** Starts on 127.0.0.1:port (0 = any free port); waits up to a minute while another run holds the port. */
    public Backend start(int port) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                break;
            } catch (java.net.BindException busy) {
                if (tries >= 120) throw busy;
                try { Thread.sleep(500); } catch (InterruptedException e) { throw busy; }
            }
        }
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() { if (server != null) server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    /** Adds a route: method ("GET", "POST", … or "*") and a regular expression over the path. */
    public Backend route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
        return this;
    }

    /** Keeps a body under a key (e.g. "sightings"), for reading back. */
    public void keep(String key, String body) {
        synchronized (received) { received.computeIfAbsent(key, k -> new ArrayList<>()).add(body); }
    }

    public List<String> received(String key) {
        synchronized (received) { return new ArrayList<>(received.getOrDefault(key, Collections.emptyList())); }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Response resp = new Response(404, "{\"code\":404,\"reason\":\"no route " + path + "\"}");
        try {
            String body = read("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if ((r.method.equals("*") || r.method.equalsIgnoreCase(ex.getRequestMethod())) && m.matches()) {
                    resp = r.handler.handle(new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body, ex.getRequestHeaders(), m));
                    break;
                }
            }
        } catch (Exception e) {
            resp = new Response(500, "{\"code\":500,\"reason\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        resp.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(resp.body); }
        ex.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
