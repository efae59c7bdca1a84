/*
 * Stand-in for the game's update server (stubs/; the real server can't be had), a role of the game
 * server stand-in (GameServer), registered at the update servers' name "/update/" (the app's
 * GameConfig.DefaultConfig remote paths). It answers the app's periodic update check
 *   /update/check/<versionTag>/<appKey>      e.g. /update/check/fd1gdx_1/fd1gdx
 * with {"count": <level packs>, "nv": <package id of a newer app version>}, derived from the data
 * folder of the game server:
 *   count  the level packs the server holds (the highest pack number in data/packs, as the version
 *          answer's availableLevelPacksCount)
 *   nv     data/game.json's newPackageId, only when its gameVersion is above the game version that
 *          ends the tag ("<game id>_<game version>"); left out otherwise
 */
package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UpdateCheckHandler implements HttpHandler, GameServer.Module {

    public static final String PATH = "/update/";

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.register(PATH, this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf("/check/");
            String[] args = at < 0 ? new String[0] : path.substring(at + "/check/".length()).split("/");
            if (args.length != 2 || args[0].isEmpty() || args[1].isEmpty()) {
                GameServer.send(exchange, 404, "text/plain", ("unknown update path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            GameServer.send(exchange, 200, "application/json; charset=utf-8",
                    answer(args[0]).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The answer to a check from the app version named by versionTag.
     */
    public JsonObject answer(String versionTag) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("count", server.getAvailablePackCount());
        JsonObject version = JsonParser.parseString(server.readText("game.json")).getAsJsonObject();
        String newPackageId = version.has("newPackageId") ? version.get("newPackageId").getAsString() : "";
        int newest = version.has("gameVersion") ? version.get("gameVersion").getAsInt() : 0;
        if (!newPackageId.isEmpty() && newest > tagVersion(versionTag)) {
            answer.addProperty("nv", newPackageId);
        }
        return answer;
    }

    /** The number after the tag's last "_", 0 if there is none. */
    private static int tagVersion(String versionTag) {
        try {
            return Integer.parseInt(versionTag.substring(versionTag.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
