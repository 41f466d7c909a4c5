/*
 * Holds the state shared across the app through static members: a SharedPreferences session of
 * string values, the Database in db, and the server addresses, all set up in onCreate, which must
 * run before any static helper is used. Each server call fetches JSON through request, which
 * returns only answers whose ErrorCode is "1". The call stores the rows in db and then records the
 * answer's LastUpdate under its update-master id, so the next sync can ask only for changes since
 * then. The post methods send rows kept offline and mark them online once the server accepts them.
 * Location lookup and push registration run on their own threads and leave their results in the
 * session or in regid.
 */
package com.drarerex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The application: the session store, the local database, the server addresses, and the date,
 * distance, validation and font helpers that every screen shares.
 */
public class ShopApp extends Application {

    private static final String TAG = "ShopApp";
    private static final String PREFS_NAME = "shop_session";
    /** Push sender id of the server's project (a placeholder: the real project is not known). */
    private static final String SENDER_ID = "000000000000";
    /** Session key that keeps the push registration id. */
    private static final String SESSION_REG_ID = "gcm_registration_id";
    /** The "since" of a first, full sync, as the services pass it. */
    private static final String FIRST_SYNC = "2000-10-10 00:00:00";
    /**
     * Used for both the connect timeout and the read timeout of every request. A call can
     * therefore wait up to 30 s to connect and up to 30 s again on each stalled read.
     */
    private static final int TIMEOUT_MS = 30000;

    // Session keys. Some are also read as literals ("city", "user_id", "login", "name", "email"), so those keep that text.
    public static final String SESSION_CITY = "city";
    public static final String SESSION_USER_ID = "user_id";
    public static final String SESSION_LOGIN = "login";
    public static final String SESSION_NAME = "name";
    public static final String SESSION_EMAIL = "email";
    public static final String SESSION_MOBILE = "mobile";
    public static final String SESSION_GPS_CITY = "gps_city";
    public static final String SESSION_ACTIVITY = "session_activity";
    public static final String SESSION_ACTIVITY_PAUSED = "session_activity_paused";
    public static final String SESSION_NOTIFICATION_ID = "notification_id";
    public static final String SESSION_NOTIFICATION_DATE = "notification_date";
    /**
     * The store is keyed by these exact strings, so changing a value here orphans anything already
     * saved under the old text.
     */
    public static final String SESSION_CITY_SEGMENT = "sync_city_segment";
    public static final String SESSION_DEALS = "sync_deals";
    public static final String SESSION_RETAILER_MASTER = "sync_retailer_master";
    public static final String SESSION_BANNER = "sync_banner";
    public static final String SESSION_DEAL_TYPE = "sync_deal_type";
    public static final String SESSION_DEAL_TYPE_MASTER = "sync_retailer_deal_type";
    public static final String SESSION_DEAL_TYPE_MASTER_DEAL_TYPE_ID = "upgrade_deal_master_deal_type_id";
    public static final String SESSION_BIG_DEALS_DEAL_TYPE_ID = "upgrade_big_deals_deal_type_id";
    public static final String SESSION_PREVIOUS_PAGE = "previous_page";
    public static final String SESSION_PREVIOUS_PAGE_COMBINE = "previous_page_combine";
    public static final String SESSION_PREVIOUS_TIME = "previous_time";
    public static final String SESSION_SORT = "session_sort";
    public static final String SESSION_SORT_MAIN = "session_sort_main";
    public static final String SESSION_SHOP_LIST = "session_shop_list";
    public static final String SESSION_SHOP_ADDRESS_TO_MARKER = "shop_address_to_marker";

    /** AES key of config.AESAlgorithm: 16 bytes. */
    public static String SessionKey = "DrarerexShopKey1";

    // Server addresses, built in onCreate from the string resource server_url.
    public static String url_registration, url_city, url_current_deals, url_shop_list_new, url_shop_details,
            url_more_review, url_retailer_review, url_user_wishlist, url_set_user_alert, url_remove_user_wishlist,
            url_update_master, url_banner, url_city_segment, url_deals, url_deal_type, url_retailer_deal_type,
            url_add_user_wishlist;

