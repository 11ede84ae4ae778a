// Stand-in for the app's draw server and rule server, which can't be had here: a small HTTP server
// on this machine that answers the two paths the app asks, from the draws in a CSV file
// (stubs/server/draws.csv). Point the app at it with the system property lottogood.server.
package drawserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DrawServer {
    private final List<String[]> draws = new ArrayList<>();
    private final HttpServer server;

    /** Reads the draws, oldest first; fields: lotseq, lotdate, n1..n6, b1, trver. */
    public DrawServer(Path drawsFile) throws IOException {
        for (String line : Files.readAllLines(drawsFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                draws.add(line.trim().split(","));
            }
        }
        draws.sort((a, b) -> Integer.compare(Integer.parseInt(a[0]), Integer.parseInt(b[0])));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/calgrp/lottogoodwin.php", exchange ->
                answer(exchange, "{\"lottogoodwin\":" + drawsNewerThan(query(exchange).get("tr")) + "}"));
        server.createContext("/calgrp/lottogoodwinrecm.php", exchange ->
                answer(exchange, "{\"lottogoodwinrecm\":" + ruleRecord(query(exchange).get("tr")) + "}"));
    }

    /** Starts on a free loopback port; returns the base address for lottogood.server. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Transfer versions are fixed-width digits, so text order is time order. */
    private static boolean newer(String trver, String than) {
        return than == null || trver.compareTo(than) > 0;
    }

    private String drawsNewerThan(String tr) {
        StringBuilder list = new StringBuilder("[");
        String[] names = {"lotseq", "lotdate", "n1", "n2", "n3", "n4", "n5", "n6", "b1", "trver"};
        for (String[] d : draws) {
            if (!newer(d[9], tr)) {
                continue;
            }
            list.append(list.length() > 1 ? "," : "").append('{');
            for (int i = 0; i < names.length; i++) {
                boolean text = i == 1 || i == 9;
                list.append(i > 0 ? "," : "").append('"').append(names[i]).append("\":")
                        .append(text ? "\"" + d[i] + "\"" : d[i]);
            }
            list.append('}');
        }
        return list.append(']').toString();
    }

    /** The numbers drawn in the draws from index from (inclusive) to to (exclusive). */
    private Set<Integer> drawnIn(int from, int to) {
        Set<Integer> drawn = new TreeSet<>();
        for (int i = Math.max(from, 0); i < to; i++) {
            for (int n = 2; n <= 7; n++) {
                drawn.add(Integer.parseInt(draws.get(i)[n]));
            }
        }
        return drawn;
    }

    private static String pairs(Set<Integer> numbers, boolean drawn) {
        StringBuilder text = new StringBuilder();
        for (int n = 1; n <= 45; n++) {
            if (numbers.contains(n) == drawn) {
                text.append(String.format("%02d", n));
            }
        }
        return text.toString();
    }

    /** Over the newest draws: the numbers drawn and not, and how many of the newest six came before. */
    private String weeks(int weeks, int suffix) {
        int last = draws.size();
        Set<Integer> drawn = drawnIn(last - weeks, last);
        Set<Integer> before = drawnIn(last - 1 - weeks, last - 1);
        int seen = 0;
        for (int n = 2; n <= 7; n++) {
            seen += before.contains(Integer.parseInt(draws.get(last - 1)[n])) ? 1 : 0;
        }
        return String.format("\"shwv%d\":\"%s\",\"nshv%d\":\"%s\",\"shwc%d\":%d,\"nshc%d\":%d",
                suffix, pairs(drawn, true), suffix, pairs(drawn, false), suffix, seen, suffix, 6 - seen);
    }

    private String ruleRecord(String tr) {
        if (draws.isEmpty()) {
            return "[]";
        }
        String[] newest = draws.get(draws.size() - 1);
        if (!newer(newest[9], tr)) {
            return "[]";
        }
        return "[{\"lotseq\":" + newest[0] + ",\"lotdate\":\"" + newest[1] + "\"," + weeks(5, 5) + ","
                + weeks(3, 3) + ",\"trver\":\"" + newest[9] + "\"}]";
    }
}
