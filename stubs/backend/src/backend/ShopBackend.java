// Stand-in for the app's shop backend, which cannot be had here: a small HTTP server on 127.0.0.1
// that serves every endpoint of the backend contract (backend-api.md) under /api/ from a JSON data file.
// Registrations, reviews, wishlists and alerts are kept in memory while it runs.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Data file layout (rows carry their own "last_update", yyyy-MM-dd HH:mm:ss; values are strings):
 * <pre>
 * { "deal_types": [{deal_type_id, deal_text}],
 *   "cities": [{ "city", "last_update",
 *     "segments":      [{segment_code, segment_name, icon_location, is_deleted, last_update}],
 *     "sub_segments":  [{segment_code, sub_segment_code, sub_segment_name, is_deleted, last_update}],
 *     "banners":       [{id, retailer_id, segment_code, sub_segment_code, banner_image_location, front,
 *                        inside, lattitude, longitude, is_active, is_deleted, last_update}],
 *     "current_deals": [{id, deal_type_id, retailer_id, segment_code, card_size, image_url,
 *                        deal_text_line_1..4, lattitude, longitude, expiry_date, is_deleted, last_update}],
 *     "retailers": [{ id, retailer_type, logo_image, branch_name, ... (the Retailer keys of the contract
 *                     but AverageRating), tagline, contact_email, contact_mobile, last_update,
 *       "retailer_segments": [{segment_code, sub_segment_code, is_active, is_deleted, last_update}],
 *       "deals":   [{id, final_text, valid_from, valid_till, is_deleted, deal_type_id, last_update}],
 *       "images":  [{segment_code, sub_segment_code, thumbnail_location, image_location, is_deleted, last_update}],
 *       "reviews": [{user_id, user_name, review, rating, date}] (date orders them) }] }] }
 * </pre>
 * Files of the images/ folder beside the data file are served under /images/.
 * A missing key is served as "". Deals whose valid_till (current deals: expiry_date) is before today are
 * not served. AverageRating is computed from the reviews.
 */
public class ShopBackend implements HttpHandler {

    private Path images;

    private static final String FLOOR = "2000-01-01 00:00:00";
    private static final int PAGE_SIZE = 5;
    private static final String[] MASTERS = {"deal_master", "segment_master", "banner_master", "brand_master",
            "city_segment_xref", "current_big_deals", "retailer_brand_xref", "retailer_master",
            "retailer_segment_xref", "sub_segment_master"};
    private static final String[] SEGMENT = {"segment_code", "segment_name", "icon_location", "is_deleted"};
    private static final String[] SUB_SEGMENT = {"segment_code", "sub_segment_code", "sub_segment_name", "is_deleted"};
    private static final String[] BANNER = {"id", "retailer_id", "segment_code", "sub_segment_code",
            "banner_image_location", "front", "inside", "lattitude", "longitude", "is_active", "is_deleted"};
    private static final String[] CURRENT_DEAL = {"id", "deal_type_id", "retailer_id", "segment_code", "card_size",
            "image_url", "deal_text_line_1", "deal_text_line_2", "deal_text_line_3", "deal_text_line_4",
            "lattitude", "longitude", "expiry_date", "is_deleted"};
    private static final String[] DEAL = {"id", "final_text", "valid_from", "valid_till", "is_deleted", "deal_type_id"};
    private static final String[] RETAILER = {"id", "retailer_type", "logo_image", "branch_name", "address_in_short",
            "branch_area", "tieup", "products_in_short", "schemes_in_short", "search_keywords", "active", "latitude",
            "longitude", "is_deleted", "contact_no", "branch_address", "speciality", "exchange_timing",
            "payment_mode", "branch_timing"};
    private static final String[] RETAILER_SEGMENT = {"segment_code", "sub_segment_code", "is_active", "is_deleted"};
    private static final String[] LOCATION = {"segment_code", "sub_segment_code", "thumbnail_location", "image_location"};
    private static final String[] DETAIL_LOCATION = {"image_location", "is_deleted", "last_update"};
    private static final String[] DETAILS = {"tagline", "contact_email", "contact_no", "contact_mobile",
            "branch_address", "speciality", "branch_timing", "payment_mode", "exchange_timing", "latitude",
            "longitude", "tieup"};

