/*
 * Stand-in for the game's online high-score server (a game server), written from what ServerSyncForm sends and reads.
 * It keeps what it is told in memory:
 *   /hs/user.asp?imei=&nick=&appid=&mcc=&mnc=  registers a nick (UTF-16BE as hex) to a phone;
 *   /hs/hs.asp?imei=&nick=&appid=&hs=          keeps the nick's best score (8 hex digits) and answers with the table.
 * Start: java hs.ScoreServer [port], port 8090 when none is given.
 */
package hs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    /** How many nicks one phone may hold. */
    static final int NICKS_PER_PHONE = 3;
    /** How many entries the table shows. */
    static final int TABLE = 4;

    final Map<String, String> owners = new HashMap<>();        // nick -> IMEI
    final Map<String, Integer> best = new LinkedHashMap<>();   // nick -> best score
    final HttpServer http;

    public ScoreServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/hs/user.asp", exchange -> answer(exchange, register(query(exchange))));
        http.createContext("/hs/hs.asp", exchange -> answer(exchange, score(query(exchange))));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    synchronized String register(Map<String, String> q) {
        String imei = q.get("imei"), nick = decode(q.get("nick")).trim();
        String owner = owners.get(nick);
        if (owner != null && !owner.equals(imei)) {
            return "alternative nick:" + encode(freeNick(nick));
        }
        if (owner == null && owners.values().stream().filter(imei::equals).count() >= NICKS_PER_PHONE) {
            return "too many nicks";
        }
        owners.put(nick, imei);
        return "registration successful";
    }

    String freeNick(String nick) {
        for (int n = 1; ; n++) {
            String suffix = String.valueOf(n);
            String candidate = nick.substring(0, Math.min(nick.length(), 12 - suffix.length())) + suffix;
            if (!owners.containsKey(candidate)) {
                return candidate;
            }
        }
    }

    synchronized String score(Map<String, String> q) {
        String nick = decode(q.get("nick")).trim();
        int score = (int) Long.parseLong(q.get("hs"), 16);
        best.merge(nick, score, Math::max);
        List<Map.Entry<String, Integer>> table = new ArrayList<>(best.entrySet());
        table.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder answer = new StringBuilder("OK").append(String.format("%08x", score));
        for (Map.Entry<String, Integer> entry : table.subList(0, Math.min(TABLE, table.size()))) {
            answer.append(encode(String.format("%-12s", entry.getKey()))).append(String.format("%08x", entry.getValue()));
        }
        return answer.toString();
    }

    /** Text as UTF-16BE in hex, 4 hex digits a character, as the game writes nicks. */
    static String encode(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format("%04x", (int) c));
        }
        return hex.toString();
    }

    static String decode(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
        }
        return text.toString();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return q;
    }

    static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("score server on http://127.0.0.1:" + server.port() + "/hs/");
    }
}
