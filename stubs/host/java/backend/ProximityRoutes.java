/*
 * Stand-in for the proximity server (receivers, OAuth, transmitter resolution, sightings and
 * receiver configuration), installed on the loopback Backend. Apps, transmitters and the
 * configuration come from backend/proximity.json; uploaded sightings are kept under "sightings".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ProximityRoutes {
    private static final String API = "/api/mbr/v1/";

    private final JSONObject data;
    /** receiver uuid -> appId */
    private final Map<String, String> receivers = new ConcurrentHashMap<>();
    /** authorization code or access token -> receiver uuid */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private ProximityRoutes(JSONObject data) {
        this.data = data;
    }

    public static void install(Backend b) throws Exception {
        ProximityRoutes r;
        try (InputStream in = ProximityRoutes.class.getResourceAsStream("/backend/proximity.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            r = new ProximityRoutes(new JSONObject(out.toString(StandardCharsets.UTF_8.name())));
        }
        String base = "http://127.0.0.1:" + b.port();
        b.route("POST", API + "receivers", q -> r.register(q.body, base));
        b.route("POST", API + "receivers/([^/]+)/users", q -> r.registerUser(q.match.group(1), param(q.query, "access_token")));
        b.route("POST", API + "receivers/([^/]+)/cleanup", q -> r.cleanup(q.match.group(1), param(q.query, "access_token")));
        b.route("POST", API + "receivers/([^/]+)/sightings", q -> r.sightings(b, q));
        b.route("GET", API + "receivers/([^/]+)/configuration", q -> r.version(q.match.group(1)));
        b.route("GET", API + "receivers/([^/]+)/configuration/([^/]+)", q -> r.configuration(q.match.group(1), q.match.group(2)));
        b.route("GET", API + "transmitters/resolve/gen4/([0-9A-Fa-f]+)/receiver/([^/]+)",
                q -> r.resolve(q.match.group(1), q.match.group(2), null));
        b.route("GET", API + "transmitters/resolve/([0-9A-Fa-f]+)/receiver/([^/]+)",
                q -> r.resolve(idOf(q.match.group(1)), q.match.group(2), null));
        b.route("GET", API + "transmitters/resolve/([0-9A-Fa-f]+)(/lookahead/\\d+)?",
                q -> r.resolve(idOf(q.match.group(1)), null, param(q.query, "access_token")));
        b.route("GET", "/oauth/authorize", q -> r.authorize(param(q.query, "client_id"), param(q.query, "redirect_uri")));
        b.route("POST", "/oauth/token", q -> r.token(new JSONObject(q.body)));
    }

    private Backend.Response register(String body, String base) throws Exception {
        JSONObject req = new JSONObject(body);
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("appId").equals(req.optString("appId")) && app.getString("appSecret").equals(req.optString("appSecret"))) {
                String uuid = UUID.randomUUID().toString();
                receivers.put(uuid, app.getString("appId"));
                return ok(new JSONObject().put("uuid", uuid).put("callbackUrl", base + "/oauth/callback"));
            }
        }
        return error(401, 1001, "unknown app or wrong secret");
    }

    private Backend.Response authorize(String appId, String redirect) throws Exception {
        for (Map.Entry<String, String> e : receivers.entrySet()) {
            if (e.getValue().equals(appId)) {
                String code = UUID.randomUUID().toString();
                codes.put(code, e.getKey());
                return new Backend.Response(302, "").header("Location", redirect + "?code=" + code);
            }
        }
        return error(400, 1002, "unknown client");
    }

    private Backend.Response token(JSONObject req) throws Exception {
        String receiver = "authorization_code".equals(req.optString("grantType")) ? codes.remove(req.optString("code")) : null;
        if (receiver == null || !receivers.get(receiver).equals(req.optString("clientId"))) {
            return error(400, 1003, "invalid grant");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, receiver);
        return ok(new JSONObject().put("accessToken", token).put("refreshToken", UUID.randomUUID().toString()));
    }

    private Backend.Response registerUser(String uuid, String token) throws Exception {
        if (token == null || !uuid.equals(tokens.get(token))) return error(401, 1004, "invalid access token");
        return ok(new JSONObject().put("identifier", "user-" + token.substring(0, 8)));
    }

    private Backend.Response cleanup(String uuid, String token) throws Exception {
        if (token == null || !uuid.equals(tokens.get(token))) return error(401, 1004, "invalid access token");
        String fresh = UUID.randomUUID().toString();
        receivers.put(fresh, receivers.remove(uuid));
        tokens.put(token, fresh);
        return ok(new JSONObject().put("uuid", fresh));
    }

    private Backend.Response sightings(Backend b, Backend.Request q) throws Exception {
        if (!receivers.containsKey(q.match.group(1))) return error(404, 1005, "unknown receiver");
        JSONObject req = new JSONObject(q.body);
        req.getJSONArray("sightings");
        b.keep("sightings", q.body);
        return ok(new JSONObject());
    }

    private Backend.Response version(String uuid) throws Exception {
        if (!receivers.containsKey(uuid)) return error(404, 1005, "unknown receiver");
        return ok(new JSONObject().put("mbrVersion", data.getJSONObject("configuration").getString("version")));
    }

    private Backend.Response configuration(String uuid, String version) throws Exception {
        JSONObject conf = data.getJSONObject("configuration");
        if (!receivers.containsKey(uuid)) return error(404, 1005, "unknown receiver");
        if (!conf.getString("version").equals(version)) return error(404, 1006, "no configuration version " + version);
        return ok(new JSONObject().put("sightingsUploadInterval", conf.getInt("sightingsUploadInterval")));
    }

    private Backend.Response resolve(String id, String receiver, String token) throws Exception {
        if (receiver != null ? !receivers.containsKey(receiver) : token == null || !tokens.containsKey(token)) {
            return error(401, 1004, "unknown receiver or access token");
        }
        JSONArray all = data.getJSONArray("transmitters");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.getString("id").equalsIgnoreCase(id)) {
                return ok(new JSONObject().put("identifier", t.getString("identifier")).put("name", t.getString("name"))
                        .put("ownerId", t.getString("ownerId")).put("dataMasks", new JSONArray().put(t.getString("dataMask")))
                        .put("lookupKeys", new JSONArray()));
            }
        }
        return error(404, 1007, "unknown transmitter " + id);
    }

    /** The 16-byte id in a payload: hex characters 2 to 34. */
    private static String idOf(String payload) {
        return payload.length() >= 34 ? payload.substring(2, 34) : payload;
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static Backend.Response ok(JSONObject body) throws Exception {
        return new Backend.Response(200, body.toString());
    }

    private static Backend.Response error(int status, int code, String reason) throws Exception {
        return new Backend.Response(status, new JSONObject().put("code", code).put("reason", reason).toString());
    }
}
