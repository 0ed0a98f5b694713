// Stand-in for the two Google web services the app calls, served on this machine: the connection
// probe http://www.google.com and the YouTube Data API v3 (search, playlistItems) under
// https://www.googleapis.com/youtube/v3, computed from the videos file named by the system
// property standin.videos.file (a video marked "private" has no thumbnails). The hosts file
// beside it maps both names to 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GoogleWebStandIn {
    private static boolean started;

    /** Starts both servers once per JVM; the data file is read again at every request. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        try {
            HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            probe.createContext("/", exchange -> send(exchange, 200, "OK"));
            probe.start();

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] password = System.getProperty("standin.password").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS", "Conscrypt");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            api.setHttpsConfigurator(new HttpsConfigurator(tls));
            api.createContext("/youtube/v3/", GoogleWebStandIn::youtube);
            api.start();
        } catch (BindException alreadyServed) {
            // Another class loader of this JVM serves them already.
        }
        started = true;
    }

    private static void youtube(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JsonObject data;
            try (Reader reader = new FileReader(System.getProperty("standin.videos.file"))) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
            if (!data.get("key").getAsString().equals(query.get("key"))) {
                send(exchange, 403, error(403, "The request is missing a valid API key."));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            List<JsonObject> items = new ArrayList<>();
            String kind;
            if (path.endsWith("/search")) {
                kind = "youtube#searchListResponse";
                for (JsonElement element : data.getAsJsonArray("videos")) {
                    JsonObject video = element.getAsJsonObject();
                    String videoKind = video.has("kind") ? video.get("kind").getAsString() : "youtube#video";
                    boolean live = video.has("live") && video.get("live").getAsBoolean();
                    // Search here keeps only the file's videos of the requested channel, so a
                    // request without channelId finds nothing and the q term is ignored, unlike
                    // the real search, which matches across YouTube.
                    if (!text(video, "channelId").equals(query.get("channelId"))
                            || ("live".equals(query.get("eventType")) && !live)
                            || ("video".equals(query.get("type")) && !videoKind.equals("youtube#video"))) {
                        continue;
                    }
                    JsonObject id = new JsonObject();
                    id.addProperty("kind", videoKind);
                    // Channel and playlist results get only a kind in their id here, where the
                    // real API adds their channelId or playlistId.
                    if (videoKind.equals("youtube#video")) {
                        id.addProperty("videoId", text(video, "videoId"));
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#searchResult");
                    item.add("id", id);
                    JsonObject snippet = snippet(video);
                    snippet.addProperty("liveBroadcastContent", live ? "live" : "none");
                    item.add("snippet", snippet);
                    items.add(item);
                }
                // Newest first by comparing publishedAt text; any other order keeps the file's
                // order, while the real API orders by relevance when none is given.
                if ("date".equals(query.get("order"))) {
                    items.sort((a, b) -> text(b.getAsJsonObject("snippet"), "publishedAt").compareTo(text(a.getAsJsonObject("snippet"), "publishedAt")));
                }
            } else if (path.endsWith("/playlistItems")) {
                kind = "youtube#playlistItemListResponse";
                for (JsonElement element : data.getAsJsonArray("videos")) {
                    JsonObject video = element.getAsJsonObject();
                    if (!text(video, "playlistId").equals(query.get("playlistId"))) {
                        continue;
                    }
                    JsonObject snippet = snippet(video);
                    snippet.addProperty("playlistId", text(video, "playlistId"));
                    snippet.addProperty("position", items.size());
                    JsonObject resource = new JsonObject();
                    resource.addProperty("kind", "youtube#video");
                    resource.addProperty("videoId", text(video, "videoId"));
                    snippet.add("resourceId", resource);
                    JsonObject item = new JsonObject();
                    item.addProperty("kind", "youtube#playlistItem");
                    item.add("snippet", snippet);
                    items.add(item);
                }
            } else {
                send(exchange, 404, error(404, "Not found: " + path));
                return;
            }
            int max = query.containsKey("maxResults") ? Math.min(50, Integer.parseInt(query.get("maxResults"))) : 5;
            String token = query.get("pageToken");
            // Page tokens here are P and a start offset, as P5 for the sixth item onward; a
            // malformed one throws and answers 400.
            int from = token == null ? 0 : Integer.parseInt(token.substring(1));
            JsonObject answer = new JsonObject();
            answer.addProperty("kind", kind);
            if (from + max < items.size()) {
                answer.addProperty("nextPageToken", "P" + (from + max));
            }
            JsonObject pageInfo = new JsonObject();
            pageInfo.addProperty("totalResults", items.size());
            pageInfo.addProperty("resultsPerPage", max);
            answer.add("pageInfo", pageInfo);
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(items.size(), from + max); i++) {
                page.add(items.get(i));
            }
            answer.add("items", page);
            send(exchange, 200, answer.toString());
        } catch (RuntimeException e) {
            send(exchange, 400, error(400, String.valueOf(e)));
        }
    }

    private static JsonObject snippet(JsonObject video) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("publishedAt", text(video, "publishedAt"));
        snippet.addProperty("channelId", text(video, "channelId"));
        snippet.addProperty("title", text(video, "title"));
        snippet.addProperty("description", text(video, "description"));
        // Only the high thumbnail is given, where the real snippet also carries default and medium
        // sizes, among others.
        JsonObject high = new JsonObject();
        high.addProperty("url", "https://i.ytimg.com/vi/" + text(video, "videoId") + "/hqdefault.jpg");
        JsonObject thumbnails = new JsonObject();
        // A private or deleted video comes with no thumbnails.
        if (!(video.has("private") && video.get("private").getAsBoolean())) {
            thumbnails.add("high", high);
        }
        snippet.add("thumbnails", thumbnails);
        return snippet;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    /**
     * Errors carry just code and message, without the errors list and status that Google's API
     * errors include.
     */
    private static String error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject outer = new JsonObject();
        outer.add("error", inner);
        return outer.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
