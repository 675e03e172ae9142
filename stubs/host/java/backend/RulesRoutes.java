/*
 * Stand-in for the rules and profile endpoints of the backend: GET .../rules serves the published rules
 * file with an ETag (a hash of its text; the app sends the version it holds in an "ETag" request header
 * and gets 304 while it is current); POST .../profile reads the body as a profile object (creation time and
 * attributes) and keeps it under "profile"; any other body (e.g. a JSON string) is refused with 400.
 */
package backend;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class RulesRoutes {

    private RulesRoutes() {
    }

    public static void install(Backend b) {
        b.route("GET", ".*/rules", r -> {
            b.keep("rules fetched", String.valueOf(r.header("ETag")));
            String rules = published(b);
            String etag = "\"" + Integer.toHexString(rules.hashCode()) + "\"";
            if (etag.equals(r.header("ETag")))
                return new Backend.Response(304, "").header("ETag", etag);
            return new Backend.Response(200, rules).header("ETag", etag).header("Content-Type", "text/plain");
        });
        b.route("POST", ".*/profile", r -> {
            Object profile = new JSONTokener(r.body).nextValue();
            if (!(profile instanceof JSONObject) || !((JSONObject) profile).has("creationTime")
                    || ((JSONObject) profile).optJSONObject("attributes") == null)
                return new Backend.Response(400, "{\"code\":400,\"reason\":\"not a profile\"}");
            b.keep("profile", r.body);
            return new Backend.Response(200, "{}");
        });
    }

    /** Makes the next rules download get this text. */
    public static void publish(Backend b, String rules) {
        b.keep("rules", rules);
    }

    private static String published(Backend b) throws IOException {
        List<String> kept = b.received("rules");
        if (!kept.isEmpty())
            return kept.get(kept.size() - 1);
        try (InputStream in = RulesRoutes.class.getResourceAsStream("/backend/rules.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
