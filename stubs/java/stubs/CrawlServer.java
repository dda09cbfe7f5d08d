/*
 * Replacement for the app's own server (every URL under api/) and for the places search
 * (place/search/json and place/textsearch/json), neither of which can be had here: one small HTTP
 * server on 127.0.0.1 that keeps everything in memory and computes each answer from what it was
 * sent. Its JSON is named as the app's classes name their fields; the bars come from bars.csv
 * (stubs/data). BuildConfig.API_URL and PLACES_URL point the app at it.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrawlServer {
    private static final double NEAR_MILES = 30;
    private static HttpServer server;

    private final Gson gson = new Gson();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> crawls = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> positions = new HashMap<>();
    private final List<JsonObject> chats = new ArrayList<>();
    private final List<String[]> bars = new ArrayList<>();
    private int nextStopId = 1;

    /** Starts the server once, on the port that the app's API_URL names. */
    public static synchronized void start(String apiUrl) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(apiUrl).getPort()), 0);
        } catch (BindException alreadyUp) {
            return;
        }
        CrawlServer state = new CrawlServer();
        server.createContext("/", state::handle);
        server.start();
    }

    private CrawlServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                CrawlServer.class.getResourceAsStream("/bars.csv"), StandardCharsets.UTF_8))) {
            in.readLine();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                bars.add(line.split(","));
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonObject body = post ? gson.fromJson(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8), JsonObject.class) : null;
        String type = "application/json";
        String answer;
        try {
            if (path.endsWith("/place/search/json") || path.endsWith("/place/textsearch/json")) {
                answer = gson.toJson(places(query));
            } else if (path.endsWith("/CrawlChallenge")) {
                type = "text/html; charset=utf-8";
                answer = challengePage(crawl(query.get("crawlKeyId")));
            } else {
                answer = gson.toJson(api(path.substring(path.lastIndexOf('/') + 1), post, body, query));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 404, "text/plain", e.getMessage());
            return;
        }
        send(exchange, 200, type, answer);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement api(String name, boolean post, JsonObject body, Map<String, String> query) {
        switch (name) {
            case "CrawlUserSettings":
                if (post) {
                    return saveUser(body);
                }
                return users.values().stream().filter(u -> query.get("id").equals(text(u, "UserDeviceUID")))
                        .findFirst().<JsonElement>map(u -> u).orElse(JsonNull.INSTANCE);
            case "PersonLocations":
                return post ? savePosition(body) : crawlerPositions(number(query.get("userId")),
                        number(query.get("crawlKeyId")));
            case "PubCrawls":
                return saveCrawl(body);
            case "PubCrawlSummarys":
                if (query.containsKey("id")) {
                    JsonObject crawl = crawls.get(number(query.get("id")));
                    return crawl == null ? JsonNull.INSTANCE : summary(crawl);
                }
                return nearbyCrawls(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            case "CrawlLocations":
                JsonObject crawl = crawls.get(number(query.get("id")));
                return crawl == null ? new JsonArray() : stops(crawl);
            case "CrawlChats":
                return post ? saveMessage(body) : messages(query);
            default:
                throw new IllegalArgumentException("no such call: " + name);
        }
    }

    private JsonObject saveUser(JsonObject sent) {
        int crawlKey = number(sent.get("CrawlKeyId"));
        if (crawlKey != 0 && !crawls.containsKey(crawlKey)) {
            throw new IllegalArgumentException("no crawl " + crawlKey);
        }
        JsonObject user = users.get(number(sent.get("UserId")));
        if (user == null) {
            user = users.values().stream().filter(u -> text(u, "UserDeviceUID") != null
                    && text(u, "UserDeviceUID").equals(text(sent, "UserDeviceUID"))).findFirst().orElse(null);
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("UserId", users.size() + 1);
            user.addProperty("CreatedDate", now());
            user.add("UserDeviceUID", sent.get("UserDeviceUID"));
            users.put(users.size() + 1, user);
        }
        for (String field : new String[] {"Alias", "ShowChatNotifications", "ShowJoinNotifications",
                "ShareLocation", "CrawlKeyId", "DeviceToken"}) {
            user.add(field, sent.get(field));
        }
        user.addProperty("LastUpdated", now());
        return user;
    }

    private JsonObject savePosition(JsonObject sent) {
        int userId = number(sent.get("UserId"));
        if (!users.containsKey(userId)) {
            throw new IllegalArgumentException("no user " + userId);
        }
        positions.put(userId, sent);
        return sent;
    }

    /** The latest positions of the other users on the crawl who share their location. */
    private JsonArray crawlerPositions(int userId, int crawlKey) {
        JsonArray list = new JsonArray();
        for (JsonObject user : users.values()) {
            int id = number(user.get("UserId"));
            if (id != userId && number(user.get("CrawlKeyId")) == crawlKey
                    && number(user.get("ShareLocation")) == 1 && positions.containsKey(id)) {
                JsonObject position = positions.get(id).deepCopy();
                position.add("Alias", user.get("Alias"));
                list.add(position);
            }
        }
        return list;
    }

    private JsonObject saveCrawl(JsonObject crawl) {
        int key = crawls.size() + 1;
        crawl.addProperty("CrawlKeyId", key);
        crawl.addProperty("CreatedDate", now());
        for (JsonElement stop : crawl.getAsJsonArray("CrawlLocations")) {
            stop.getAsJsonObject().addProperty("CrawlLocationId", nextStopId++);
            stop.getAsJsonObject().addProperty("CrawlKeyId", key);
        }
        crawls.put(key, crawl);
        return crawl;
    }

    private JsonObject crawl(String key) {
        JsonObject crawl = crawls.get(number(key));
        if (crawl == null) {
            throw new IllegalArgumentException("no crawl " + key);
        }
        return crawl;
    }

    private JsonArray stops(JsonObject crawl) {
        List<JsonElement> stops = new ArrayList<>();
        crawl.getAsJsonArray("CrawlLocations").forEach(stops::add);
        stops.sort(Comparator.comparingInt(s -> number(s.getAsJsonObject().get("SequenceNum"))));
        JsonArray sorted = new JsonArray();
        stops.forEach(sorted::add);
        return sorted;
    }

    private JsonObject summary(JsonObject crawl) {
        JsonObject summary = new JsonObject();
        for (String field : new String[] {"CrawlKeyId", "Name", "StartTime", "EndTime", "LocationName",
                "ImageData", "Theme", "Organizer", "PaidEventLink"}) {
            summary.add(field, crawl.get(field));
        }
        summary.addProperty("IsPrivate", number(crawl.get("IsPrivate")) == 1);
        summary.addProperty("IsPaidEvent", number(crawl.get("IsPaidEvent")) == 1);
        JsonArray stops = stops(crawl);
        summary.addProperty("BarCount", stops.size());
        if (stops.size() > 0) {
            summary.add("StartLocation", stops.get(0).getAsJsonObject().get("Name"));
        }
        int key = number(crawl.get("CrawlKeyId"));
        summary.addProperty("ActiveCrawlerCount",
                users.values().stream().filter(u -> number(u.get("CrawlKeyId")) == key).count());
        JsonObject creator = users.get(number(crawl.get("CrawlMasterUserId")));
        if (creator != null) {
            summary.add("CreatedBy", creator.get("Alias"));
        }
        return summary;
    }

    /** The public crawls whose first stop is near the point, nearest first. */
    private JsonArray nearbyCrawls(double lat, double lon) {
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject crawl : crawls.values()) {
            JsonArray stops = stops(crawl);
            if (number(crawl.get("IsPrivate")) == 0 && stops.size() > 0) {
                JsonObject first = stops.get(0).getAsJsonObject();
                double miles = miles(lat, lon, first.get("Latitude").getAsDouble(), first.get("Longitude").getAsDouble());
                if (miles <= NEAR_MILES) {
                    JsonObject summary = summary(crawl);
                    summary.addProperty("DistanceFromCrawlInMiles", String.format("%.1f", miles));
                    near.add(summary);
                }
            }
        }
        near.sort(Comparator.comparingDouble(s -> Double.parseDouble(s.get("DistanceFromCrawlInMiles").getAsString())));
        JsonArray list = new JsonArray();
        near.forEach(list::add);
        return list;
    }

    private JsonArray messages(Map<String, String> query) {
        int key = number(query.containsKey("id") ? query.get("id") : query.get("crawlKeyId"));
        int after = query.containsKey("seqNum") ? number(query.get("seqNum")) : 0;
        JsonArray list = new JsonArray();
        for (JsonObject message : chats) {
            if (number(message.get("CrawlKeyId")) == key && number(message.get("SequenceId")) > after) {
                list.add(message);
            }
        }
        return list;
    }

    private JsonObject saveMessage(JsonObject message) {
        int key = number(message.get("CrawlKeyId"));
        int last = 0;
        for (JsonObject earlier : chats) {
            if (number(earlier.get("CrawlKeyId")) == key) {
                last = number(earlier.get("SequenceId"));
            }
        }
        message.addProperty("ChatMessageId", chats.size() + 1);
        message.addProperty("SequenceId", last + 1);
        if (text(message, "CreatedDate") == null) {
            message.addProperty("CreatedDate", now());
        }
        chats.add(message);
        return message;
    }

    private String challengePage(JsonObject crawl) {
        String image = text(crawl, "ChallengeImageData");
        return "<html><body><h1>" + text(crawl, "Name") + " challenges</h1>" + (image == null
                ? "<p>This crawl has no challenges yet.</p>"
                : "<img src=\"data:image/jpeg;base64," + image.replaceAll("\\s", "") + "\"/>") + "</body></html>";
    }

    /** Bars near location=LAT,LNG, nearest first, or those in the city or zip of query=bars in TEXT. */
    private JsonObject places(Map<String, String> query) {
        List<String[]> found = new ArrayList<>();
        // Both search paths come here, and the branch depends only on whether a location parameter
        // was sent, so a text search that carries a location is answered as a nearby search. The
        // query text is then ignored, whereas Places text search uses the location only to bias
        // matches for the query. Any key parameter is ignored too, where Places refuses a request
        // without a valid key.
        if (query.containsKey("location")) {
            String[] at = query.get("location").split(",");
            double lat = Double.parseDouble(at[0]);
            double lng = Double.parseDouble(at[1]);
            for (String[] bar : bars) {
                // Any radius parameter is ignored and the cut-off is the fixed 30 miles, whereas
                // the Places nearby search takes its radius from the request.
                if (miles(lat, lng, Double.parseDouble(bar[1]), Double.parseDouble(bar[2])) <= NEAR_MILES) {
                    found.add(bar);
                }
            }
            // Results are always sorted by distance, whereas the Places nearby search ranks by
            // prominence unless rankby=distance is sent.
            found.sort(Comparator.comparingDouble(bar -> miles(lat, lng, Double.parseDouble(bar[1]), Double.parseDouble(bar[2]))));
        } else {
            // Only a leading "bars in " is stripped, and the rest must equal a bar's city
            // (ignoring case) or zip (exactly). Places text search instead matches free text
            // loosely, so partial or reworded queries that it would answer find nothing here.
            String place = query.get("query").replaceFirst("(?i)^bars in ", "").trim();
            for (String[] bar : bars) {
                if (bar[3].equalsIgnoreCase(place) || bar[4].equals(place)) {
                    found.add(bar);
                }
            }
        }
        JsonArray results = new JsonArray();
        for (String[] bar : found) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", Double.parseDouble(bar[1]));
            location.addProperty("lng", Double.parseDouble(bar[2]));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            // Each result holds only name and geometry.location, whereas Places results also carry
            // fields such as place_id and types.
            JsonObject result = new JsonObject();
            result.addProperty("name", bar[0]);
            result.add("geometry", geometry);
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        // The status is only OK or ZERO_RESULTS, and every match comes in one page with no
        // next_page_token. Places also answers with error statuses such as INVALID_REQUEST or
        // REQUEST_DENIED, and it returns results twenty at a time.
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        return answer;
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int number(JsonElement value) {
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + value);
        }
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
