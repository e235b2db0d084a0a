// Stand-in for the tier-list web API: serves the players from a JSON file and takes status updates.
package tierapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * GET /api/all-data answers every player held; POST /api/update-status with {"username", "enabled",
 * "preferredGamemode"} changes that player (any case) for the next GET, or answers 404 for an unknown one.
 */
public class TierApiServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Tier API on http://localhost:" + server.getAddress().getPort() + "/api/all-data");
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        JsonObject players = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/all-data", exchange -> {
            synchronized (players) {
                respond(exchange, 200, players.toString());
            }
        });
        server.createContext("/api/update-status", exchange -> {
            JsonObject status = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String username = status.get("username").getAsString();
            synchronized (players) {
                JsonObject player = players.entrySet().stream().filter(entry -> entry.getKey().equalsIgnoreCase(username))
                        .map(Map.Entry::getValue).map(value -> value.getAsJsonObject()).findFirst().orElse(null);
                if (player == null) {
                    respond(exchange, 404, "{\"error\":\"Unknown player\"}");
                    return;
                }
                player.add("enabled", status.get("enabled"));
                player.add("preferredGamemode", status.get("preferredGamemode"));
            }
            respond(exchange, 200, "{\"success\":true}");
        });
        server.start();
        return server;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
