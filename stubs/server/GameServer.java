// Stand-in for the game's HTTP server that Utils.QueryUtils talks to (the real one can't be had).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET bonus/daily|level: a whole number. GET toplist[/en]/sum|average/identification/name: the
 * first ROWS players as JSON UserModel rows (id = rank), then one row whose id is the asking
 * player's rank (an unknown player ranks after the last). POST removal: records the notice, "OK".
 * POST player (identification, name, country, gender, points, passed): stores the player, or
 * updates the one with that identification and name (players on one phone share an
 * identification), stamped now, so both lists rank it with the others; "OK".
 * Players come from stubs/server/players.csv (relative to the project dir); the English list is
 * the same. Run alone: java -cp target/classes server.GameServer [port]
 */
public class GameServer {

    static final String PLAYERS = "stubs/server/players.csv";
    static final int ROWS = 49;
    static final int DAILY_BONUS = 30, LEVEL_BONUS = 75;

    private static HttpServer server;
    /** Removal notices received, as their form bodies. */
    public static final List<String> notices = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        start(port);
        System.out.println("Game server stand-in on http://localhost:" + port + "/");
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        List<String[]> players = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(PLAYERS), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) players.add(line.split(";"));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/bonus/", ex -> answer(ex,
                String.valueOf(ex.getRequestURI().getPath().endsWith("/daily") ? DAILY_BONUS : LEVEL_BONUS)));
        server.createContext("/toplist/", ex -> answer(ex, topList(players, ex.getRequestURI().getRawPath())));
        server.createContext("/removal", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                notices.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            answer(ex, "OK");
        });
        server.createContext("/player", ex -> {
            Map<String, String> form = new HashMap<>();
            try (InputStream in = ex.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            String[] p = {form.get("identification"), form.get("name"), form.get("country"), form.get("gender"),
                    form.get("points"), form.get("passed"), OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"))};
            players.removeIf(q -> q[0].equals(p[0]) && q[1].equals(p[1]));
            players.add(p);
            answer(ex, "OK");
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** players.csv columns: identification;name;country;gender;points;passed;updated */
    private static String topList(List<String[]> players, String rawPath) {
        String[] parts = rawPath.split("/");
        int at = parts[2].equals("en") ? 3 : 2;
        String order = parts[at];
        String asking = parts.length > at + 2 ? URLDecoder.decode(parts[at + 1], StandardCharsets.UTF_8) + ";"
                + URLDecoder.decode(parts[at + 2], StandardCharsets.UTF_8) : "";
        List<String[]> ranked = new ArrayList<>(players);
        Comparator<String[]> by = Comparator.comparingDouble(p -> order.equals("average")
                ? Double.parseDouble(p[4]) / Double.parseDouble(p[5]) : Double.parseDouble(p[4]));
        ranked.sort(by.reversed());
        StringBuilder json = new StringBuilder("[");
        int rank = ranked.size() + 1;
        for (int i = 0; i < ranked.size(); i++) {
            String[] p = ranked.get(i);
            if ((p[0] + ";" + p[1]).equals(asking)) rank = i + 1;
            if (i < ROWS) {
                json.append(String.format("{\"id\":%d,\"identification\":\"%s\",\"name\":\"%s\",\"country\":\"%s\","
                        + "\"gender\":%s,\"points\":%s,\"passed\":%s,\"updated\":\"%s\"},",
                        i + 1, p[0], p[1], p[2], p[3], p[4], p[5], p[6]));
            }
        }
        return json.append("{\"id\":").append(rank).append("}]").toString();
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("[") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
