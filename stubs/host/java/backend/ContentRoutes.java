/*
 * Stand-in for the backend's content routes: content search by attributes, content for a place event (of the
 * place, and of the organization the event names) and content by id, answered from resources/backend/content.json.
 * Place events are kept under "content-place".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public final class ContentRoutes {
    private ContentRoutes() {
    }

    public static void install(Backend b) throws Exception {
        final JSONArray content = load();
        b.route("POST", ".*/users/[^/]+/content/search/contentattributes", r -> {
            JSONObject wanted = new JSONObject(r.body).optJSONObject("searchAttributes");
            JSONArray out = new JSONArray();
            for (int i = 0; i < content.length(); i++) {
                JSONObject attrs = attributes(content.getJSONObject(i));
                if (wanted != null && matchesAny(attrs, wanted)) out.put(descriptor(content.getJSONObject(i)));
            }
            return new Backend.Response(200, out.toString());
        });
        b.route("POST", ".*/users/[^/]+/content/search", r -> {
            b.keep("content-place", r.body);
            JSONObject event = new JSONObject(r.body);
            long placeId = event.optLong("placeId", -1);
            JSONArray out = new JSONArray();
            for (int i = 0; i < content.length(); i++) {
                if (content.getJSONObject(i).getLong("organizationId") != event.optLong("organizationId", -1)) continue;
                JSONArray places = content.getJSONObject(i).getJSONArray("placeIds");
                for (int j = 0; j < places.length(); j++)
                    if (places.getLong(j) == placeId) out.put(descriptor(content.getJSONObject(i)));
            }
            return new Backend.Response(200, out.toString());
        });
        b.route("GET", ".*/users/[^/]+/content/([^/]+)", r -> {
            for (int i = 0; i < content.length(); i++)
                if (content.getJSONObject(i).getString("uuid").equals(r.match.group(1)))
                    return new Backend.Response(200, descriptor(content.getJSONObject(i)).toString());
            return new Backend.Response(404, "{\"code\":404,\"reason\":\"no such content\"}");
        });
    }

    private static JSONArray load() throws Exception {
        try (InputStream in = ContentRoutes.class.getResourceAsStream("/backend/content.json");
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONArray("content");
        }
    }

    private static JSONObject attributes(JSONObject item) {
        JSONObject ca = item.optJSONObject("contentAttributes");
        return ca == null ? new JSONObject() : ca.optJSONObject("attributes");
    }

    private static boolean matchesAny(JSONObject attrs, JSONObject wanted) throws Exception {
        for (java.util.Iterator<String> keys = wanted.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray values = wanted.getJSONArray(key);
            for (int i = 0; i < values.length(); i++)
                if (attrs != null && String.valueOf(values.get(i)).equals(attrs.optString(key, null))) return true;
        }
        return false;
    }

    private static JSONObject descriptor(JSONObject item) throws Exception {
        JSONObject d = new JSONObject(item.toString());
        d.remove("placeIds");
        d.remove("organizationId");
        return d;
    }
}
