/*
 * Stand-in for the app's price service and the Austrian by-address search, which cannot be
 * reached here: a small HTTP server on this machine answering from stubs/data/stations.tsv.
 * get.php returns the stations of the asked fuel type around the position (deflate + Base64 JSON,
 * as NetworkUtils reads it); validate_favorites.php returns the favorites it does not know;
 * submitAT.php takes the upload; the by-address search returns the stations near the position.
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=stubs.PriceServer -Dexec.args=8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class PriceServer {
    private static final String[] FUELS = {"diesel", "e5", "e10", "super"};
    private final List<String[]> stations = new ArrayList<>();
    private final HttpServer server;
    public int uploads;

    public PriceServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
            if (!line.startsWith("#") && !line.isBlank()) stations.add(line.split("\t", -1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String path : new String[]{"/get.php", "/validate_favorites.php", "/submitAT.php", "/sprit/1.0/search/gas-stations/by-address"})
            server.createContext(path, ex -> answer(ex, path));
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PriceServer s = new PriceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/data/stations.tsv");
        System.out.println("Price server at " + s.address() + " (run the app with -Dbilligtanken.server=" + s.address() + ")");
    }

    private void answer(HttpExchange ex, String path) throws IOException {
        try {
            if (path.equals("/get.php")) reply(ex, deflate(get(form(ex)).toString()));
            else if (path.equals("/validate_favorites.php")) reply(ex, deflate(unknown(form(ex)).toString()));
            else if (path.equals("/submitAT.php")) {
                if (form(ex).containsKey("data")) uploads++;
                reply(ex, "");
            } else reply(ex, near(query(ex.getRequestURI().getRawQuery())).toString());
        } catch (Exception e) {
            reply(ex, "<error>");
        }
    }

    private JSONArray get(Map<String, String> f) throws Exception {
        double lat = Double.parseDouble(f.get("lat")), lon = Double.parseDouble(f.get("lon"));
        double radius = Double.parseDouble(f.get("radius")) * 1000;
        int price = fuel(f.get("fueltype"));
        JSONArray favorites = favorites(f.get("favorites"));
        List<JSONObject> found = new ArrayList<>();
        for (String[] s : stations) {
            if (price < 0 || s[price].equals("-")) continue;
            long dist = Math.round(distance(lat, lon, Double.parseDouble(s[2]), Double.parseDouble(s[3])));
            boolean favorite = contains(favorites, s[2], s[3]);
            if ((dist > radius && !favorite) || ("1".equals(f.get("only_open")) && s[6].equals("0"))) continue;
            JSONObject o = new JSONObject();
            o.put("name", s[0]).put("address", s[1]).put("lat", s[2]).put("lon", s[3]).put("mtsk", s[4]).put("mtsk_id", s[5])
                    .put("is_open", s[6]).put("opening_hours", s[7]).put("dist_m", "" + dist).put("price_l", s[price])
                    .put("favorite", favorite ? "1" : "0")
                    .put("timestamp", "" + (System.currentTimeMillis() - Long.parseLong(s[8]) * 60000));
            found.add(o);
        }
        found.sort((a, b) -> Long.compare(a.optLong("dist_m"), b.optLong("dist_m")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < found.size() && i < Long.parseLong(f.get("limit")); i++) out.put(found.get(i));
        return out;
    }

    private JSONArray unknown(Map<String, String> f) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray favorites = favorites(f.get("favorites"));
        for (int i = 0; i < favorites.length(); i++) {
            JSONObject fav = favorites.getJSONObject(i);
            boolean known = false;
            for (String[] s : stations) known |= s[2].equals(fav.getString("lat")) && s[3].equals(fav.getString("lon"));
            if (!known) out.put(fav);
        }
        return out;
    }

    private JSONArray near(Map<String, String> q) throws Exception {
        double lat = Double.parseDouble(q.get("latitude")), lon = Double.parseDouble(q.get("longitude"));
        int price = fuel(q.get("fuelType"));
        JSONArray out = new JSONArray();
        for (String[] s : stations) {
            if (price < 0 || s[price].equals("-") || distance(lat, lon, Double.parseDouble(s[2]), Double.parseDouble(s[3])) > 25000) continue;
            out.put(new JSONObject().put("name", s[0]).put("open", s[6].equals("1"))
                    .put("location", new JSONObject().put("address", s[1]).put("latitude", s[2]).put("longitude", s[3]))
                    .put("prices", new JSONArray().put(new JSONObject().put("fuelType", q.get("fuelType")).put("amount", s[price]))));
        }
        return out;
    }

    private static int fuel(String type) {
        for (int i = 0; i < FUELS.length; i++) if (FUELS[i].equalsIgnoreCase(type)) return 9 + i;
        return -1;
    }

    private static boolean contains(JSONArray favorites, String lat, String lon) throws Exception {
        for (int i = 0; i < favorites.length(); i++)
            if (favorites.getJSONObject(i).getString("lat").equals(lat) && favorites.getJSONObject(i).getString("lon").equals(lon)) return true;
        return false;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONArray favorites(String encoded) {
        if (encoded == null || encoded.isBlank()) return new JSONArray();
        try (InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(encoded)))) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static String deflate(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String text) {
        Map<String, String> m = new HashMap<>();
        if (text != null)
            for (String pair : text.split("&"))
                if (pair.contains("=")) m.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        return m;
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
