// Stand-in for the beacon SDK's cloud server (not to be had): the /2/AppSDK endpoints the SDK calls,
// answered from the data files in stubs/beacon-server (apps, sites, floors, beacons, actions, images).
// App ids are checked, tokens are issued with the app's lifetime and checked (10006 once stale), the
// action lists are those of the asked beacon's store, and every log sent is stored and counted.
// Content named by file (banner and in-store button images) is served from the images folder under /Cloud/content/.
// Start: new BeaconServer(dataDir).start(port) (port 0 picks a free one); point the SDK at
// url() with the system property tgr.server.url.
package stubs.beaconserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class BeaconServer {
    private static final String BASE = "/Cloud/2/AppSDK/";
    private static final String CONTENT = "/Cloud/content/";
    private final File dataDir;
    private final JsonArray apps, sites, floors, beacons, actions;
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> logs = new HashMap<>();
    private HttpServer server;

    private static final class Token {
        final JsonObject app;
        final long expires;

        Token(JsonObject app, long expires) {
            this.app = app;
            this.expires = expires;
        }
    }

    /** Finds stubs/beacon-server from the working directory or one of its parents. */
    public static File findDataDir() {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/beacon-server");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/beacon-server not found");
    }

    public BeaconServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        apps = read("apps.json");
        sites = read("sites.json");
        floors = read("floors.json");
        beacons = read("beacons.json");
        actions = read("actions.json");
    }

    private JsonArray read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    public BeaconServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.createContext(CONTENT, this::content);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the SDK's TGRSystemInfo.getURL() stands for. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Cloud";
    }

    /** The logs stored for an endpoint (SetLogBeacon, SetLogGeoFence, SetLogApp, SendUserProfileApp, SetLogBeaconBulk). */
    public synchronized List<JsonObject> logs(String endpoint) {
        return new ArrayList<>(logs.getOrDefault(endpoint, new ArrayList<>()));
    }

    /** Makes every token issued so far stale, as if its lifetime had run out. */
    public synchronized void expireTokens() {
        tokens.replaceAll((token, t) -> new Token(t.app, 0));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (endpoint.equals("GetAppImage")) {
                image(exchange, query);
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = answer(endpoint, query, body, exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> query, byte[] body, String contentType) throws IOException {
        if (endpoint.equals("AuthApp")) return auth(query);
        JsonObject json = null;
        String token = query.get("accessToken");
        if (contentType != null && contentType.startsWith("application/json")) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            token = string(json, "accessToken");
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Map<String, byte[]> parts = multipart(body, contentType);
            token = new String(parts.getOrDefault("accessToken", new byte[0]), StandardCharsets.UTF_8);
            json = bulk(parts.get("zipFile"));
        }
        Token t = tokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis()) return status("10006", "Invalid access token");
        switch (endpoint) {
            case "GetInitParamsApp":
                return settings(t.app, token);
            case "GetActionListForStoreApp":
                return storeActionList(t.app, query);
            case "GetActionDetailsApp":
            case "GetActionDetailsForGeoFenceApp":
                return actionDetail(query);
            case "GetActionListForGeoFenceApp":
                return geoFenceList(t.app, Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("long")));
            case "GetRSSICalibrationApp":
                JsonObject calibration = t.app.getAsJsonObject("calibration").deepCopy();
                calibration.addProperty("status", "200");
                return calibration;
            case "SetLogBeacon":
            case "SetLogGeoFence":
            case "SetLogApp":
            case "SendUserProfileApp":
            case "SetLogBeaconBulk":
                logs.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(json);
                return status("200", "OK");
            default:
                return status("404", "Unknown API " + endpoint);
        }
    }

    private JsonObject auth(Map<String, String> query) {
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("developerID").getAsString().equals(query.get("developerID"))
                    && app.get("appID").getAsString().equals(query.get("appID"))
                    && app.get("serviceID").getAsString().equals(query.get("serviceID"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, new Token(app, System.currentTimeMillis() + app.get("accessTokenttl").getAsLong()));
                return settings(app, token);
            }
        }
        return status("10001", "Unknown application");
    }

    private JsonObject settings(JsonObject app, String token) {
        JsonObject answer = app.getAsJsonObject("settings").deepCopy();
        String button = string(answer, "inStoreButtonImage");
        if (button != null && !button.isEmpty() && !button.contains("://")) {
            answer.addProperty("inStoreButtonImage", url() + "/content/" + button);
        }
        answer.addProperty("status", "200");
        answer.addProperty("statusMessage", "OK");
        answer.addProperty("accessToken", token);
        answer.add("accessTokenttl", app.get("accessTokenttl"));
        return answer;
    }

    private JsonObject storeActionList(JsonObject app, Map<String, String> query) {
        JsonObject beacon = null;
        for (JsonElement e : beacons) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("uuid").getAsString().equalsIgnoreCase(query.get("uuid"))
                    && b.get("major").getAsString().equals(query.get("major"))
                    && b.get("minor").getAsString().equals(query.get("minor"))) {
                beacon = b;
            }
        }
        if (beacon == null) return status("30001", "No beacon found for beaconID");
        long siteId = find(floors, "floorID", beacon.get("floorID").getAsLong()).get("siteID").getAsLong();
        JsonObject site = find(sites, "siteID", siteId);
        if (site.get("serviceID").getAsLong() != app.get("serviceID").getAsLong()) {
            return status("30001", "No beacon found for beaconID");
        }
        JsonArray storeFloors = new JsonArray(), storeBeacons = new JsonArray(), storeActions = new JsonArray();
        List<Long> actionIds = new ArrayList<>();
        for (JsonElement f : floors) {
            if (f.getAsJsonObject().get("siteID").getAsLong() != siteId) continue;
            storeFloors.add(f);
            for (JsonElement e : beacons) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("floorID").getAsLong() != f.getAsJsonObject().get("floorID").getAsLong()) continue;
                JsonObject copy = b.deepCopy();
                JsonArray refs = new JsonArray();
                for (JsonElement id : b.getAsJsonArray("actions")) {
                    JsonObject ref = new JsonObject();
                    ref.add("actionID", id);
                    refs.add(ref);
                    if (!actionIds.contains(id.getAsLong())) actionIds.add(id.getAsLong());
                }
                copy.add("actions", refs);
                storeBeacons.add(copy);
            }
        }
        for (long id : actionIds) {
            JsonObject action = find(actions, "actionID", id).deepCopy();
            action.remove("detail");
            storeActions.add(action);
        }
        if (storeActions.size() == 0) return status("30002", "No action found");
        JsonObject answer = status("200", "OK");
        JsonArray storeSites = new JsonArray();
        storeSites.add(site);
        JsonArray services = new JsonArray();
        JsonObject service = new JsonObject();
        service.add("serviceID", app.get("serviceID"));
        service.add("name", app.get("name"));
        services.add(service);
        answer.add("sites", storeSites);
        answer.add("floors", storeFloors);
        answer.add("beacons", storeBeacons);
        answer.add("actions", storeActions);
        answer.add("services", services);
        answer.add("initParamsUpdateTime", app.getAsJsonObject("settings").get("initParamsUpdateTime"));
        return answer;
    }

    private JsonObject actionDetail(Map<String, String> query) {
        JsonObject action = find(actions, "actionID", Long.parseLong(query.get("actionID")));
        if (action == null) return status("30002", "No action found");
        JsonObject answer = action.getAsJsonObject("detail").deepCopy();
        for (String key : new String[]{"actionID", "name", "actionType", "triggerTiming", "triggerDistance", "triggerCondition"}) {
            answer.add(key, action.get(key));
        }
        String content = string(answer, "contentUrl");
        if (content != null && !content.isEmpty() && !content.contains("://")) {
            answer.addProperty("contentUrl", url() + "/content/" + content);
        }
        answer.addProperty("status", "200");
        answer.addProperty("statusMessage", "OK");
        return answer;
    }

    /** Content (banner and in-store button images) from the images folder, by file name, as a CDN would serve it. */
    private void content(HttpExchange exchange) throws IOException {
        File file = new File(new File(dataDir, "images"), new File(exchange.getRequestURI().getPath().substring(CONTENT.length())).getName());
        if (file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject geoFenceList(JsonObject app, double latitude, double longitude) {
        JsonArray near = new JsonArray();
        for (JsonElement e : sites) {
            JsonObject site = e.getAsJsonObject();
            if (site.get("serviceID").getAsLong() != app.get("serviceID").getAsLong() || !site.has("geoFenceActionID")) continue;
            double distance = distance(latitude, longitude, site.get("latitude").getAsDouble(), site.get("longitude").getAsDouble());
            if (distance > app.getAsJsonObject("settings").get("geoFenceSearchRadius").getAsDouble()) continue;
            JsonObject action = find(actions, "actionID", site.get("geoFenceActionID").getAsLong());
            JsonObject entry = new JsonObject();
            entry.add("siteID", site.get("siteID"));
            entry.add("latitude", site.get("latitude"));
            entry.add("longitude", site.get("longitude"));
            entry.add("geoFenceRadius", site.get("geoFenceRadius"));
            entry.addProperty("distance", distance);
            JsonObject siteAction = new JsonObject();
            for (String key : new String[]{"actionID", "name", "gwSet", "actionDetailHash"}) siteAction.add(key, action.get(key));
            entry.add("actions", siteAction);
            near.add(entry);
        }
        JsonObject answer = status("200", "OK");
        answer.add("sites", near);
        return answer;
    }

    private void image(HttpExchange exchange, Map<String, String> query) throws IOException {
        Token t;
        synchronized (this) {
            t = tokens.get(query.get("accessToken"));
        }
        File file = new File(new File(dataDir, "images"), query.get("imageID") + ".png");
        if (t == null || t.expires < System.currentTimeMillis()) {
            send(exchange, 401, "application/json", status("10006", "Invalid access token").toString().getBytes(StandardCharsets.UTF_8));
        } else if (!file.isFile()) {
            send(exchange, 404, "application/json", status("30003", "No image found").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    /** The bulk log file: gzip of JSON lines, one SetLogBeacon body each. */
    private static JsonObject bulk(byte[] gzip) throws IOException {
        JsonObject json = new JsonObject();
        JsonArray lines = new JsonArray();
        if (gzip != null) {
            String text = new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(gzip))), StandardCharsets.UTF_8);
            com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new java.io.StringReader(text));
            reader.setLenient(true);
            while (reader.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) lines.add(JsonParser.parseReader(reader));
        }
        json.add("logs", lines);
        return json;
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static JsonObject find(JsonArray array, String key, long id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject status(String status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("statusMessage", message);
        return json;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws Exception {
        BeaconServer server = new BeaconServer(new File(args.length > 0 ? args[0] : "stubs/beacon-server"))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.url());
    }
}
