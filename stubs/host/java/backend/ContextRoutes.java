/*
 * Stand-in for the backend's analytics route that the context client API uses: the URL of the user's client
 * log file. (User deletion, the event log upload and content search are CoreRoutes' and ContentRoutes'.)
 * Requests are kept under "clientlogfile".
 */
package backend;

public final class ContextRoutes {
    private ContextRoutes() {
    }

    public static void install(Backend b) {
        b.route("GET", ".*/analytics/clientlogfile", r -> {
            String user = r.query == null ? "" : r.query.replaceFirst(".*user_id=([^&]*).*", "$1");
            b.keep("clientlogfile", user);
            return new Backend.Response(200, "\"" + b.url() + "/logs/client-" + user + ".log\"");
        });
    }
}
