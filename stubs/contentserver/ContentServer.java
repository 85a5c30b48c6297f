// Stand-in for the app's backend (layout, content, search and drama JSON, the year/cast/genre
// searches) and for the Brightcove playback API that the Catalog stand-in calls. Serves the JSON
// files beside this class, read from the directory in System property "contentserver.dir".
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.concurrent.Executors;

public class ContentServer {

    private static final String PLAYBACK = "/playback/v1/accounts/";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "contentserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Content server serving " + dir() + " at http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    static String dir() {
        return System.getProperty("contentserver.dir", "stubs/contentserver");
    }

    static String readFile(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(dir(), name)), StandardCharsets.UTF_8);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String body = route(ex);
            if (body == null) {
                send(ex, 404, "{\"error\":\"not found\"}");
            } else {
                send(ex, 200, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** Returns the JSON body for the request, or null for 404. */
    static String route(HttpExchange ex) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (method.equals("POST")) {
            if (path.equals("/search/year")) return search("year", formValue(ex));
            if (path.equals("/search/cast")) return search("char", formValue(ex));
            if (path.equals("/search/genre")) return search("genres", formValue(ex));
            return null;
        }
        if (!method.equals("GET")) return null;
        if (path.equals("/layout.json") || path.equals("/content.json") || path.equals("/search.json")) {
            return readFile(path.substring(1));
        }
        if (path.startsWith("/drama/")) {
            JSONObject drama = new JSONObject(readFile("dramas.json")).optJSONObject(path.substring("/drama/".length()));
            return drama == null ? null : drama.toString();
        }
        // No policy key header is checked; the Brightcove Playback API rejects a request that
        // lacks one.
        if (path.startsWith(PLAYBACK)) {
            // <accountId>/videos/<id> or <accountId>/playlists/<id>; the account id is ignored.
            String[] parts = path.substring(PLAYBACK.length()).split("/");
            if (parts.length != 3) return null;
            JSONObject playback = new JSONObject(readFile("playback.json"));
            JSONObject videos = playback.getJSONObject("videos");
            if (parts[1].equals("videos")) {
                JSONObject video = videos.optJSONObject(parts[2]);
                return video == null ? null : video.toString();
            }
            if (parts[1].equals("playlists")) {
                JSONObject playlist = playback.getJSONObject("playlists").optJSONObject(parts[2]);
                if (playlist == null) return null;
                String limitParam = queryParam(ex.getRequestURI().getRawQuery(), "limit");
                int limit = limitParam == null ? Integer.MAX_VALUE : Integer.parseInt(limitParam);
                JSONArray ids = playlist.getJSONArray("videos");
                JSONArray list = new JSONArray();
                for (int i = 0; i < ids.length() && list.length() < limit; i++) {
                    list.put(videos.getJSONObject(ids.getString(i)));
                }
                JSONObject out = new JSONObject();
                out.put("id", parts[2]);
                out.put("name", playlist.getString("name"));
                out.put("videos", list);
                return out.toString();
            }
        }
        return null;
    }

    /** Dramas whose field equals value (year) or whose array field contains value (char, genres). */
    static String search(String field, String value) throws IOException, JSONException {
        JSONObject dramas = new JSONObject(readFile("dramas.json"));
        JSONArray result = new JSONArray();
        Iterator<String> keys = dramas.keys();
        while (keys.hasNext()) {
            JSONObject d = dramas.getJSONObject(keys.next());
            boolean match = false;
            JSONArray arr = d.optJSONArray(field);
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    if (arr.getString(i).equals(value)) match = true;
                }
            } else {
                match = d.optString(field).equals(value);
            }
            if (match) {
                JSONObject item = new JSONObject();
                item.put("title", d.getString("title"));
                item.put("poster", d.getString("posterPath"));
                item.put("pid", d.getString("pid"));
                item.put("blockInCA", d.getBoolean("blockInCA"));
                item.put("blockInUSA", d.getBoolean("blockInUSA"));
                result.put(item);
            }
        }
        return result.toString();
    }

    static String formValue(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) buf.write(b, 0, n);
        String value = queryParam(new String(buf.toByteArray(), StandardCharsets.UTF_8), "value");
        return value == null ? "" : value;
    }

    /** The URL-decoded value of name in an a=1&b=2 string, or null. */
    static String queryParam(String query, String name) throws IOException {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(key, "UTF-8").equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
