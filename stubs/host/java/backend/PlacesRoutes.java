/*
 * Stand-in for the backend's place routes: the user's private places (list, create, update, delete, kept in
 * memory for the user in the URL, with ids given here, until that user is deleted; each change is also kept under
 * "places"), the organization places and the place bubble (a 5 km circle around the given latitude/longitude with
 * the organization places whose centres lie in it), both for the organizations of the user's applications and
 * answered from resources/backend/places.json, and the user's place events: an arrival ("AT") for each visit the user
 * posted (kept under "visits") and a departure ("LEFT") for each PLACE_LEFT entry of the user's uploaded event logs,
 * with the place and time they were sent with, oldest first.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public final class PlacesRoutes {
    private PlacesRoutes() {
    }

    public static void install(Backend b) throws Exception {
        final JSONObject data = load();
        final Map<String, Map<Long, JSONObject>> byUser = new ConcurrentHashMap<>();
        final Function<Backend.Request, Map<Long, JSONObject>> placesOf = r -> {
            byUser.keySet().removeAll(b.received("deleted"));
            return byUser.computeIfAbsent(r.match.group(1), k -> new TreeMap<>());
        };
        final AtomicLong ids = new AtomicLong(1000);
        b.route("GET", ".*/users/([^/]+)/places", r -> {
            Map<Long, JSONObject> places = placesOf.apply(r);
            synchronized (places) {
                return new Backend.Response(200, new JSONArray(places.values()).toString());
            }
        });
        b.route("POST", ".*/users/([^/]+)/places", r -> {
            b.keep("places", "POST " + r.body);
            JSONObject place = new JSONObject(r.body);
            place.put("id", ids.incrementAndGet());
            JSONObject circle = place.optJSONObject("geoFenceCircle");
            if (circle != null) {
                circle.put("id", ids.incrementAndGet());
                if (circle.optJSONObject("center") != null) circle.getJSONObject("center").put("id", ids.incrementAndGet());
            }
            Map<Long, JSONObject> places = placesOf.apply(r);
            synchronized (places) {
                places.put(place.getLong("id"), place);
            }
            return new Backend.Response(200, place.toString());
        });
        b.route("PUT", ".*/users/([^/]+)/places/(\\d+)", r -> {
            b.keep("places", "PUT " + r.body);
            long id = Long.parseLong(r.match.group(2));
            Map<Long, JSONObject> places = placesOf.apply(r);
            synchronized (places) {
                if (!places.containsKey(id)) return new Backend.Response(404, "{\"code\":404,\"reason\":\"no such place\"}");
                JSONObject place = new JSONObject(r.body).put("id", id);
                places.put(id, place);
                return new Backend.Response(200, place.toString());
            }
        });
        b.route("DELETE", ".*/users/([^/]+)/places/(\\d+)", r -> {
            b.keep("places", "DELETE " + r.match.group(2));
            Map<Long, JSONObject> places = placesOf.apply(r);
            synchronized (places) {
                return places.remove(Long.parseLong(r.match.group(2))) == null
                        ? new Backend.Response(404, "{\"code\":404,\"reason\":\"no such place\"}")
                        : new Backend.Response(204, "");
            }
        });
        b.route("GET", ".*/users/([^/]+)/organizationplaces", r -> new Backend.Response(200, ofUser(b, r, data).toString()));
        b.route("GET", ".*/users/([^/]+)/placebubble", r -> {
            Map<String, Double> q = new TreeMap<>();
            for (String kv : r.query.split("&")) {
                q.put(kv.substring(0, kv.indexOf('=')), Double.valueOf(kv.substring(kv.indexOf('=') + 1)));
            }
            double lat = q.get("latitude"), lng = q.get("longitude"), radius = 5000;
            JSONArray inside = new JSONArray();
            JSONArray all = ofUser(b, r, data);
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i).getJSONObject("geoFenceCircle").getJSONObject("center");
                if (metres(lat, lng, c.getDouble("latitude"), c.getDouble("longitude")) <= radius) inside.put(all.get(i));
            }
            return new Backend.Response(200, new JSONObject().put("latitude", lat).put("longitude", lng)
                    .put("radius", radius).put("places", inside).toString());
        });
        final Map<String, List<JSONObject>> arrivals = new ConcurrentHashMap<>();
        b.route("POST", ".*/users/([^/]+)/visits", r -> {
            b.keep("visits", r.body);
            JSONObject visit = new JSONObject(r.body);
            arrivals.computeIfAbsent(r.match.group(1), k -> new CopyOnWriteArrayList<>())
                    .add(event("AT", visit.getLong("placeId"), visit.getLong("time")));
            return new Backend.Response(204, "");
        });
        b.route("GET", ".*/users/([^/]+)/placeevents", r -> {
            List<JSONObject> events = new ArrayList<>(arrivals.getOrDefault(r.match.group(1), new ArrayList<>()));
            for (String line : CoreRoutes.eventLog(b, r.match.group(1))) {
                JSONObject logged = new JSONObject(line);
                if ("PLACE_LEFT".equals(logged.optString("type")))
                    events.add(event("LEFT", Long.parseLong(logged.getJSONObject("attributes").getString("PLACE_ID")),
                            Long.parseLong(logged.getString("timestamp"))));
            }
            events.sort(Comparator.comparingLong(e -> e.optLong("time")));
            return new Backend.Response(200, new JSONArray(events).toString());
        });
    }

    /** The organization places of the organizations that the applications of the user in the URL belong to. */
    private static JSONArray ofUser(Backend b, Backend.Request r, JSONObject data) throws Exception {
        List<String> organizations = b.received("organizations " + r.match.group(1));
        JSONArray all = data.getJSONArray("organizationPlaces"), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (organizations.contains(String.valueOf(all.getJSONObject(i).optLong("organizationId")))) mine.put(all.get(i));
        return mine;
    }

    private static JSONObject event(String type, long placeId, long time) throws Exception {
        return new JSONObject().put("eventType", type).put("placeType", "ORGANIZATION").put("placeId", placeId).put("time", time);
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JSONObject load() throws Exception {
        try (InputStream in = PlacesRoutes.class.getResourceAsStream("/backend/places.json");
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
