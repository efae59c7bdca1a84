// Stand-in for the ad server (AdVar), a role of the game server stand-in (GameServer; the real server can't be
// had): answers, from the files of its folder (data/ads of the game server's data), the ad config of an app, the
// promo images, and takes the ad-close statistics, which it counts and appends to a log file
// (target/gameserver/closeAd.log). Paths, after the prefix it is registered at (the ad servers' name, "/ads/"):
//   config/<appId>                  -> the file config/<appId>.json (application/json)
//   resource/<appId>?resId=<id>     -> the file resource/<id> (the image bytes)
//   closeAd/<placement>?vendorId=.. -> recorded; answers "OK"
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServerHandler implements HttpHandler, GameServer.Module {

    public static final String PATH = "/ads/";

    private File dataDir;
    private final File closeLog;
    private final List<String> closes = new ArrayList<>();
    private final Map<String, Integer> closeCounts = new HashMap<>();

    /**
     * Serves stubs/gameserver/data/ads and logs the closes to target/gameserver/closeAd.log.
     */
    public AdServerHandler() {
        this(new File("stubs/gameserver/data/ads"), new File("target/gameserver/closeAd.log"));
    }

    public AdServerHandler(File dataDir, File closeLog) {
        this.dataDir = dataDir;
        this.closeLog = closeLog;
    }

    /**
     * Serves the ads folder of the game server's data.
     */
    @Override
    public void register(GameServer server) {
        this.dataDir = new File(server.getDataDir(), "ads");
        server.register(PATH, this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            int at;
            if ((at = path.indexOf("/resource/")) >= 0) {
                String resId = queryParam(query, "resId");
                File file = resId != null ? dataFile("resource", resId) : null;
                if (file == null || !file.isFile()) {
                    reply(exchange, 404, "text/plain", "no resource " + resId);
                } else {
                    reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
            } else if ((at = path.indexOf("/closeAd/")) >= 0) {
                String record = path.substring(at + "/closeAd/".length()) + (query != null ? "?" + query : "");
                recordClose(record, queryParam(query, "vendorId"));
                reply(exchange, 200, "text/plain", "OK");
            } else if ((at = path.indexOf("/config/")) >= 0) {
                String appId = path.substring(at + "/config/".length());
                File file = dataFile("config", appId + ".json");
                if (file == null || !file.isFile()) {
                    reply(exchange, 404, "text/plain", "no config for " + appId);
                } else {
                    reply(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
                }
            } else {
                reply(exchange, 404, "text/plain", "unknown ad server path " + path);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * @return every close recorded so far, as "<placement>?<query>", oldest first
     */
    public synchronized List<String> getCloses() {
        return new ArrayList<>(closes);
    }

    /**
     * @return how many closes a vendor code (e.g. "si", "vu") has had
     */
    public synchronized int getCloseCount(String vendorId) {
        Integer count = closeCounts.get(vendorId);
        return count != null ? count : 0;
    }

    private synchronized void recordClose(String record, String vendorId) throws IOException {
        closes.add(record);
        closeCounts.put(vendorId, getCloseCount(vendorId) + 1);
        if (closeLog != null) {
            File dir = closeLog.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Files.write(closeLog.toPath(), (record + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /**
     * A file of the folder; names that would leave it give null.
     */
    private File dataFile(String dir, String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            return null;
        }
        return new File(new File(dataDir, dir), name);
    }

    private static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
