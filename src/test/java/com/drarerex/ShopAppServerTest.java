/*
 * Calls ShopApp's static server fetches and posts directly against a ShopBackend started on port
 * 8089 from the seed JSON, then checks what they left in the shared ShopApp.db. The update table
 * drives the checks: get_update_master_data fills it, and each successful fetch removes its row,
 * so pendingIds shows which fetches are still due. Changes on the server side are made by editing
 * a parsed copy of the seed and restarting the backend on it. The last two tests call device
 * features (last known location, push registration id) that finish off the test thread, so they
 * poll with waitFor.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.ShopBackend;

/** ShopApp's server calls against the backend stand-in on 127.0.0.1:8089, and its device calls. */
@RunWith(RobolectricTestRunner.class)
public class ShopAppServerTest {

    /**
     * Resolved against the working directory of the test run.
     */
    private static final String SEED = "stubs/backend/seed.json";
    /**
     * Passed as the "since" value whenever a fetch must bring every row.
     */
    private static final String FIRST = "2000-10-10 00:00:00";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced by restart whenever a test needs edited server data.
     */
    private ShopBackend backend;
    private Database db;

    @Before
    public void setUp() throws Exception {
        // Port 8089 is the port the ShopApp URLs point to.
        backend = ShopBackend.start(8089, SEED);
        db = ShopApp.db;
        // The city chooses which city's data the fetches ask for; the user id and position go into
        // the session before any call.
        ShopApp.set_session(ShopApp.SESSION_CITY, "Pune");
        ShopApp.set_session(ShopApp.SESSION_USER_ID, "7");
        ShopApp.set_session("latitude", "18.52");
        ShopApp.set_session("longitude", "73.85");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void fetchesFillTheScreensTablesAndMarkTheirRows() {
        // The update master gives ten rows, one for each table the app keeps in step with the
        // server.
        assertTrue(ShopApp.get_update_master_data(FIRST));
        assertEquals(10, db.get_update_table().size());

        assertTrue(ShopApp.get_city_segment_server_data(FIRST));
        assertTrue(ShopApp.get_segment_server_data(FIRST));
        assertTrue(ShopApp.get_sub_segment_server_data(FIRST));
        assertTrue(ShopApp.get_banner_server_data(FIRST));
        assertTrue(ShopApp.get_current_big_deals_data(FIRST, "N"));
        assertTrue(ShopApp.get_retailer_master_server_data(FIRST, "N"));
        assertTrue(ShopApp.get_brand_server_data());
        assertTrue(ShopApp.get_deal_server_data(FIRST));
        assertTrue(ShopApp.get_deal_data_from_server(FIRST));
        assertTrue(ShopApp.get_deal_type_master_server_data());
        assertTrue(ShopApp.get_retailer_deal_type_master_server_data());
        assertTrue(ShopApp.get_city_list_from_server());

        assertEquals("[Top Deals, Brands, Jili Exclusive, Electronics, Fashion, Grocery]",
                db.getSlidingCategoryList().keySet().toString());
        assertEquals("101", db.getFrontBannerLocationwise().get(0).getRetailer_id());
        assertEquals(2, db.getListOfTopDealsNew("Top Deals").size());
        assertEquals(2, db.getShopList("Electronics", "Televisions").size());
        // Each offer is prefixed with a newline, so two offers give a leading "\n" and one between
        // them.
        assertEquals("\nFlat 10% off on all televisions\nFree gift on purchases above Rs 2000", db.getOffersList("101"));
        assertEquals("android.resource://com.drarerex/drawable/shop", db.get_segment_icon("103").get(0));
        assertEquals(4, db.getFilterDeals().size());
        assertEquals("[Pune, Mumbai]", db.getCityList().toString());
        // Only retailer_brand_xref (id 7) has no fetch of its own.
        assertEquals("[7]", pendingIds().toString());
    }

    @Test
    public void secondFetchWithStoredDateBringsOnlyWhatChanged() throws Exception {
        // A city whose name has a space, so the query value must be encoded.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8));
        // put returns the same object, so city keeps a handle for the edits below.
        JSONObject city = data.getJSONArray("cities").getJSONObject(0).put("city", "Navi Mumbai");
        restart(data);
        ShopApp.set_session(ShopApp.SESSION_CITY, "Navi Mumbai");
        assertTrue(ShopApp.get_update_master_data(FIRST));
        assertTrue(ShopApp.get_retailer_master_server_data(FIRST, "N"));
        // The retailer fetch removed rows 8 and 9; the other fetches were not run.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 10]", pendingIds().toString());

        JSONArray retailers = city.getJSONArray("retailers");
        // A change without a new last_update must not be fetched.
        retailers.getJSONObject(0).put("branch_name", "Renamed without a new date");
        retailers.getJSONObject(1).put("branch_name", "Sunrise Mobiles Hub").put("last_update", "2030-01-01 10:00:00");
        restart(data);
        assertTrue(ShopApp.get_update_master_data(FIRST));
        // Only the retailer with a new last_update brings row 8 back as pending.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 10]", pendingIds().toString());
        // Index 7 is row id 8 in the list asserted above; its stored date becomes the "since"
        // value.
        String since = db.get_update_table().get(7).getStr_update_date();
        // With "Y", the fetched retailers are also put in the latest-retailer list read below.
        assertTrue(ShopApp.get_retailer_master_server_data(since, "Y"));

        List<LinkedHashMap<String, String>> sent = db.getLatestRetailerList();
        assertEquals(1, sent.size());
        assertEquals("Sunrise Mobiles Hub", sent.get(0).get("shop_name"));
        // Retailer 101 keeps its old name because its changed row was not fetched.
        assertEquals("Shivaji Mega Mart", db.get_retailer_info("101").get("branchName"));
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 10]", pendingIds().toString());
    }

