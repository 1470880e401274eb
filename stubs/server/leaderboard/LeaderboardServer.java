/*
 * Stand-in for the game's online leaderboard server (ScoreClient's three requests), for local play and tests.
 * It keeps the submitted scores in memory and listens on 127.0.0.1 only.
 *   GET <any path> without ac        -> "MIDN 910000000001" (the MIDN lookup, MIDN_URL)
 *   GET ?ac=SubmitScore&name=N&score=S -> "YES" if the score is now in the top ten, else "NO"
 *   GET ?ac=ScoreBoard                 -> "#NAME,SCORE#NAME,SCORE#..." the top ten, best first
 * Start: java stubs/server/leaderboard/LeaderboardServer.java [port]   (default 18080)
 */
package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardServer implements HttpHandler {
    static final int TOP = 10;

    static class Entry {
        final String name;
        final long score;

        Entry(String name, long score) {
            this.name = name;
            this.score = score;
        }
    }

    /** Kept best first; equal scores keep the order they came in. */
    private final List<Entry> scores = new ArrayList<Entry>();

    /** Starts a server on 127.0.0.1:port (0 = any free port); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new LeaderboardServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Leaderboard stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI());
        String action = query.get("ac");
        int status = 200;
        String body;
        if (action == null) {
            body = "MIDN 910000000001";
        } else if (action.equals("SubmitScore")) {
            body = submit(query.get("name"), query.get("score"));
            if (body == null) {
                status = 400;
                body = "bad name or score";
            }
        } else if (action.equals("ScoreBoard")) {
            body = board();
        } else {
            status = 400;
            body = "unknown ac";
        }
        byte[] bytes = body.getBytes("US-ASCII");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Stores the score and answers YES if it ranks in the top ten, NO if not; null for a bad request. */
    synchronized String submit(String name, String score) {
        long points;
        try {
            points = Long.parseLong(score.trim());
        } catch (RuntimeException e) {
            return null;
        }
        // the board is "#name,score#" entries under 256 bytes and the game parses an int
        name = name == null ? "" : name.replaceAll("[^A-Za-z0-9]", "");
        if (name.length() == 0 || points < 0 || points > Integer.MAX_VALUE) {
            return null;
        }
        if (name.length() > 10) {
            name = name.substring(0, 10);
        }
        int rank = 0;
        while (rank < scores.size() && scores.get(rank).score >= points) {
            rank++;
        }
        scores.add(rank, new Entry(name, points));
        return rank < TOP ? "YES" : "NO";
    }

    synchronized String board() {
        StringBuilder body = new StringBuilder("#");
        for (int i = 0; i < scores.size() && i < TOP; i++) {
            body.append(scores.get(i).name).append(',').append(scores.get(i).score).append('#');
        }
        return body.toString();
    }

    static Map<String, String> parse(URI uri) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