    /**
     * Null until onCreate runs. Every server call below, and the navigation drawer, read it
     * statically.
     */
    public static Database db;

    /**
     * Static so that the static session helpers work without a Context. It is assigned once, in
     * onCreate.
     */
    private static SharedPreferences prefs;
    /**
     * Each typeface is loaded on first use and then shared by every view, so each font asset is
     * read once per process.
     */
    private static Typeface titleFont, subTitleFont;

    /** The push registration id; "" until registration has one. */
    public volatile String regid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The session store comes first: Database.onUpgrade writes to it.
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Every endpoint is this base plus a path, and GET endpoints also carry the start of their
        // query. For example, url_banner + city + "&last_update=" + since produces base +
        // "banner?city=" + city + "&last_update=" + since. url_update_master and
        // url_set_user_alert end without "?", so their callers add it.
        String base = getString(R.string.server_url);
        url_registration = base + "registration";
        url_city = base + "city";
        url_current_deals = base + "current_deals?city=";
        url_shop_list_new = base + "retailer_master?city=";
        url_shop_details = base + "shop_details?retailer_id=";
        url_more_review = base + "reviews?";
        url_retailer_review = base + "retailer_review";
        url_user_wishlist = base + "user_wishlist";
        url_set_user_alert = base + "set_user_alert";
        url_remove_user_wishlist = base + "remove_user_wishlist?user_id=";
        url_update_master = base + "update_master";
        url_banner = base + "banner?city=";
        url_city_segment = base + "city_segment?city=";
        url_deals = base + "deals?city=";
        url_deal_type = base + "deal_type";
        url_retailer_deal_type = base + "retailer_deal_type?city=";
        url_add_user_wishlist = base + "add_user_wishlist";
        // Created after prefs and the URLs, so anything the database does while opening can
        // already use the session.
        db = new Database(this);
        // regid starts from the kept registration, so a registration made in an earlier run is
        // available at once, before getRegistrationGCMID runs; it is "" if none was ever stored.
        regid = get_session(SESSION_REG_ID);
    }

    /** The value stored under key, "" when it was never set. */
    public static String get_session(String key) {
        // A call before onCreate has set prefs throws NullPointerException.
        return prefs.getString(key, "");
    }

    public static void set_session(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get_session on any thread already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    /** The value stored under key as a number, 0 when it is unset or not a number. */
    public static int get_Intsession(String key) {
        try {
            // trim lets " 12 " read as 12, while text such as "12a" or "" falls to the catch and
            // gives 0.
            return Integer.parseInt(get_session(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // An empty or null tag falls back to TAG, and a null message is logged as the text "null".
        Log.i(tag == null || tag.length() == 0 ? TAG : tag, msg == null ? "null" : msg);
    }

    /** Today as yyyy-MM-dd, the format compare_date reads. */
    public static String get_today_date() {
        // Locale.US keeps the digits ASCII whatever the device language, so the text always parses
        // back with the same pattern.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss, the format of the update master's last_update. */
    public static String get_today_date_time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Whole days from date b to date a (a - b), both yyyy-MM-dd (a time after the date is ignored).
     * A date that can't be read gives 0.
     */
    public static int compare_date(String a, String b) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // parse reads only the leading yyyy-MM-dd and ignores any trailing time, so "date
            // 23:59:59" counts the same as the bare date. A null argument ends in the catch.
            long diff = format.parse(a.trim()).getTime() - format.parse(b.trim()).getTime();
            // The result is rounded, not truncated, because a span that crosses a clock change can
            // be 23 or 25 hours long. Rounding still counts that span as 1 day, for example 23 h /
            // 24 h = 0.96, which rounds to 1.
            return (int) Math.round(diff / (double) DateUtils.DAY_IN_MILLIS);
        } catch (ParseException | RuntimeException e) {
            log(TAG, "compare_date " + a + ", " + b + ": " + e);
            return 0;
        }
    }

    /** yyyy-MM-dd shown as dd MMM yyyy; any other text comes back as it is. */
    public static String get_date_format(String date) {
        try {
            // A time after the date is ignored here as well. Text that does not parse, including
            // null, is returned unchanged by the catch.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim());
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(d);
        } catch (ParseException | RuntimeException e) {
            return date;
        }
    }

    /** Distance in km between two points, to one decimal. */
    public static double get_Distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // Haversine term over the Earth's mean radius of 6371 km. Example: the points (0, 0) and
        // (1, 0) give dLat = 0.01745 rad, h = sin²(0.008727) = 7.615e-5 and km = 6371 × 0.017453 =
        // 111.19.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        // Multiplying by 10, rounding and dividing by 10 keeps one decimal, so 111.19 becomes
        // 111.2.
        return Math.round(km * 10) / 10.0;
    }

    public static boolean isValidMail(String email) {
        // A null address is rejected here, before the matcher sees it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A mobile number is ten digits. */
    public static boolean isValidMobile(String mobile) {
        // Exactly ten ASCII digits, with nothing else allowed, so a number written with spaces or
        // a leading + fails.
        return mobile != null && mobile.matches("[0-9]{10}");
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ConnectivityManager and the active network can each be absent; both cases count as
        // offline, as does a network that is still connecting.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void set_title_font(Context context, TextView view) {
        if (titleFont == null) {
            titleFont = Typeface.createFromAsset(context.getAssets(), "roboto_regular_bold.ttf");
        }
        view.setTypeface(titleFont);
    }

    public static void set_sub_title_font(Context context, TextView view) {
        if (subTitleFont == null) {
            subTitleFont = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        }
        view.setTypeface(subTitleFont);
    }

    /** Fills regid off the main thread: the kept one, else a new push registration, which is kept. */
    public void getRegistrationGCMID() {
        // Registration blocks on the network, so it runs on its own thread; this method returns
        // before regid is filled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server is asked only when no id is kept, so later calls simply copy the
                // stored one into regid.
                if (get_session(SESSION_REG_ID).length() == 0) {
                    try {
                        // If registration fails, the session keeps "" and the next call tries
                        // again.
                        set_session(SESSION_REG_ID, GoogleCloudMessaging.getInstance(ShopApp.this).register(SENDER_ID));
                    } catch (IOException | RuntimeException e) {
                        log(TAG, "getRegistrationGCMID: " + e);
                    }
                }
                // regid is volatile, so other threads see the value written here without extra
                // locking.
                regid = get_session(SESSION_REG_ID);
            }
        }).start();
    }

    /**
     * Off the main thread: the newest last known position goes to the session as "latitude" and
     * "longitude" (decimal text), and its town to SESSION_GPS_CITY. Without a position or the
     * location permission nothing changes.
     */
    public void getMyLocation(Context context) {
        // Only the application context is captured, so the thread never holds on to the calling
        // screen.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                    Location best = null;
                    // Only enabled providers are scanned. Among their cached fixes, the one with
                    // the latest time wins, whatever its accuracy.
                    for (String provider : lm.getProviders(true)) {
                        Location l = lm.getLastKnownLocation(provider);
                        if (l != null && (best == null || l.getTime() > best.getTime())) {
                            best = l;
                        }
                    }
                    if (best == null) {
                        log(TAG, "getMyLocation: no last known location");
                        return;
                    }
                    // Six decimals, with a dot as separator because of Locale.US, so later parsing
                    // does not depend on the device language.
                    set_session("latitude", String.format(Locale.US, "%.6f", best.getLatitude()));
                    set_session("longitude", String.format(Locale.US, "%.6f", best.getLongitude()));
                    // The Geocoder call blocks and may need the network. It throws IOException
                    // when no lookup is possible, and the coordinates stored above stay in place
                    // in that case.
                    List<Address> addresses = new Geocoder(app, Locale.getDefault())
                            .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                    // Only a result that names a town updates the GPS city; otherwise the previous
                    // value is kept.
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                        set_session(SESSION_GPS_CITY, addresses.get(0).getLocality());
                    }
                } catch (IOException | RuntimeException e) {
                    // A missing location permission arrives here as a SecurityException.
                    log(TAG, "getMyLocation: " + e);
                }
            }
        }).start();
    }

    /**
     * Event tracking only writes one "category | action | label" log line.
     */
    public void trackEvent(String category, String action, String label) {
        log("trackEvent", category + " | " + action + " | " + label);
    }

    // ---- Server calls. Each runs synchronously (callers are on worker threads) and returns true only
    // when the answer had ErrorCode "1" and its rows are stored; any failure gives false. ----

    /** The answer of a GET (form null) or a form POST when it parsed with ErrorCode "1"; null otherwise. */
    private static JSONObject request(String url, String form) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                // Turning on output makes HttpURLConnection send a POST; without a form the
                // request stays a GET.
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // For an error status such as 404 or 500, getInputStream throws IOException, so the
            // catch turns HTTP errors into null as well.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            // Lines are joined without separators. JSON does not depend on them, but a line break
            // inside a string value would be lost.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                body.append(line);
            }
            in.close();
            JSONObject answer = new JSONObject(body.toString());
            // An answer without ErrorCode throws JSONException and ends in the catch. Any code
            // other than "1" is logged together with the raw body below.
            if (answer.getString("ErrorCode").equals("1")) {
                return answer;
            }
            log(TAG, url + ": " + body);
        } catch (IOException | JSONException | RuntimeException e) {
            log(TAG, url + ": " + e);
        } finally {
            // The connection is released on every path, including failures.
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /** value encoded for a query or form ("" for null). */
    private static String enc(String value) {
        try {
            // Example: "New Delhi" becomes "New+Delhi" and "a&b" becomes "a%26b", so a city name
            // or text cannot break the query.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this exception is never
            // expected.
            throw new IllegalStateException(e);
        }
    }

    /** The last_update stored for update-master id, FIRST_SYNC when it has no row. */
    private static String stored_date(String id) {
        // Scans the update-master rows one by one and returns the first row with this id.
        for (DTOCall row : db.get_update_table_Sync()) {
            if (row.getStr_id().equals(id)) {
                return row.getStr_update_date();
            }
        }
        return FIRST_SYNC;
    }

    public static boolean get_update_master_data(String since) {
        // The update-master URL has no "?", so the query starts here.
        return store_update_master(request(url_update_master + "?last_update=" + enc(since), null));
    }

    /** The update master pushed with Flag "Flag" (the same JSON as get_update_master_data's answer). */
    public static boolean update_master_detail(String json) {
        try {
            JSONObject answer = new JSONObject(json);
            // The && stops at a failing code, so rows are stored only when ErrorCode is "1".
            return answer.getString("ErrorCode").equals("1") && store_update_master(answer);
        } catch (JSONException | RuntimeException e) {
            log(TAG, "update_master_detail: " + e);
            return false;
        }
    }

    private static boolean store_update_master(JSONObject answer) {
        // A failed request arrives here as null and simply returns false.
        if (answer == null) {
            return false;
        }
        try {
            JSONArray rows = answer.getJSONArray("Json");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // Each row is written as soon as it is read. If a later row lacks a field, the
                // earlier rows stay written and the method returns false.
                db.update_update_master(row.getString("id"), row.getString("table_name"), row.getString("last_update"));
            }
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "update master: " + e);
            return false;
        }
    }

    /** Segments and sub-segments of the session city (update-master id 5). */
    public static boolean get_city_segment_server_data(String since) {
        // Id 5 takes both lists, id 2 takes only segments and id 10 only sub-segments; each caller
        // records its own id.
        return get_segments(since, true, true, "5");
    }

    public static boolean get_segment_server_data(String since) {
        return get_segments(since, true, false, "2");
    }

    public static boolean get_sub_segment_server_data(String since) {
        return get_segments(since, false, true, "10");
    }

    private static boolean get_segments(String since, boolean segments, boolean subSegments, String masterId) {
        // The city is read from the session at call time, so it must be set before any sync runs.
        JSONObject answer = request(url_city_segment + enc(get_session(SESSION_CITY)) + "&last_update=" + enc(since), null);
        if (answer == null) {
            return false;
        }
        try {
            JSONArray arr = answer.getJSONArray("Segment");
            // The flag is part of the loop condition, so a false flag skips the rows. The
            // "Segment" array must still be present in the answer, otherwise getJSONArray throws
            // and the call returns false.
            for (int i = 0; segments && i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                db.insert_segment(o.getString("segment_code"), o.getString("segment_name"),
                        o.getString("icon_location"), o.getString("is_deleted"));
            }
            arr = answer.getJSONArray("SubSegment");
            for (int i = 0; subSegments && i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                db.insert_sub_segment(o.getString("segment_code"), o.getString("sub_segment_code"),
                        o.getString("sub_segment_name"), o.getString("is_deleted"));
            }
            // The date is recorded only after every row is written, so a failure part-way keeps
            // the old date and the next sync fetches the same changes again.
            db.update_master_field(masterId, answer.getString("LastUpdate"));
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "segments: " + e);
            return false;
        }
    }

    public static boolean get_banner_server_data(String since) {
        JSONObject answer = request(url_banner + enc(get_session(SESSION_CITY)) + "&last_update=" + enc(since), null);
        if (answer == null) {
            return false;
        }
        try {
            JSONArray arr = answer.getJSONArray("Front Banner");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                db.insert_banner(o.getString("id"), o.getString("retailer_id"), o.getString("segment_code"),
                        o.getString("sub_segment_code"), o.getString("banner_image_location"), o.getString("front"),
                        o.getString("inside"), o.getString("lattitude"), o.getString("longitude"),
                        o.getString("is_active"), o.getString("is_deleted"));
            }
            // Update-master id 3 is the banner table.
            db.update_master_field("3", answer.getString("LastUpdate"));
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "get_banner_server_data: " + e);
            return false;
        }
    }

    /** The city's current (big) deals, stored with notification flag flag (update-master id 6). */
    public static boolean get_current_big_deals_data(String since, String flag) {
        JSONObject answer = request(url_current_deals + enc(get_session(SESSION_CITY)) + "&last_update=" + enc(since), null);
        if (answer == null) {
            return false;
        }
        try {
            // Expired deals are removed before the new ones are written, even when the answer
            // brings no deals.
            db.delete_expired_big_deals();
            JSONArray arr = answer.getJSONArray("Current Deals");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                db.insert_top_deals(o.getString("id"), o.getString("retailer_id"), o.getString("segment_code"),
                        o.getString("card_size"), o.getString("image_url"), o.getString("deal_text_line_1"),
                        o.getString("deal_text_line_2"), o.getString("deal_text_line_3"), o.getString("deal_text_line_4"),
                        o.getString("lattitude"), o.getString("longitude"), o.getString("expiry_date"),
                        o.getString("is_deleted"), flag, o.getString("deal_type_id"));
            }
            // Update-master id 6 records the date of this list.
            db.update_master_field("6", answer.getString("LastUpdate"));
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "get_current_big_deals_data: " + e);
            return false;
        }
    }

    /**
     * The city's retailers changed since since, stored as ActivityShopList.HTTPRetailerNew stores them
     * but each with its own deals and images, with notification flag flag (update-master ids 8 and 9).
     */
    public static boolean get_retailer_master_server_data(String since, String flag) {
        String city = get_session(SESSION_CITY);
        JSONObject answer = request(url_shop_list_new + enc(city) + "&retailers_last_update=" + enc(since)
                + "&retailer_seg_last_update=" + enc(since), null);
        if (answer == null) {
            return false;
        }
        try {
            // Read before the loop because the same date is stored with each image row and under
            // ids 8 and 9 at the end.
            String lastUpdate = answer.getString("LastUpdate");
            JSONArray retailers = answer.getJSONArray("Retailer");
            for (int i = 0; i < retailers.length(); i++) {
                JSONObject r = retailers.getJSONObject(i);
                String id = r.getString("id");
                // The local "reviewed" mark is kept.
                db.insert_new_retailer_detail(id, r.getString("retailer_type"), r.getString("logo_image"),
                        r.getString("branch_name"), r.getString("address_in_short"), r.getString("branch_area"),
                        r.getString("tieup"), r.getString("schemes_in_short"), r.getString("search_keywords"),
                        r.getString("active"), r.getString("latitude"), r.getString("longitude"), r.getString("is_deleted"),
                        city, flag, r.getString("products_in_short"), r.getString("contact_no"),
                        r.getString("branch_address"), r.getString("speciality"), r.getString("exchange_timing"),
                        r.getString("payment_mode"), r.getString("AverageRating"), r.getString("branch_timing"),
                        db.getReviewStatus(id) ? "N" : "Y");

                JSONObject deals = r.getJSONObject("deals");
                // A retailer's deal types are replaced only when its deals block reports Status
                // "Y"; otherwise its existing types and deals are left as they are.
                if (deals.getString("Status").equals("Y")) {
                    JSONArray arr = deals.getJSONArray("Deals");
                    // The old types are cleared first so that types the server dropped do not
                    // linger.
                    db.delete_retailer_deal_type(id);
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject d = arr.getJSONObject(j);
                        db.insert_retailer_deal_type(d.getString("deal_type_id"), id);
                        db.insert_retailer_deals(id, d.getString("id"), d.getString("final_text"), d.getString("valid_from"),
                                d.getString("valid_till"), d.getString("is_deleted"), "N", d.getString("deal_type_id"));
                    }
                }

                // Images are replaced as a whole for each listed retailer, so an empty array
                // leaves that retailer with no images.
                db.delete_product_images(id);
                JSONArray images = r.getJSONArray("RetailerLocation");
                for (int j = 0; j < images.length(); j++) {
                    JSONObject img = images.getJSONObject(j);
                    db.insert_product_images(id, "N", lastUpdate, img.getString("thumbnail_location"),
                            img.getString("image_location"), city);
                }

                JSONArray segments = r.getJSONArray("retailer_segments");
                for (int j = 0; j < segments.length(); j++) {
                    JSONObject seg = segments.getJSONObject(j);
                    db.insert_retailer_segmnet(id, seg.getString("segment_code"), seg.getString("sub_segment_code"),
                            seg.getString("is_active"), seg.getString("is_deleted"), city);
                }
            }
            // Ids 8 and 9 advance together to the same date.
            db.update_master_field("8", lastUpdate);
            db.update_master_field("9", lastUpdate);
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "get_retailer_master_server_data: " + e);
            return false;
        }
    }

    /** The city's retailers whose name, area or keywords contain text, stored for the search list. */
    public static boolean get_search_retailer_master_server_data(String text, String flag) {
        String city = get_session(SESSION_CITY);
        // A search sends search_text instead of a last_update, so every matching retailer comes
        // back each time.
        JSONObject answer = request(url_shop_list_new + enc(city) + "&search_text=" + enc(text), null);
        if (answer == null) {
            return false;
        }
        try {
            JSONArray retailers = answer.getJSONArray("Retailer");
            for (int i = 0; i < retailers.length(); i++) {
                JSONObject r = retailers.getJSONObject(i);
                String id = r.getString("id");
                db.insert_search_new_retailer_detail(id, r.getString("retailer_type"), r.getString("logo_image"),
                        r.getString("branch_name"), r.getString("address_in_short"), r.getString("branch_area"),
                        r.getString("tieup"), r.getString("schemes_in_short"), r.getString("search_keywords"),
                        r.getString("active"), r.getString("latitude"), r.getString("longitude"), r.getString("is_deleted"),
                        city, flag, r.getString("products_in_short"));
                JSONArray segments = r.getJSONArray("retailer_segments");
                for (int j = 0; j < segments.length(); j++) {
                    JSONObject seg = segments.getJSONObject(j);
                    db.insert_retailer_segmnet(id, seg.getString("segment_code"), seg.getString("sub_segment_code"),
                            seg.getString("is_active"), seg.getString("is_deleted"), city);
                }
            }
            // A search records no update-master date, so it does not change what the next sync
            // asks for.
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "get_search_retailer_master_server_data: " + e);
            return false;
        }
    }

    /**
     * Brands ride on the retailer master (retailer_type "B", products_in_short): the retailers changed
     * since the retailer master's own stored date are refreshed, then update-master id 4 is marked.
     */
    public static boolean get_brand_server_data() {
        // The date is read before the fetch, so the retailers changed since the last retailer sync
        // are refreshed.
        if (!get_retailer_master_server_data(stored_date("8"), "Y")) {
            return false;
        }
        // The fetch has just stored a new date under id 8, so reading it again here gives id 4
        // that same new date.
        db.update_master_field("4", stored_date("8"));
        return true;
    }

    /** The city's deals changed since since, flagged for notification (update-master id 1). */
    public static boolean get_deal_server_data(String since) {
        return get_deals(since, "Y", "1");
    }

    /** The same deals without notification flag; the update master is left for the sync that notifies. */
    public static boolean get_deal_data_from_server(String since) {
        return get_deals(since, "N", null);
    }

    private static boolean get_deals(String since, String flag, String masterId) {
        JSONObject answer = request(url_deals + enc(get_session(SESSION_CITY)) + "&last_update=" + enc(since), null);
        if (answer == null) {
            return false;
        }
        try {
            JSONArray arr = answer.getJSONArray("Deals");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject d = arr.getJSONObject(i);
                db.insert_retailer_deals(d.getString("retailer_id"), d.getString("id"), d.getString("final_text"),
                        d.getString("valid_from"), d.getString("valid_till"), d.getString("is_deleted"), flag,
                        d.getString("deal_type_id"));
                // Pairs are only added here, never cleared first, unlike in the retailer master
                // and retailer deal type syncs.
                db.insert_retailer_deal_type(d.getString("deal_type_id"), d.getString("retailer_id"));
            }
            // A null masterId leaves the update master unchanged, so the next notifying sync still
            // asks for these deals.
            if (masterId != null) {
                db.update_master_field(masterId, answer.getString("LastUpdate"));
            }
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "deals: " + e);
            return false;
        }
    }

    public static boolean get_deal_type_master_server_data() {
        // Deal types are not per city and carry no date, so the whole list comes back each time.
        JSONObject answer = request(url_deal_type, null);
        if (answer == null) {
            return false;
        }
        try {
            JSONArray arr = answer.getJSONArray("DealType");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                db.insert_deal_type(o.getString("deal_type_id"), o.getString("deal_text"));
            }
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "get_deal_type_master_server_data: " + e);
            return false;
        }
    }

    /** The city's (retailer, deal type) pairs; each listed retailer's old pairs are replaced. */
    public static boolean get_retailer_deal_type_master_server_data() {
        JSONObject answer = request(url_retailer_deal_type + enc(get_session(SESSION_CITY)), null);
        if (answer == null) {
            return false;
        }
        try {
            JSONArray arr = answer.getJSONArray("RetailerDealType");
            Set<String> cleared = new HashSet<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                String retailerId = o.getString("retailer_id");
                // add returns true only the first time an id is seen, so each retailer is cleared
                // once and then collects all its rows. For example, rows (r1, a), (r1, b), (r2, a)
                // clear r1 once, then give r1 the types a and b and r2 the type a.
                if (cleared.add(retailerId)) {
                    db.delete_retailer_deal_type(retailerId);
                }
                db.insert_retailer_deal_type(o.getString("deal_type_id"), retailerId);
            }
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "get_retailer_deal_type_master_server_data: " + e);
            return false;
        }
    }

    public static boolean get_city_list_from_server() {
        // The fixed early date makes the server return the full city list on every call.
        JSONObject answer = request(url_city + "/?last_update=" + enc("2000-01-01 00:00:00"), null);
        if (answer == null) {
            return false;
        }
        try {
            JSONArray arr = answer.getJSONArray("city");
            for (int i = 0; i < arr.length(); i++) {
                db.insert_city(arr.getJSONObject(i).getString("city"));
            }
            return true;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "get_city_list_from_server: " + e);
            return false;
        }
    }

    /** Sends the reviews saved offline; each one the server takes is marked online with its new average. */
    public static boolean post_review_data_to_server() {
        // One failed review does not stop the others. Only reviews the server accepts are updated
        // locally, and the rest stay offline for the next try.
        boolean allSent = true;
        try {
            for (LinkedHashMap<String, String> review : db.get_offline_reviews()) {
                // Sent as a form POST; the user id comes from the session at send time, not from
                // the review row.
                JSONObject answer = request(url_retailer_review, "user_id=" + enc(get_session(SESSION_USER_ID))
                        + "&retailer_id=" + enc(review.get("retailer_id"))
                        + "&review_comment=" + enc(review.get("review_comment"))
                        + "&rating=" + enc(review.get("rating")));
                if (answer == null) {
                    allSent = false;
                } else {
                    // An accepted answer without AverageRating throws JSONException, which ends
                    // the loop and returns false, leaving the remaining reviews unsent.
                    db.update_avg_rating_status(review.get("retailer_id"), answer.getString("AverageRating"));
                }
            }
            return allSent;
        } catch (JSONException | RuntimeException e) {
            log(TAG, "post_review_data_to_server: " + e);
            return false;
        }
    }

    /**
     * Sends the wishlist changes saved offline: removals, and additions with their alert setting.
     * They are all marked online once the server took every one.
     */
    public static boolean post_wishlist_data_to_server() {
        String userId = get_session(SESSION_USER_ID);
        boolean allSent = true;
        try {
            for (LinkedHashMap<String, String> row : db.get_offline_wishlist()) {
                String retailerId = row.get("retailer_id");
                if ("Y".equals(row.get("delete"))) {
                    // &= evaluates its right side every time, so each request is still sent after
                    // an earlier one has failed.
                    allSent &= request(url_remove_user_wishlist + enc(userId) + "&retailer_id=" + enc(retailerId), null) != null;
                } else {
                    // An addition needs two calls, one adding the shop and one setting its alert,
                    // and both must succeed.
                    allSent &= post_wishlist_to_server(userId, retailerId, "11");
                    allSent &= request(url_set_user_alert + "?user_id=" + enc(userId) + "&retailer_id=" + enc(retailerId)
                            + "&is_alert=" + enc(row.get("is_alert")), null) != null;
                }
            }
            // Marking is all or nothing: if any request fails, every row stays offline, and the
            // next run sends the accepted ones again too.
            if (allSent) {
                db.update_wish_list_status();
            }
            return allSent;
        } catch (RuntimeException e) {
            log(TAG, "post_wishlist_data_to_server: " + e);
            return false;
        }
    }

    /** Adds one shop to the user's wishlist on the server. The local row stays offline until
     *  post_wishlist_data_to_server has sent its alert setting too. */
    public static boolean post_wishlist_to_server(String userId, String retailerId, String visitCount) {
        // A form POST that returns true only when the answer carries ErrorCode "1"; it writes
        // nothing to the local database.
        return request(url_add_user_wishlist, "user_id=" + enc(userId) + "&retailer_id=" + enc(retailerId)
                + "&visit_count=" + enc(visitCount)) != null;
    }
}