    private final HttpServer server;
    private final JSONObject data;
    /** device_id -> user row (User_id, name, ...). */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** retailer id -> its reviews, newest first. */
    private final Map<String, List<JSONObject>> reviews = new HashMap<>();
    /** user id -> retailer id -> wishlist row (retailer_id, visit_count, is_alert). */
    private final Map<String, Map<String, JSONObject>> wishlists = new HashMap<>();
    private int nextUserId = 1;

    private ShopBackend(int port, JSONObject data) throws IOException {
        this.data = data;
        for (JSONObject r : all("retailers")) {
            List<JSONObject> list = new ArrayList<>(list(r, "reviews"));
            list.sort((a, b) -> s(b, "date").compareTo(s(a, "date")));
            reviews.put(s(r, "id"), list);
            for (JSONObject rev : list) {
                try {
                    nextUserId = Math.max(nextUserId, Integer.parseInt(s(rev, "user_id")) + 1);
                } catch (NumberFormatException ignored) {
                    // a non-numeric seed user id cannot collide with the ids handed out here
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the data of dataFile. */
    public static ShopBackend start(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        try {
            ShopBackend backend = new ShopBackend(port, new JSONObject(text));
            backend.images = Paths.get(dataFile).toAbsolutePath().getParent().resolve("images");
            return backend;
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Args: [data file, default stubs/backend/seed.json] [port, default 8089]. Blocks until killed. */
    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "stubs/backend/seed.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        ShopBackend backend = start(port, file);
        System.out.println("Shop backend stand-in on http://127.0.0.1:" + backend.port() + "/api/ serving " + file);
        new CountDownLatch(1).await();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath();
        if (name.startsWith("/images/") && Files.isRegularFile(images.resolve(name.substring(8)))) {
            // Image locations of the data may point here: the files of the images/ folder beside it.
            byte[] image = Files.readAllBytes(images.resolve(name.substring(8)));
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, image.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(image);
            }
            return;
        }
        JSONObject out;
        try {
            // A raw space in the request line (RegistrationActivity sends "?last_update=2000-01-01 00:00:00")
            // ends the URI for the JDK server: the value keeps only its date, which selects a few rows more.
            String path = ex.getRequestURI().getRawPath();
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (!path.startsWith("/api/")) {
                throw new IllegalArgumentException("Unknown path " + ex.getRequestURI().getRawPath());
            }
            out = answer(URLDecoder.decode(path.substring(5), "UTF-8"), params(ex));
        } catch (RuntimeException | JSONException e) {
            out = new JSONObject();
            try {
                out.put("ErrorCode", "0");
                out.put("Message", String.valueOf(e.getMessage()));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query and form parameters together, decoded (%XX and +), whatever the Content-Type. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Map<String, String> p = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "registration": return register(p);
            case "city": return cities(p);
            case "city_segment": return citySegments(p);
            case "retailer_master": return retailerMaster(p);
            case "shop_details": return shopDetails(p);
            case "reviews": return reviewPage(p);
            case "retailer_review": return postReview(p);
            case "user_wishlist": return wishlist(p);
            case "add_user_wishlist": return addWishlist(p);
            case "set_user_alert": return setAlert(p);
            case "remove_user_wishlist": return removeWishlist(p);
            case "current_deals": return currentDeals(p);
            case "banner": return banners(p);
            case "deals": return deals(p);
            case "deal_type": return dealTypes();
            case "retailer_deal_type": return retailerDealTypes(p);
            case "update_master": return updateMaster();
            default: throw new IllegalArgumentException("Unknown path /api/" + endpoint);
        }
    }

    // ---- endpoints ----

    private JSONObject register(Map<String, String> p) throws JSONException {
        String device = need(p, "device_id");
        JSONObject user = users.get(device);
        if (user == null) {
            user = new JSONObject().put("User_id", String.valueOf(nextUserId++));
            users.put(device, user);
        }
        for (String k : new String[]{"name", "mobile_no", "email_id", "default_city", "alternate_city", "gcm_id"}) {
            user.put(k, p.getOrDefault(k, ""));
        }
        return ok().put("User_id", s(user, "User_id"));
    }

    private JSONObject cities(Map<String, String> p) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject c : list(data, "cities")) {
            if (later(c, p.get("last_update"))) {
                arr.put(new JSONObject().put("city", s(c, "city")));
            }
        }
        return ok().put("city", arr);
    }

    private JSONObject citySegments(Map<String, String> p) throws JSONException {
        JSONObject city = city(p);
        return ok().put("LastUpdate", masterDate(5))
                .put("Segment", rows(list(city, "segments"), p.get("last_update"), SEGMENT))
                .put("SubSegment", rows(list(city, "sub_segments"), p.get("last_update"), SUB_SEGMENT));
    }

    private JSONObject banners(Map<String, String> p) throws JSONException {
        return ok().put("LastUpdate", masterDate(3))
                .put("Front Banner", rows(list(city(p), "banners"), p.get("last_update"), BANNER));
    }

    private JSONObject currentDeals(Map<String, String> p) throws JSONException {
        List<JSONObject> running = new ArrayList<>();
        for (JSONObject d : list(city(p), "current_deals")) {
            if (s(d, "expiry_date").compareTo(today()) >= 0) {
                running.add(d);
            }
        }
        return ok().put("LastUpdate", masterDate(6))
                .put("Current Deals", rows(running, p.get("last_update"), CURRENT_DEAL));
    }

    /** The city's retailers changed since the two dates (a retailer counts as changed when one of its
     *  segments did), optionally only those whose name, area or keywords contain search_text. */
    private JSONObject retailerMaster(Map<String, String> p) throws JSONException {
        String since = p.get("retailers_last_update");
        String segSince = p.getOrDefault("retailer_seg_last_update", since);
        String text = p.getOrDefault("search_text", "").toLowerCase(Locale.ROOT);
        JSONArray arr = new JSONArray();
        for (JSONObject r : list(city(p), "retailers")) {
            boolean changed = later(r, since);
            for (JSONObject seg : list(r, "retailer_segments")) {
                changed |= later(seg, segSince);
            }
            String haystack = (s(r, "branch_name") + "\n" + s(r, "branch_area") + "\n" + s(r, "search_keywords"))
                    .toLowerCase(Locale.ROOT);
            if (!changed || !haystack.contains(text)) {
                continue;
            }
            JSONObject out = pick(r, RETAILER).put("AverageRating", average(s(r, "id")))
                    .put("retailer_segments", rows(list(r, "retailer_segments"), null, RETAILER_SEGMENT))
                    .put("deals", retailerDeals(r))
                    .put("RetailerLocation", rows(list(r, "images"), null, LOCATION));
            arr.put(out);
        }
        return ok().put("LastUpdate", max(masterDate(8), masterDate(9))).put("Retailer", arr);
    }

    private JSONObject shopDetails(Map<String, String> p) throws JSONException {
        JSONObject r = retailer(need(p, "retailer_id"));
        JSONArray own = new JSONArray();
        for (JSONObject rev : reviews.get(s(r, "id"))) {
            if (s(rev, "user_id").equals(p.getOrDefault("user_id", ""))) {
                own.put(new JSONObject().put("user_id", s(rev, "user_id")).put("user_name", s(rev, "user_name"))
                        .put("review_comment", s(rev, "review")).put("rating", s(rev, "rating")));
            }
        }
        return ok().put("AverageRating", average(s(r, "id")))
                .put("RetailersList", new JSONArray().put(pick(r, DETAILS)))
                .put("RetailerReviews", own)
                .put("RetailerLocation", rows(list(r, "images"), null, DETAIL_LOCATION))
                .put("deals", retailerDeals(r));
    }

    private JSONObject reviewPage(Map<String, String> p) throws JSONException {
        String rid = s(retailer(need(p, "retailer_id")), "id");
        int page;
        try {
            page = Integer.parseInt(need(p, "page_no").trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad page_no");
        }
        if (page < 1) {
            throw new IllegalArgumentException("Bad page_no");
        }
        List<JSONObject> all = reviews.get(rid);
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            arr.put(pick(all.get(i), "user_id", "user_name", "review", "rating"));
        }
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return ok().put("AverageRating", average(rid)).put("PageCount", String.valueOf(pages)).put("Reviews", arr);
    }

    private JSONObject postReview(Map<String, String> p) throws JSONException {
        String uid = need(p, "user_id");
        String rid = s(retailer(need(p, "retailer_id")), "id");
        double rating;
        try {
            rating = Double.parseDouble(need(p, "rating"));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad rating");
        }
        if (!(rating > 0 && rating <= 5)) {
            throw new IllegalArgumentException("Bad rating");
        }
        String name = "";
        for (JSONObject u : users.values()) {
            if (s(u, "User_id").equals(uid)) {
                name = s(u, "name");
            }
        }
        List<JSONObject> list = reviews.get(rid);
        list.removeIf(rev -> s(rev, "user_id").equals(uid));
        list.add(0, new JSONObject().put("user_id", uid).put("user_name", name)
                .put("review", p.getOrDefault("review_comment", "")).put("rating", String.valueOf(rating))
                .put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        return ok().put("AverageRating", average(rid));
    }

    private JSONObject wishlist(Map<String, String> p) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject row : wishlists.getOrDefault(need(p, "user_id"), new LinkedHashMap<>()).values()) {
            arr.put(row);
        }
        return ok().put("Wishlist", arr);
    }

    private JSONObject addWishlist(Map<String, String> p) throws JSONException {
        JSONObject row = wishRow(p);
        row.put("visit_count", p.getOrDefault("visit_count", s(row, "visit_count")));
        if (p.containsKey("is_alert")) {
            row.put("is_alert", flag(p.get("is_alert")));
        }
        return ok();
    }

    private JSONObject setAlert(Map<String, String> p) throws JSONException {
        wishRow(p).put("is_alert", flag(need(p, "is_alert")));
        return ok();
    }

    private JSONObject removeWishlist(Map<String, String> p) throws JSONException {
        String rid = need(p, "retailer_id");
        wishlists.getOrDefault(need(p, "user_id"), new HashMap<>()).remove(rid);
        return ok();
    }

    /** The user's wishlist row for the retailer, created (visit_count "0", no alert) when missing. */
    private JSONObject wishRow(Map<String, String> p) throws JSONException {
        String uid = need(p, "user_id");
        String rid = s(retailer(need(p, "retailer_id")), "id");
        Map<String, JSONObject> list = wishlists.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        JSONObject row = list.get(rid);
        if (row == null) {
            row = new JSONObject().put("retailer_id", rid).put("visit_count", "0").put("is_alert", "N");
            list.put(rid, row);
        }
        return row;
    }

    private JSONObject deals(Map<String, String> p) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject r : list(city(p), "retailers")) {
            for (JSONObject d : runningDeals(r)) {
                if (later(d, p.get("last_update"))) {
                    arr.put(pick(d, DEAL).put("retailer_id", s(r, "id")));
                }
            }
        }
        return ok().put("LastUpdate", masterDate(1)).put("Deals", arr);
    }

