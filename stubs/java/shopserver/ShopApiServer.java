// Stand-in for the shop's backend API (https://shop.example): a small HTTP server that answers the
// app's calls from the data files in stubs/server/shop (users, stores, products, regions, updates),
// with member look-ups, store and product search with filters and paging, favourite stores, and
// tokens that expire and are renewed with the refresh token. Login sets a session cookie, and the
// site's pages (pages.json) are small HTML pages; member pages name the session's member. Start it
// with start(); point the app at it with the system property "shop.api.url" (see README).
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the shop API, the site pages and a news feed over HTTP from JSON loaded once by start.
 * One handler receives every request and tries three things in turn: the fixed RSS feed path, then
 * a page from pages.json, then the API route table in answer. Member records live in the users
 * list and are changed in place by token issue, login, profile update, favourite store and LINE
 * link calls. Nothing is written back to the files, so all changes last only while this object
 * lives. Methods that touch members lock on this object. start must run before url, stop or any
 * request.
 */
public final class ShopApiServer {
    /** How long an issued token is valid. */
    static final long TOKEN_SECONDS = 3600;

    private final File dataDir;
    /**
     * Changed in place by the API calls, so later requests see new tokens, profile values and
     * links.
     */
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> stores = new ArrayList<>();
    private final List<JSONObject> products = new ArrayList<>();
    private final List<JSONObject> coupons = new ArrayList<>();
    private JSONArray information;
    private JSONObject regions;
    private JSONObject updates;
    private JSONObject feeds;
    private JSONObject pages;
    /** Session cookie value to the galletor id of the member who logged in. */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Null until start; url and stop fail with NullPointerException before then.
     */
    private HttpServer server;

