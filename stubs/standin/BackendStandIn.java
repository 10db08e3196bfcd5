package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the SDK's backend (the loaders built on MsgHttpLoader; the manifest's JC_BACKEND_URL points them
 * here). Every request under {@value #PREFIX} is answered with the data file named after the path's last segment,
 * {@code backend/<segment>.json} beside this class (e.g. /v4/scheme/otstrategy → backend/otstrategy.json); a path
 * with no data file gets 404. Bodies posted to the track-log path (last segment {@value #TRACK_LOG}) are kept in
 * {@link #trackLogs}.
 */
public final class BackendStandIn {
    public static final String PREFIX = "/v4/";
    public static final String TRACK_LOG = "tracklog";

    /** Bodies posted to the track-log path, oldest first. */
    public final List<String> trackLogs = new CopyOnWriteArrayList<>();

    private final File dataDir;

    BackendStandIn(StandInServer server) {
        dataDir = new File(server.dir, "backend");
        server.http.createContext(PREFIX, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String body = read(exchange.getRequestBody());
            if (TRACK_LOG.equals(name)) {
                trackLogs.add(body);
            }
            File file = new File(dataDir, name + ".json");
            if (name.isEmpty() || !file.isFile()) {
                send(exchange, 404, "{\"code\":404,\"msg\":\"no data for " + name + "\"}");
                return;
            }
            send(exchange, 200, Files.readString(file.toPath(), StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