    private JSONObject dealTypes() throws JSONException {
        return ok().put("DealType", rows(list(data, "deal_types"), null, "deal_type_id", "deal_text"));
    }

    /** The distinct (retailer, deal type) pairs of the city's running, not deleted deals. */
    private JSONObject retailerDealTypes(Map<String, String> p) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject r : list(city(p), "retailers")) {
            Set<String> types = new LinkedHashSet<>();
            for (JSONObject d : runningDeals(r)) {
                if (!"Y".equals(s(d, "is_deleted"))) {
                    types.add(s(d, "deal_type_id"));
                }
            }
            for (String t : types) {
                arr.put(new JSONObject().put("retailer_id", s(r, "id")).put("deal_type_id", t));
            }
        }
        return ok().put("RetailerDealType", arr);
    }

    private JSONObject updateMaster() throws JSONException {
        JSONArray arr = new JSONArray();
        for (int id = 1; id <= MASTERS.length; id++) {
            arr.put(new JSONObject().put("id", String.valueOf(id)).put("table_name", MASTERS[id - 1])
                    .put("last_update", masterDate(id)));
        }
        return ok().put("Json", arr);
    }

    // ---- data helpers ----

    /** The newest last_update of update-master id's rows over all cities (FLOOR when it has none). */
    private String masterDate(int id) {
        List<JSONObject> rows = new ArrayList<>();
        if (id == 2 || id == 5) rows.addAll(all("segments"));
        if (id == 10 || id == 5) rows.addAll(all("sub_segments"));
        if (id == 3) rows.addAll(all("banners"));
        if (id == 6) rows.addAll(all("current_deals"));
        for (JSONObject r : all("retailers")) {
            boolean brand = "B".equals(s(r, "retailer_type"));
            if (id == 1) rows.addAll(list(r, "deals"));
            if (id == 8 || (id == 4 && brand)) rows.add(r);
            if (id == 9 || (id == 7 && brand)) rows.addAll(list(r, "retailer_segments"));
        }
        String newest = FLOOR;
        for (JSONObject row : rows) {
            newest = max(newest, s(row, "last_update"));
        }
        return newest;
    }

    /** {"Status":"Y"/"N","Deals":[...]}: the retailer's deals that have not ended. */
    private JSONObject retailerDeals(JSONObject r) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject d : runningDeals(r)) {
            arr.put(pick(d, DEAL).put("retailer_id", s(r, "id")));
        }
        return new JSONObject().put("Status", arr.length() > 0 ? "Y" : "N").put("Deals", arr);
    }

    private List<JSONObject> runningDeals(JSONObject r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : list(r, "deals")) {
            if (s(d, "valid_till").compareTo(today()) >= 0) {
                out.add(d);
            }
        }
        return out;
    }

    private String average(String retailerId) {
        List<JSONObject> list = reviews.get(retailerId);
        double sum = 0;
        for (JSONObject rev : list) {
            sum += Double.parseDouble(s(rev, "rating"));
        }
        return String.format(Locale.US, "%.1f", list.isEmpty() ? 0 : sum / list.size());
    }

    private JSONObject city(Map<String, String> p) {
        String name = need(p, "city");
        for (JSONObject c : list(data, "cities")) {
            if (s(c, "city").equals(name)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown city " + name);
    }

    private JSONObject retailer(String id) {
        for (JSONObject r : all("retailers")) {
            if (s(r, "id").equals(id)) {
                return r;
            }
        }
        throw new IllegalArgumentException("Unknown retailer " + id);
    }

    /** The rows of list key over all cities. */
    private List<JSONObject> all(String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(data, "cities")) {
            out.addAll(list(c, key));
        }
        return out;
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = o.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            out.add(arr.optJSONObject(i));
        }
        return out;
    }

    /** The rows changed after since (all when since is null), each cut down to keys. */
    private static JSONArray rows(List<JSONObject> rows, String since, String... keys) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject row : rows) {
            if (later(row, since)) {
                arr.put(pick(row, keys));
            }
        }
        return arr;
    }

    /** A copy of row with exactly keys, every value a string ("" when missing or null). */
    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            out.put(k, s(row, k));
        }
        return out;
    }

    private static String s(JSONObject row, String key) {
        Object v = row.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    /** Whether row's last_update is later than since; dates compare as text (yyyy-MM-dd[ HH:mm:ss]). */
    private static boolean later(JSONObject row, String since) {
        return since == null || s(row, "last_update").compareTo(since.trim()) > 0;
    }

    private static String max(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new IllegalArgumentException("Missing " + key);
        }
        return v;
    }

    private static String flag(String v) {
        if (!"Y".equals(v) && !"N".equals(v)) {
            throw new IllegalArgumentException("Flag must be Y or N");
        }
        return v;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ErrorCode", "1");
    }
}