    /**
     * Reads nothing yet; the data files are read by start.
     */
    public ShopApiServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Finds stubs/server/shop from the working directory or one of its parents. */
    public static File findDataDir() {
        // Walks up to the file-system root: from /a/b it tries /a/b/stubs/server/shop, then
        // /a/stubs/server/shop, then /stubs/server/shop.
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/server/shop");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/server/shop not found");
    }

    /** Loads the data files and listens on a free local port; returns the base URL. */
    public String start() throws IOException, JSONException {
        // A missing or malformed file ends start with IOException or JSONException before any
        // socket is opened.
        addAll(users, read("users.json"));
        addAll(stores, read("stores.json"));
        addAll(products, read("products.json"));
        addAll(coupons, read("coupons.json"));
        information = read("information.json");
        regions = new JSONObject(text("regions.json"));
        updates = new JSONObject(text("updates.json"));
        feeds = new JSONObject(text("feeds.json"));
        pages = new JSONObject(text("pages.json"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" receives every path, and handle decides what to serve.
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored member with this galletor id, for checks. */
    public synchronized JSONObject user(String galletorId) {
        for (JSONObject user : users) {
            if (user.optString("galletor_id").equals(galletorId)) {
                return user;
            }
        }
        return null;
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private JSONArray read(String name) throws IOException, JSONException {
        return new JSONArray(text(name));
    }

    /**
     * getJSONObject throws JSONException when an element is not an object, so every data file must
     * be an array of objects.
     */
    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    /**
     * Pages are tried before the API, so a pages.json key ending in "/" that covers an API path
     * would be served as HTML instead.
     */
    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/jp/corporate/news/topics/feed/")) {
            send(exchange, 200, "application/rss+xml; charset=utf-8", newsFeed());
            return;
        }
        // The Cookie header may be absent (null); sitePage then shows the login prompt.
        String page = sitePage(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Cookie"));
        if (page != null) {
            send(exchange, 200, "text/html; charset=utf-8", page);
            return;
        }
        JSONObject answer;
        int status = 200;
        try {
            // The raw query is used so that parse decodes each key and value exactly once.
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parse(query);
            // Body values win over query values of the same name: ?index=1 with body index=2 gives
            // 2.
            params.putAll(parse(body));
            // Same monitor as the synchronized user and sitePage methods, so no member record
            // changes while another request reads it.
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), params);
                // Reached only when answer returned normally, so a failed login throws first and
                // gets no cookie; a login by token alone also gets a new session.
                if (exchange.getRequestURI().getPath().equals("/apps/login_v2.php")) {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, answer.getString("galletor_id"));
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                }
            }
        } catch (ApiError e) {
            answer = new JSONObject();
            put(answer, "result", 0);
            put(answer, "error_code", e.code);
            put(answer, "message", e.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = new JSONObject();
            put(answer, "result", 0);
            // String.valueOf turns a null message, as a NullPointerException has, into the text
            // "null".
            put(answer, "message", String.valueOf(e.getMessage()));
        }
        send(exchange, status, "application/json; charset=utf-8", answer.toString());
    }

    /**
     * The length is taken from the UTF-8 bytes, not the characters, because each Japanese
     * character takes three bytes.
     */
    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // Headers must be sent before the body is written, and closing the stream ends the
        // exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Every branch returns a new object, and result 1 is added only after the branch succeeds; any
     * branch that throws leaves the reply to handle.
     */
    private JSONObject answer(String path, Map<String, String> params) throws JSONException, ApiError {
        JSONObject answer;
        switch (path) {
            case "/updates.json":
                // Copied through its text so that adding "result" does not change the stored
                // updates.
                answer = new JSONObject(updates.toString());
                break;
            case "/apps/issue_new_token_v2.php":
                // The refresh token must match first; issueToken then replaces both tokens, so the
                // old refresh token stops working.
                answer = issueToken(userByRefreshToken(params));
                break;
            case "/apps/registrate_customer_v2.php":
                answer = registerCustomer();
                break;
            case "/apps/login_v2.php":
                answer = login(params);
                break;
            case "/apps/get_member_detail_v2.php":
                answer = member(signedIn(params));
                break;
            case "/apps/line_link_v2.php":
                answer = lineLink(params);
                break;
            case "/apps/registrate_favorite_store_v2.php":
                answer = favoriteStore(signedIn(params), params);
                break;
            case "/apps/search_store_info_v2.php":
                answer = searchStores(params);
                break;
            case "/apps/search_products_v2.php":
                answer = searchProducts(params);
                break;
            case "/apps/get_coupon_list_v2.php":
                answer = coupons(signedIn(params), params);
                break;
            case "/apps/get_information_list_v2.php":
                // Called only for its checks; the member itself is not needed here.
                signedIn(params);
                // The shared information array is wrapped as it is, not copied.
                answer = new JSONObject().put("information", information);
                break;
            case "/apps/update_customer_v2.php":
                answer = updateCustomer(signedIn(params), params);
                break;
            case "/apps/get_features_v2.php":
                answer = features("features", params);
                break;
            case "/apps/get_store_features_v2.php":
                answer = features("store_features", params);
                break;
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
        // Overwrites any "result" key the data may already hold.
        put(answer, "result", 1);
        return answer;
    }

    // --- coupons and the member's profile (membership) ---

    /** The member's coupons, page index (from 1) of count; image paths on this server. */
    private JSONObject coupons(JSONObject user, Map<String, String> params) throws JSONException {
        // index 2 with count 20 covers the member's coupons 20 to 39; index 0 gives a negative
        // start, get throws, and handle answers 400.
        int index = Integer.parseInt(params.getOrDefault("index", "1"));
        int count = Integer.parseInt(params.getOrDefault("count", "20"));
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject coupon : coupons) {
            // Coupons are matched by exact galletor_id; a coupon without that key throws
            // JSONException.
            if (coupon.getString("galletor_id").equals(user.getString("galletor_id"))) {
                own.add(coupon);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (index - 1) * count; i < Math.min(own.size(), index * count); i++) {
            JSONObject coupon = new JSONObject(own.get(i).toString());
            coupon.remove("galletor_id");
            coupon.put("coupon_image", url() + coupon.getString("coupon_image"));
            coupon.put("barcode", url() + coupon.getString("barcode"));
            page.put(coupon);
        }
        return new JSONObject().put("coupon", page);
    }

    private JSONObject updateCustomer(JSONObject user, Map<String, String> params) throws JSONException {
        // Only sex and birth are taken, as strings; other parameters are ignored, and the change
        // stays on the stored member.
        for (String key : new String[] {"sex", "birth"}) {
            if (params.containsKey(key)) {
                user.put(key, params.get(key));
            }
        }
        return member(user);
    }

    // --- the site's pages (pages.json) ---

    /**
     * The page at this path (a page's own path, or the longest folder of pages ending in "/" that holds
     * it) as plain HTML, or null for no page; member pages name the member of the session cookie.
     */
    private synchronized String sitePage(String path, String cookie) {
        // Longest match wins: with keys "/shop/" and "/shop/news/", the path "/shop/news/12/"
        // picks "/shop/news/" and shows "12".
        String found = null;
        for (Iterator<String> keys = pages.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // && binds tighter than ||, so a key without a trailing "/" matches only its exact
            // path.
            if ((key.equals(path) || key.endsWith("/") && path.startsWith(key)) && (found == null || key.length() > found.length())) {
                found = key;
            }
        }
        if (found == null) {
            return null;
        }
        JSONObject page = pages.optJSONObject(found);
        String title = page.optString("title");
        // title and text from pages.json go in as written; only the part taken from the request
        // path is escaped.
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1>");
        // A single trailing "/" is dropped, so "/shop/news/" alone leaves rest empty and adds no
        // line.
        String rest = path.substring(found.length()).replaceAll("/$", "");
        if (!rest.isEmpty()) {
            html.append("<p>").append(rest.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        if (page.optBoolean("member")) {
            String session = null;
            // A missing header becomes "null", which holds no session pair; when several session=
            // pairs appear, the last one wins.
            for (String pair : String.valueOf(cookie).split(";\\s*")) {
                session = pair.startsWith("session=") ? pair.substring(8) : session;
            }
            // An unknown session gives a null id, user(null) gives null, and the login prompt is
            // shown.
            JSONObject user = session == null ? null : user(sessions.get(session));
            html.append(user == null ? "<p>ログインしてください</p>"
                    : "<p>会員番号 " + user.optString("galletor_id") + " 様</p>");
        }
        if (page.has("text")) {
            html.append("<p>").append(page.optString("text")).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    // --- home feeds (feeds.json) ---

    /** The news topics as an RSS 2.0 feed, newest first as stored. */
    private String newsFeed() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>");
        JSONArray topics = feeds.optJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            xml.append("<item>");
            // Each item always gets these four elements; a missing key gives an empty element
            // because optString returns "".
            for (String key : new String[]{"title", "link", "thumbnail", "pubDate"}) {
                // Only & and < are escaped, which is enough to keep the text from opening tags or
                // entities.
                String value = topics.optJSONObject(i).optString(key).replace("&", "&amp;").replace("<", "&lt;");
                xml.append('<').append(key).append('>').append(value).append("</").append(key).append('>');
            }
            xml.append("</item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    /** One page of a feature list (features or store_features). */
    private JSONObject features(String name, Map<String, String> params) throws JSONException {
        // Copied into a list so that page can slice it with the shared paging rules.
        List<JSONObject> list = new ArrayList<>();
        addAll(list, feeds.getJSONArray(name));
        return new JSONObject().put("features", new JSONArray(page(list, params)));
    }

    // --- members and tokens ---

    private JSONObject signedIn(Map<String, String> params) throws ApiError {
        // Checks run in this order, and the first failure names the error: unknown id, suspended,
        // wrong token, expired.
        JSONObject user = user(params.get("galletor_id"));
        if (user == null) {
            throw new ApiError("INVALID_GALLETOR_ID", "会員情報が見つかりません");
        }
        if (user.optBoolean("suspended")) {
            throw new ApiError("SUSPENDED_USER", "このアカウントは停止されています");
        }
        String token = params.get("token");
        // The token must equal the stored one exactly; a missing parameter fails here.
        if (token == null || !token.equals(user.optString("token"))) {
            throw new ApiError("INVALID_TOKEN", "認証に失敗しました");
        }
        // A missing token_expires counts as 0, so it is expired; expiry at exactly now also counts
        // as expired.
        if (user.optLong("token_expires") <= now()) {
            throw new ApiError("EXPIRED_TOKEN", "認証の有効期限が切れました");
        }
        return user;
    }

    /**
     * Only the refresh token must match; suspension and expiry are not checked on this path.
     */
    private JSONObject userByRefreshToken(Map<String, String> params) throws ApiError {
        JSONObject user = user(params.get("galletor_id"));
        String refreshToken = params.get("refresh_token");
        if (user == null || refreshToken == null || !refreshToken.equals(user.optString("refresh_token"))) {
            throw new ApiError("INVALID_TOKEN", "認証に失敗しました");
        }
        return user;
    }

    /**
     * Issued at 1000 seconds, a token expires at 4600, and signedIn rejects it from that second
     * on.
     */
    private JSONObject issueToken(JSONObject user) throws JSONException {
        user.put("token", UUID.randomUUID().toString());
        user.put("refresh_token", UUID.randomUUID().toString());
        user.put("token_expires", now() + TOKEN_SECONDS);
        JSONObject answer = new JSONObject();
        answer.put("token", user.getString("token"));
        answer.put("refresh_token", user.getString("refresh_token"));
        return answer;
    }

    /** Login id (galletor id or e-mail) and password give new tokens; empty ones mean the token's member. */
    private JSONObject login(Map<String, String> params) throws JSONException, ApiError {
        // With no login_id the request is a token check and returns the member without issuing new
        // tokens.
        String loginId = params.getOrDefault("login_id", "");
        if (loginId.isEmpty()) {
            return member(signedIn(params));
        }
        for (JSONObject user : users) {
            // The first member whose galletor id or e-mail and password both match is taken.
            if ((loginId.equals(user.optString("galletor_id")) || loginId.equals(user.optString("email")))
                    && params.getOrDefault("password", "").equals(user.optString("password"))) {
                // Suspension is checked only after the password matches, so a wrong password on a
                // suspended account gives INVALID_USER.
                if (user.optBoolean("suspended")) {
                    throw new ApiError("SUSPENDED_USER", "このアカウントは停止されています");
                }
                issueToken(user);
                return member(user);
            }
        }
        throw new ApiError("INVALID_USER", "IDまたはパスワードが違います");
    }

    private JSONObject registerCustomer() throws JSONException {
        JSONObject user = new JSONObject();
        // New ids count up from 9000000000000 by the number of members: with 5 members loaded, the
        // new id is "9000000000005".
        user.put("galletor_id", String.format("%013d", 9000000000000L + users.size()));
        user.put("galletor_id_BCD", user.getString("galletor_id"));
        user.put("point", 0);
        user.put("unused_coupon", 0);
        user.put("mailmaga", 0);
        user.put("information", 0);
        user.put("rank", new JSONObject().put("rank_name", "レギュラー"));
        // Added before issueToken, so the member and its tokens are found by later calls.
        users.add(user);
        issueToken(user);
        return member(user);
    }

    /** The member as the app reads it: every field but the server's own. */
    private static JSONObject member(JSONObject user) throws JSONException {
        // Works on a copy, so the stored record keeps its server-side keys while the tokens stay
        // in the reply.
        JSONObject answer = new JSONObject(user.toString());
        answer.remove("password");
        answer.remove("line_token");
        answer.remove("token_expires");
        answer.remove("suspended");
        return answer;
    }

    private JSONObject lineLink(Map<String, String> params) throws JSONException, ApiError {
        // link_type must be present and numeric, or parseInt throws and handle answers 400.
        int linkType = Integer.parseInt(params.get("link_type"));
        String lineToken = params.get("line_token");
        if (linkType == 1) {
            // Login with LINE: the member linked to this LINE account gets new tokens.
            for (JSONObject user : users) {
                // optString with a null default means a member with no line_token never matches,
                // and a missing line_token in the request matches no one.
                if (lineToken != null && lineToken.equals(user.optString("line_token", null))) {
                    issueToken(user);
                    return member(user);
                }
            }
            throw new ApiError("INVALID_USER", "LINE連携された会員が見つかりません");
        }
        // Linking and unlinking need a signed-in member; only type 1 works without a token.
        JSONObject user = signedIn(params);
        // Type 2 links; any other type except 1, such as 0 or 3, unlinks.
        if (linkType == 2) {
            user.put("line_token", lineToken);
            user.put("line_linked_flg", 1);
        } else {
            user.remove("line_token");
            user.put("line_linked_flg", 0);
        }
        return member(user);
    }

    private JSONObject favoriteStore(JSONObject user, Map<String, String> params) throws JSONException {
        if (params.containsKey("insert")) {
            // Only the first entry of the JSON array counts: insert=[{"store":12}] sets store 12
            // as the favourite.
            int storeId = new JSONArray(params.get("insert")).getJSONObject(0).getInt("store");
            JSONObject store = store(storeId);
            // For an unknown store id the name is null, and org.json's put with a null value
            // leaves store_name out.
            user.put("favorite_store", new JSONObject().put("store_id", storeId)
                    .put("store_name", store == null ? null : store.optString("brand") + " " + store.optString("store_name")));
        } else if (params.containsKey("delete")) {
            int storeId = new JSONArray(params.get("delete")).getJSONObject(0).getInt("store");
            JSONObject favorite = user.optJSONObject("favorite_store");
            // Clears only when the id matches the current favourite; the key then holds an empty
            // object rather than being removed.
            if (favorite != null && favorite.optInt("store_id") == storeId) {
                user.put("favorite_store", new JSONObject());
            }
        }
        // A member who never set a favourite has none, and put with null leaves favorite_store out
        // of the reply.
        return new JSONObject().put("favorite_store", user.optJSONObject("favorite_store"));
    }

    // --- search ---

    private JSONObject store(int storeId) {
        for (JSONObject store : stores) {
            if (store.optInt("store_id") == storeId) {
                return store;
            }
        }
        return null;
    }

    private JSONObject searchStores(Map<String, String> params) throws JSONException {
        // store_id, when sent, takes precedence over the mode; mode 2 filters by region, 3 by
        // brand, 0 by free word, and any other mode keeps every store.
        int search = Integer.parseInt(params.getOrDefault("search", "0"));
        List<JSONObject> found = new ArrayList<>();
        // regions maps each region key to its list of pref values; an unknown or missing region
        // throws, and handle answers 400.
        JSONArray regionPrefs = search == 2 ? regions.getJSONArray(params.get("region")) : null;
        String keyword = search == 0 ? decode(params.getOrDefault("free_word", "")) : null;
        for (JSONObject store : stores) {
            boolean match;
            if (params.containsKey("store_id")) {
                match = store.optInt("store_id") == Integer.parseInt(params.get("store_id"));
            } else if (search == 2) {
                match = contains(regionPrefs, store.optInt("pref"));
            } else if (search == 3) {
                match = store.optString("brand_id").equals(params.get("brand"));
            } else if (search == 0) {
                // The keyword is searched in "brand store_name" and in the address; an empty
                // keyword matches every store.
                match = (store.optString("brand") + " " + store.optString("store_name")).contains(keyword) || store.optString("addr").contains(keyword);
            } else {
                match = true;
            }
            if (match) {
                JSONObject copy = new JSONObject(store.toString());
                // brand_id is used only for filtering and is left out of the reply.
                copy.remove("brand_id");
                if (params.containsKey("latitude") && params.containsKey("longitude")) {
                    // Metres rounded to a whole number and sent as a string; a store without
                    // coordinates gives NaN, which Math.round turns into 0.
                    copy.put("distance", String.valueOf(Math.round(distance(store,
                            Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude"))))));
                }
                found.add(copy);
            }
        }
        // Either every copy has a distance or none has, so checking the first one decides whether
        // to sort nearest first.
        if (found.size() > 0 && found.get(0).has("distance")) {
            found.sort(Comparator.comparingDouble(store -> Double.parseDouble(store.optString("distance"))));
        }
        List<JSONObject> page = page(found, params);
        // Lists the distinct pref values of the returned page only, in the order they first
        // appear.
        JSONArray prefIds = new JSONArray();
        for (JSONObject store : page) {
            if (!contains(prefIds, store.optInt("pref"))) {
                prefIds.put(store.optInt("pref"));
            }
        }
        return new JSONObject().put("store", new JSONArray(page))
                .put("pref_ids", new JSONObject().put("pref_id", prefIds));
    }

    private JSONObject searchProducts(Map<String, String> params) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : products) {
            // A filter applies only when its parameter is sent, and values are compared as
            // strings.
            if (matches(product, "target", params) && matches(product, "brand", params) && matches(product, "classify", params)) {
                found.add(product);
            }
        }
        // order 1: newest first; otherwise by sales, best first.
        if ("1".equals(params.get("order"))) {
            // release_date is compared as text, so newest first holds only for dates written in a
            // sortable form such as yyyy-MM-dd.
            found.sort(Comparator.comparing((JSONObject product) -> product.optString("release_date")).reversed());
        } else {
            // A missing sales value counts as 0 and sorts last.
            found.sort(Comparator.comparingInt((JSONObject product) -> product.optInt("sales")).reversed());
        }
        return new JSONObject().put("product", new JSONArray(page(found, params)));
    }

    private static boolean matches(JSONObject product, String key, Map<String, String> params) {
        return !params.containsKey(key) || product.optString(key).equals(params.get(key));
    }

    /** index is the 1-based page number, count the page size. */
    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> params) {
        // With count 30 and index 3 over 70 items, the page holds items 60 to 69; an index past
        // the end gives an empty page, and index 0 makes subList throw.
        int count = Integer.parseInt(params.getOrDefault("count", "30"));
        int index = Integer.parseInt(params.getOrDefault("index", "1"));
        int from = Math.min(list.size(), (index - 1) * count);
        return list.subList(from, Math.min(list.size(), from + count));
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    /** Metres between the store and a point (haversine). */
    private static double distance(JSONObject store, double latitude, double longitude) {
        // Haversine on a sphere of radius 6371000 metres; a missing coordinate gives NaN.
        double lat1 = Math.toRadians(store.optDouble("latitude"));
        double lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(longitude - store.optDouble("longitude"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static long now() {
        // Seconds since the epoch, the unit stored in token_expires.
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        // A pair without '=' gets an empty value, and a repeated key keeps its last value:
        // "a=1&a=2" gives "2".
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String text) {
        // '+' becomes a space, and a malformed %-escape throws IllegalArgumentException, which
        // handle answers with 400.
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * Turns the checked JSONException into an unchecked one for the error replies built in handle.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * code is sent as error_code and the message as message, with HTTP 200.
     */
    private static final class ApiError extends Exception {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Runs the server alone: prints its URL and serves until stopped. */
    public static void main(String[] args) throws Exception {
        ShopApiServer server = new ShopApiServer(findDataDir());
        System.out.println(server.start());
    }
}
