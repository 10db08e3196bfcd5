package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the SSP ad server of com.norvabex.sspsdk (its caller points SspConfig here):
 * <ul>
 * <li>{@value #MIXER} — the ad request. The "ee" parameter is decrypted with "rid"; the ad is picked from
 * {@code ssp/inventory.json} by slot code ("azd") and request type ("y"); the JSON answer is encrypted with the same
 * rid. Each answer carries the slot code in "pbp" and "inv", so every pingback about it says "azd".</li>
 * <li>{@value #TRACK} — tracking GETs (cupid, adx, third-party), answered "ok".</li>
 * <li>{@value #PINGBACK} — pingback POSTs (URL-encoded JSON), kept decoded.</li>
 * <li>{@value #FILES} — creatives, landing page and APK from {@code ssp/files/}.</li>
 * </ul>
 * The cipher is the SDK's: XOR with the key's bytes (only its last 20 when longer), then Base64.
 */
public final class SspStandIn {
    public static final String MIXER = "/ssp/mixer";
    public static final String TRACK = "/ssp/track/";
    public static final String PINGBACK = "/ssp/pingback";
    public static final String FILES = "/ssp/files/";

    /** Decrypted parameters of each ad request, oldest first. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Path and query of each tracking GET, oldest first. */
    public final List<String> trackings = new CopyOnWriteArrayList<>();
    /** Each pingback's JSON, oldest first. */
    public final List<String> pingbacks = new CopyOnWriteArrayList<>();

    private final File dir;
    private final JSONObject inventory;

    SspStandIn(StandInServer server) throws IOException {
        dir = new File(server.dir, "ssp");
        String text = Files.readString(new File(dir, "inventory.json").toPath(), StandardCharsets.UTF_8);
        try {
            inventory = new JSONObject(text.replace("${base}", StandInServer.BASE_URL));
        } catch (JSONException e) {
            throw new IOException("ssp/inventory.json: " + e.getMessage(), e);
        }
        server.http.createContext(MIXER, this::mixer);
        server.http.createContext(TRACK, exchange -> {
            trackings.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.http.createContext(PINGBACK, exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            pingbacks.add(URLDecoder.decode(body.toString(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.http.createContext(FILES, exchange -> {
            File file = new File(new File(dir, "files"), exchange.getRequestURI().getPath().substring(FILES.length()));
            if (file.getName().isEmpty() || !file.isFile()) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        });
    }

    public static String encrypt(String text, String key) {
        return Base64.getEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String decrypt(String text, String key) {
        return new String(xor(Base64.getDecoder().decode(text), key), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] bytes, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int offset = Math.max(0, k.length - 20);
        int length = k.length - offset;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= k[offset + i % length];
        }
        return bytes;
    }

    private void mixer(HttpExchange exchange) throws IOException {
        Map<String, String> outer = parseQuery(exchange.getRequestURI().getRawQuery());
        String rid = outer.get("rid");
        if (rid == null || rid.isEmpty() || outer.get("ee") == null) {
            send(exchange, 400, new byte[0]);
            return;
        }
        Map<String, String> params = parseQuery(decrypt(outer.get("ee"), rid));
        requests.add(params);
        try {
            send(exchange, 200, encrypt(answer(params, rid).toString(), rid).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private JSONObject answer(Map<String, String> params, String rid) throws JSONException {
        String code = params.get("azd");
        JSONObject response = new JSONObject(inventory.getJSONObject("response").toString());
        response.put("requestId", "req-" + rid.substring(0, 8));
        response.put("pbp", new JSONObject().put("azd", code));
        response.put("inv", new JSONObject().put("azd", code));
        JSONArray ads = inventory.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject entry = ads.getJSONObject(i);
            if (!entry.getString("code").equals(code) || !String.valueOf(entry.getInt("type")).equals(params.get("y"))) {
                continue;
            }
            JSONObject slot = new JSONObject(entry.getJSONObject("slot").toString());
            // the booking window, read for splash: from an hour ago to a day ahead
            long now = System.currentTimeMillis() / 1000;
            slot.put("orderItemStartTime", now - 3600).put("orderItemEndTime", now + 86400);
            response.put("adSlots", new JSONArray().put(slot));
            JSONObject top = entry.optJSONObject("top");
            if (top != null) {
                for (Iterator<String> keys = top.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    response.put(key, top.get(key));
                }
            }
            break;
        }
        return response;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        try (exchange) {
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
