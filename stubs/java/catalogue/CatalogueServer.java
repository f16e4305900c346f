// Stand-in for the app's catalogue server: a small HTTP server on 127.0.0.1 that the app reaches as
// its HTTP proxy (http.proxyHost / http.proxyPort). It answers the token request, the version check,
// the ads setting, the sync and song requests, and serves the images and audio of a data directory
// (catalogue.json, images/, audio/). catalogue.json is read again on every request.
package catalogue;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CatalogueServer {

    /** Table in catalogue.json, the status parameter / answer key, the result answer key. */
    private static final String[][] TABLES = {
            {"albums", "status_update_albums", "resultAlbums"},
            {"songs", "status_update_music", "resultMusic"},
            {"productions", "status_update_production", "resultProduction"},
            {"radios", "status_update_radio", "resultKhmerRadio"},
            {"singers", "status_update_singer", "resultSinger"},
    };

    private static final Gson GSON = new Gson();

    private final File dataDir;
    private final Set<String> keys = Collections.synchronizedSet(new HashSet<String>());
    private final List<Map<String, String>> songRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> syncRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer server;

    public CatalogueServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer server = new CatalogueServer(new File(args[0]));
        System.out.println(server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The directory served, whose catalogue.json tests may change between requests. */
    public File dataDir() {
        return dataDir;
    }

    /** The form parameters of each song request, oldest first. */
    public List<Map<String, String>> songRequests() {
        return new ArrayList<Map<String, String>>(songRequests);
    }

    /** The form parameters of each sync request that passed the token check, oldest first. */
    public List<Map<String, String>> syncRequests() {
        return new ArrayList<Map<String, String>>(syncRequests);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // A proxied request line carries an absolute URI; only its path matters here.
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = readForm(exchange);
        String name = path.substring(path.lastIndexOf('/') + 1);

        if (path.equals("/khmersongweb/abc842947298")) {
            String key = UUID.randomUUID().toString().replace("-", "");
            keys.add(key);
            Map<String, Object> token = new LinkedHashMap<String, Object>();
            token.put("token", key);
            sendJson(exchange, 200, GSON.toJson(token));
        } else if (path.equals("/khmersongweb/viewplaylist893459358")
                || path.equals("/khmersongweb/viewmodeAds893459358")
                || path.equals("/khmersongweb/syn893459358")) {
            if (!hasValidToken(exchange.getRequestHeaders())) {
                send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> data = readData();
            if (path.endsWith("/syn893459358")) {
                syncRequests.add(form);
                sendJson(exchange, 200, GSON.toJson(sync(data, form)));
            } else {
                Object value = path.endsWith("/viewplaylist893459358") ? data.get("versionUnderReview") : data.get("adsPlaylistId");
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("playlistID", String.valueOf(value));
                sendJson(exchange, 200, GSON.toJson(Collections.singletonList(row)));
            }
        } else if (path.equals("/api/abc753554343467583")) {
            songRequests.add(form);
            System.out.println("song request: " + form);
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.contains("/images/")) {
            sendFile(exchange, new File(new File(dataDir, "images"), name), "image/png");
        } else if (path.startsWith("/media/assets/music/") || path.startsWith("/radio/")) {
            sendFile(exchange, new File(new File(dataDir, "audio"), name), "audio/mpeg");
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** token-access must be base64(a key handed out + ":" + the ud-id header). */
    private boolean hasValidToken(Headers headers) {
        String access = headers.getFirst("token-access");
        String udId = headers.getFirst("ud-id");
        if (access == null || udId == null) {
            return false;
        }
        String pair;
        try {
            pair = new String(Base64.getMimeDecoder().decode(access.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = pair.indexOf(':');
        return colon > 0 && keys.contains(pair.substring(0, colon)) && pair.substring(colon + 1).equals(udId);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sync(Map<String, Object> data, Map<String, String> form) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (String[] table : TABLES) {
            List<Map<String, Object>> rows = newerRows((List<Object>) data.get(table[0]), form.get(table[1]));
            if (!rows.isEmpty()) {
                answer.put(table[2], Base64.getEncoder().encodeToString(GSON.toJson(withoutStamps(rows)).getBytes(StandardCharsets.UTF_8)));
                answer.put(table[1], newestStamp(rows));
            }
        }
        List<Map<String, Object>> deletions = newerRows((List<Object>) data.get("deletions"), form.get("status_update_delete"));
        if (!deletions.isEmpty()) {
            answer.put("resultDeleteAll", GSON.toJson(withoutStamps(deletions)));
            answer.put("status_update_delete", newestStamp(deletions));
        }
        return answer;
    }

    /** The rows whose stamp is newer than status (compared as numbers); "" or no status means all. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> newerRows(List<Object> rows, String status) {
        List<Map<String, Object>> newer = new ArrayList<Map<String, Object>>();
        if (rows == null) {
            return newer;
        }
        for (Object row : rows) {
            Map<String, Object> map = (Map<String, Object>) row;
            if (status == null || status.isEmpty() || stamp(map) > Long.parseLong(status.trim())) {
                newer.add(map);
            }
        }
        return newer;
    }

    private static long stamp(Map<String, Object> row) {
        return Long.parseLong(String.valueOf(row.get("stamp")).trim());
    }

    private static String newestStamp(List<Map<String, Object>> rows) {
        Map<String, Object> newest = rows.get(0);
        for (Map<String, Object> row : rows) {
            if (stamp(row) > stamp(newest)) {
                newest = row;
            }
        }
        return String.valueOf(newest.get("stamp"));
    }

    private static List<Map<String, Object>> withoutStamps(List<Map<String, Object>> rows) {
        List<Map<String, Object>> copies = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
            copy.remove("stamp");
            copies.add(copy);
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readData() throws IOException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, "catalogue.json").toPath());
        return GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), Map.class);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