    @Test
    public void searchStoresOnlyTheMatchingRetailers() {
        assertTrue(ShopApp.get_search_retailer_master_server_data("Television", "N"));
        // Only the one matching retailer is stored.
        assertEquals(1, db.getFilterShopList("").size());
        // A lowercase filter still finds the retailer stored from the "Television" search.
        assertEquals("101", db.getFilterShopList("television").get(0).getRetailer_id());
        // A search with no match still counts as a successful call.
        assertTrue(ShopApp.get_search_retailer_master_server_data("no such shop", "N"));
    }

    @Test
    public void offlineReviewGoesToServerAndIsMarkedOnline() throws Exception {
        assertTrue(ShopApp.get_retailer_master_server_data(FIRST, "N"));
        // The rating before the offline review is sent.
        assertEquals("3.5", db.get_retailer_info("101").get("averageRating"));
        db.insert_reviews("7", "101", "Asha", "Great service", "5.0", "N");

        assertTrue(ShopApp.post_review_data_to_server());
        assertTrue(db.get_offline_reviews().isEmpty());
        // The server's recomputed rating is written back to the local retailer row.
        assertEquals("4.0", db.get_retailer_info("101").get("averageRating"));
        assertTrue(get(ShopApp.url_more_review + "retailer_id=101&page_no=1").contains("Great service"));
    }

    @Test
    public void offlineWishlistGoesToServerAndIsMarkedOnline() throws Exception {
        // Puts shop 103 on the server's wishlist directly, so the offline removal below has
        // something to remove.
        assertTrue(ShopApp.post_wishlist_to_server("7", "103", "11"));
        db.insert_user_wishlist("101", "18", "Y", "N");
        db.insert_user_wishlist("103", "18", "N", "Y");
        // 103 is added and then removed offline, leaving a removal for the sync to send.
        db.remove_user_wishlist("103", "N");

        assertTrue(ShopApp.post_wishlist_data_to_server());
        assertTrue(db.get_offline_wishlist().isEmpty());
        JSONArray list = new JSONObject(get(ShopApp.url_user_wishlist + "?user_id=7")).getJSONArray("Wishlist");
        // The server now has only 101: the offline add was applied and the offline removal dropped
        // 103.
        assertEquals(1, list.length());
        assertEquals("101", list.getJSONObject(0).getString("retailer_id"));
        assertEquals("Y", list.getJSONObject(0).getString("is_alert"));
    }

