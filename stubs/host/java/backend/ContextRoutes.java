/*
 * Stand-in for the backend's analytics route that the context client API uses: the URL of the user's client
 * log file, as text; that URL serves the lines of the user's event log uploads. (User deletion, the event log
 * upload and content search are CoreRoutes' and ContentRoutes'.) Requests are kept under "clientlogfile".
 */
package backend;

public final class ContextRoutes {
    private ContextRoutes() {
    }

    public static void install(Backend b) {
        b.route("GET", ".*/analytics/clientlogfile", r -> {
            String user = r.query == null ? "" : r.query.replaceFirst(".*user_id=([^&]*).*", "$1");
            b.keep("clientlogfile", user);
            return new Backend.Response(200, b.url() + "/logs/client-" + user + ".log").header("Content-Type", "text/plain");
        });
        b.route("GET", "/logs/client-([^/]+)\\.log", r -> {
            StringBuilder lines = new StringBuilder();
            for (String line : CoreRoutes.eventLog(b, r.match.group(1))) lines.append(line).append('\n');
            return new Backend.Response(200, lines.toString()).header("Content-Type", "text/plain");
        });
    }
}
