/*
 * Stand-in for the backend's user routes of the context service: anonymous users (create, delete), their
 * time zone, application registrations (register, list), push tokens and the client event log upload.
 * Requests under /users/{id}/ must carry that user's basic credentials (else 401). An application gets the
 * organization and permissions that resources/backend/applications.json holds for its API key; an unknown key
 * is refused (403, code 10000 "Bad credentials"). What is sent is kept under "users", "timezone",
 * "applications", "push" and "eventlog" (the event log as its text, decoded when it came compressed), and the
 * organization of each application a user registered under "organizations <user id>", for the other routes.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CoreRoutes {
    private CoreRoutes() {
    }

    public static void install(Backend b) {
        final Map<String, JSONObject> users = new ConcurrentHashMap<>();
        final Map<String, JSONArray> applications = new ConcurrentHashMap<>();
        final AtomicLong ids = new AtomicLong(1000);
        b.route("POST", ".*/users", r -> {
            b.keep("users", r.body);
            JSONObject user = new JSONObject(r.body);
            String id = String.valueOf(ids.incrementAndGet());
            user.put("id", Long.parseLong(id));
            users.put(id, user);
            JSONObject reply = new JSONObject(user.toString());
            reply.remove("password");
            return new Backend.Response(200, reply.toString());
        });
        b.route("*", ".*/users/([^/]+)(/timezone|/application|/push|/eventlog)?", r -> {
            String id = r.match.group(1);
            String rest = r.match.group(2) == null ? "" : r.match.group(2);
            JSONObject user = users.get(id);
            if (user == null) return new Backend.Response(404, "{\"code\":404}");
            String login = user.getString("email") + ":" + user.getString("password");
            String expected = "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(r.header("Authorization"))) return new Backend.Response(401, "{\"code\":401}");
            if (rest.isEmpty() && r.method.equals("DELETE")) {
                users.remove(id);
                applications.remove(id);
                b.keep("deleted", id);
                return new Backend.Response(200, "");
            }
            if (rest.equals("/timezone")) {
                b.keep("timezone", r.header("X-Client-Timezone"));
                return new Backend.Response(200, "");
            }
            if (rest.equals("/application") && r.method.equals("POST")) {
                b.keep("applications", r.body);
                JSONObject known = load().optJSONObject(new JSONObject(r.body).optString("apiKey"));
                if (known == null) return new Backend.Response(403, "{\"code\":10000,\"reason\":\"Bad credentials\"}");
                JSONObject reply = new JSONObject(known.toString()).put("applicationId", ids.incrementAndGet());
                applications.computeIfAbsent(id, k -> new JSONArray()).put(reply);
                b.keep("organizations " + id, String.valueOf(known.getLong("organizationId")));
                return new Backend.Response(200, reply.toString());
            }
            if (rest.equals("/application") && r.method.equals("GET")) {
                return new Backend.Response(200, applications.getOrDefault(id, new JSONArray()).toString());
            }
            if (rest.equals("/push") && r.method.equals("POST")) {
                b.keep("push", r.body);
                return new Backend.Response(200, r.body);
            }
            if (rest.equals("/eventlog") && r.method.equals("POST")) {
                b.keep("eventlog", r.body);
                return new Backend.Response(200, "");
            }
            return new Backend.Response(404, "{\"code\":404}");
        });
    }

    /** The lines of the user's uploaded event logs, one logged event (a JSON text) each, oldest first. */
    public static List<String> eventLog(Backend b, String user) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String log : b.received("eventlog"))
            for (String line : log.split("\n"))
                if (!line.trim().isEmpty() && user.equals(new JSONObject(line).optString("userId"))) lines.add(line);
        return lines;
    }

    /** The API keys this backend knows, each with its application's organization and permissions. */
    private static JSONObject load() throws Exception {
        try (InputStream in = CoreRoutes.class.getResourceAsStream("/backend/applications.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
