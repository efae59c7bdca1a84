/*
 * Stand-in for the game's servers (stubs/): a small HTTP server on loopback that answers what the
 * game asks its servers, from the files in stubs/gameserver/data. One server plays every role; the
 * path after the port tells the role apart, as the app's settings (GameConfig.DefaultConfig) name
 * them:
 *   /game/config/<game id>[?zipb64=true]  the version and game data (GameVersion JSON, built from
 *   /game/hello                           data/game.json and the packs in data/packs)
 *   /packs/<pack id>                      a pack as a zip of data/packs/<pack id>/, made per request
 * Other roles are added by classes of this package that implement GameServer.Module: start() finds
 * them and lets each register its paths.
 */
package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {

    public static final int DEFAULT_PORT = 18080;

    /**
     * A role of the stand-in that lives in its own file: a public class of this package with a
     * no-arg constructor. start() registers every module it finds.
     */
    public interface Module {
        void register(GameServer server);
    }

    private final int port;
    private final File dataDir;
    private final Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();
    private HttpServer server;

    public GameServer() {
        this(DEFAULT_PORT);
    }

    public GameServer(int port) {
        this(port, new File(System.getProperty("gameserver.data", "stubs/gameserver/data")));
    }

    public GameServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
        register("/game/config/", this::handleVersion);
        register("/game/hello", this::handleVersion);
        register("/packs/", this::handlePack);
    }

    /**
     * Serves every request whose path starts with pathPrefix; the longest matching prefix wins.
     */
    public synchronized void register(String pathPrefix, HttpHandler handler) {
        handlers.put(pathPrefix, handler);
    }

    public File getDataDir() {
        return dataDir;
    }

    public int getPort() {
        return port;
    }

    public synchronized void start() throws IOException {
        for (Module module : findModules()) {
            module.register(this);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Starts the stand-in: args[0] is the port (default 18080). */
    public static void main(String[] args) throws IOException {
        GameServer gameServer = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        gameServer.start();
        System.out.println("game server stand-in on http://127.0.0.1:" + gameServer.getPort()
                + "/ serving " + gameServer.getDataDir().getAbsolutePath() + " paths " + gameServer.handlers.keySet());
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = null;
        String match = "";
        synchronized (this) {
            for (Map.Entry<String, HttpHandler> entry : handlers.entrySet()) {
                if (path.startsWith(entry.getKey()) && entry.getKey().length() > match.length()) {
                    match = entry.getKey();
                    handler = entry.getValue();
                }
            }
        }
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no handler for " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("game server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> " + exchange.getResponseCode());
    }

    // --- the game server's own roles -------------------------------------------------------------

    /**
     * The version answer: data/game.json with gameData.availableLevelPacksCount set to the highest
     * pack number in data/packs. Zipped (one entry) and Base64-encoded when asked with zipb64=true.
     */
    private void handleVersion(HttpExchange exchange) throws IOException {
        JsonObject version = JsonParser.parseString(readText("game.json")).getAsJsonObject();
        if (!version.has("gameData")) {
            version.add("gameData", new JsonObject());
        }
        version.getAsJsonObject("gameData").addProperty("availableLevelPacksCount", getAvailablePackCount());
        byte[] json = version.toString().getBytes(StandardCharsets.UTF_8);
        if ("true".equals(query(exchange).get("zipb64"))) {
            byte[] zipped = Base64.getEncoder().encode(zip("config.json", json));
            send(exchange, 200, "text/plain; charset=utf-8", zipped);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", json);
        }
    }

    /** A pack's folder as a zip holding a top-level folder named by the pack id. */
    private void handlePack(HttpExchange exchange) throws IOException {
        String packId = exchange.getRequestURI().getPath().substring("/packs/".length());
        File packDir = new File(new File(dataDir, "packs"), packId);
        if (packId.isEmpty() || packId.contains("/") || packId.contains("..") || !packDir.isDirectory()) {
            send(exchange, 404, "text/plain", ("no pack " + packId).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(packId + "/"));
        zip.closeEntry();
        File[] files = packDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(packId + "/" + file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        zip.close();
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    /**
     * The highest pack number among the folders of data/packs (named prefix_number), 0 if none.
     */
    public int getAvailablePackCount() {
        int count = 0;
        File[] packs = new File(dataDir, "packs").listFiles();
        if (packs != null) {
            for (File pack : packs) {
                String name = pack.getName();
                int sep = name.lastIndexOf('_');
                if (pack.isDirectory() && sep >= 0) {
                    try {
                        count = Math.max(count, Integer.parseInt(name.substring(sep + 1)));
                    } catch (NumberFormatException e) {
                        // not a numbered pack
                    }
                }
            }
        }
        return count;
    }

    // --- helpers for handlers ---------------------------------------------------------------------

    /** A file of the data folder as UTF-8 text. */
    public String readText(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The request's query parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static byte[] zip(String entryName, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(content);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** The Module classes of this package, where its classes are: a folder or a jar. */
    private List<Module> findModules() throws IOException {
        List<Module> modules = new ArrayList<Module>();
        ClassLoader loader = GameServer.class.getClassLoader();
        Enumeration<URL> roots = loader.getResources("gameserver");
        List<String> names = new ArrayList<String>();
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                String[] files = new File(URLDecoder.decode(root.getPath(), StandardCharsets.UTF_8)).list();
                if (files != null) {
                    for (String file : files) {
                        names.add(file);
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith("gameserver/") && entry.indexOf('/', "gameserver/".length()) < 0) {
                        names.add(entry.substring("gameserver/".length()));
                    }
                }
            }
        }
        for (String name : names) {
            if (!name.endsWith(".class") || name.contains("$")) {
                continue;
            }
            try {
                Class<?> type = Class.forName("gameserver." + name.substring(0, name.length() - ".class".length()), true, loader);
                if (Module.class.isAssignableFrom(type) && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
                    modules.add((Module) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IOException("cannot start module " + name, e);
            }
        }
        return modules;
    }
}