    @Test
    public void failedCallsGiveFalseAndChangeNothing() {
        // This first fetch succeeds and fills the ten update rows that must survive the failures
        // below.
        assertTrue(ShopApp.get_update_master_data(FIRST));
        // An unknown city makes the banner fetch return false even with the server up.
        ShopApp.set_session(ShopApp.SESSION_CITY, "Atlantis");
        assertFalse(ShopApp.get_banner_server_data(FIRST));
        ShopApp.set_session(ShopApp.SESSION_CITY, "Pune");
        db.insert_reviews("7", "101", "Asha", "Great service", "5.0", "N");
        db.insert_user_wishlist("101", "18", "Y", "N");
        // From here on every call fails to connect.
        backend.stop();

        assertFalse(ShopApp.get_update_master_data(FIRST));
        assertFalse(ShopApp.get_city_segment_server_data(FIRST));
        assertFalse(ShopApp.get_retailer_master_server_data(FIRST, "N"));
        assertFalse(ShopApp.get_brand_server_data());
        assertFalse(ShopApp.get_deal_server_data(FIRST));
        assertFalse(ShopApp.get_search_retailer_master_server_data("tv", "N"));
        // A body that is not JSON is reported as false rather than thrown.
        assertFalse(ShopApp.update_master_detail("not json"));
        assertFalse(ShopApp.post_review_data_to_server());
        assertFalse(ShopApp.post_wishlist_data_to_server());

        // The update table still has ten rows, nothing was stored, and the offline rows remain for
        // a later try.
        assertEquals(10, db.get_update_table().size());
        assertTrue(db.getSlidingCategoryList().isEmpty());
        assertTrue(db.getFilterShopList("").isEmpty());
        assertEquals(1, db.get_offline_reviews().size());
        assertEquals(1, db.get_offline_wishlist().size());
    }

    @Test
    public void getMyLocationStoresTheLastKnownPosition() throws Exception {
        ShopApp app = (ShopApp) RuntimeEnvironment.getApplication();
        // Without the granted permission the app could not read the last known position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5204);
        fix.setLongitude(73.8567);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The store happens off the test thread, so the next line polls for it.
        app.getMyLocation(app);
        // Coordinates are stored with six decimals: 73.8567 becomes "73.856700".
        waitFor(() -> ShopApp.get_session("longitude").equals("73.856700"));
        assertEquals("18.520400", ShopApp.get_session("latitude"));
    }

    @Test
    public void getRegistrationGCMIDFillsAndKeepsRegid() throws Exception {
        ShopApp app = (ShopApp) RuntimeEnvironment.getApplication();
        // Registration completes on another thread; waitFor polls until regid is filled.
        app.getRegistrationGCMID();
        waitFor(() -> app.regid.length() > 0);
        String first = app.regid;
        // Clearing regid and asking again shows the second call yields the same id.
        app.regid = "";
        app.getRegistrationGCMID();
        waitFor(() -> app.regid.length() > 0);
        assertEquals(first, app.regid);
    }

    private List<String> pendingIds() {
        // The ids of update-table rows still waiting for a fetch, in table order.
        List<String> ids = new ArrayList<>();
        for (DTOCall row : db.get_update_table()) {
            ids.add(row.getStr_id());
        }
        return ids;
    }

    private void restart(JSONObject data) throws Exception {
        // The old server is stopped before a new one is started on the same port.
        backend.stop();
        File file = tmp.newFile();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        backend = ShopBackend.start(8089, file.getPath());
    }

    private static String get(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, 50 ms apart, so about five seconds; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }
}
