package com.drarerex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: the session store, the local database, the server addresses, and the date,
 * distance, validation and font helpers that every screen shares.
 */
public class ShopApp extends Application {

    private static final String TAG = "ShopApp";
    private static final String PREFS_NAME = "shop_session";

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

    public static Database db;

    private static SharedPreferences prefs;
    private static Typeface titleFont, subTitleFont;

    /** The push registration id; "" until registration has one. */
    public String regid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The session store comes first: Database.onUpgrade writes to it.
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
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
        db = new Database(this);
    }

    /** The value stored under key, "" when it was never set. */
    public static String get_session(String key) {
        return prefs.getString(key, "");
    }

    public static void set_session(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The value stored under key as a number, 0 when it is unset or not a number. */
    public static int get_Intsession(String key) {
        try {
            return Integer.parseInt(get_session(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag == null || tag.length() == 0 ? TAG : tag, msg == null ? "null" : msg);
    }

    /** Today as yyyy-MM-dd, the format compare_date reads. */
    public static String get_today_date() {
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
            long diff = format.parse(a.trim()).getTime() - format.parse(b.trim()).getTime();
            return (int) Math.round(diff / 86400000.0);
        } catch (ParseException | RuntimeException e) {
            log(TAG, "compare_date " + a + ", " + b + ": " + e);
            return 0;
        }
    }

    /** yyyy-MM-dd shown as dd MMM yyyy; any other text comes back as it is. */
    public static String get_date_format(String date) {
        try {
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
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        return Math.round(km * 10) / 10.0;
    }

    public static boolean isValidMail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A mobile number is ten digits. */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("[0-9]{10}");
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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
}
