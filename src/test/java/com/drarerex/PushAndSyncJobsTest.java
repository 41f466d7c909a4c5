/*
 * Exercises the app's push handling and network-change handling end to end against a local
 * ShopBackend that AppHost serves from the seed JSON. Push tests broadcast a RECEIVE intent with a
 * Flag and a json payload; checks then read the app database, the backend's own HTTP answers and
 * the notifications Robolectric recorded. To change server data mid-test, the seed is parsed,
 * edited, written to a temporary file and the backend restarted on it. opened() turns each
 * notification into "screen shopId" strings, sorted, so assertions do not depend on posting order.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Pushes as the push service delivers them (a RECEIVE broadcast to GcmBroadcastReceiver, which hands
 * them to AppService) and the network coming up (NetworkChangeReceiver, NetService), against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndSyncJobsTest {

    /**
     * Holds the edited seed copies; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One host per test instance; the backend it serves is started in setUp and may be swapped
     * mid-test.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.backend(AppHost.SEED);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void flagPushFetchesChangedMastersAndNotifiesNewDealsOfAlertedShops() throws Exception {
        AppHost.loggedIn("Pune");
        // The push's json is the update-master answer fetched live from the backend, the way the
        // server would send it.
        host.broadcast(push("Flag", get(ShopApp.url_update_master)));
        assertEquals(6, ShopApp.db.getFilterShopList("").size());
        // No wishlist exists yet, so the first sync finds no shop to alert on.
        assertTrue(notifications().isEmpty());

        ShopApp.db.insert_user_wishlist("105", "18", "Y", "Y");
        ShopApp.db.insert_user_wishlist("101", "18", "N", "Y");
        // The server gets a new deal at each of the two wishlisted shops; only 105 has its alert on.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(AppHost.SEED).toPath()), StandardCharsets.UTF_8));
        JSONArray shops = data.getJSONArray("cities").getJSONObject(0).getJSONArray("retailers");
        // Shops 0 and 4 in the seed array are the retailers 101 and 105 checked below.
        newDeal(shops.getJSONObject(0), "1101", "Diwali sale on fridges");
        newDeal(shops.getJSONObject(4), "1105", "Diwali sale on phones");
        File file = tmp.newFile();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The old backend is stopped before the new one is started on the edited file.
        host.backend.stop();
        host.backend(file.getPath());
        // The second push carries an update-master answer that now reflects the two new deals.
        host.broadcast(push("Flag", get(ShopApp.url_update_master)));

        // Both new deals are stored, but only the alerted shop's deal gets a notification.
        assertTrue(ShopApp.db.getOffersList("101").contains("Diwali sale on fridges"));
        assertEquals("[.TempShopDetail 105]", opened().toString());
        // The notification text starts with the deal text, " at " and the shop name.
        assertTrue(text(notifications().get(0)).startsWith("Diwali sale on phones at Deccan Electronics"));
    }

    @Test
    public void messagePushNotifiesForKnownShopsNearbyAndForAllAndIsCleared() throws Exception {
        AppHost.loggedIn("Pune");
        // Storing the retailer master first makes 102 and 103 known shops on the phone.
        assertTrue(ShopApp.get_retailer_master_server_data("2000-10-10 00:00:00", "N"));
        // 102 is a type "I" shop about 1 km from the user; 999 is a shop the phone does not know.
        host.broadcast(push("Message_Master", events("102", "999", null)));
        // Shop 999 gives no notification; the event with no shop opens MainActivity with no
        // retailer id.
        assertEquals("[.MainActivity null, .TempShopDetail 102]", opened().toString());

        // The user is now in Mumbai: 102 is beyond 10 km; 103 (type "B") is told wherever the user is.
        ShopApp.set_session("latitude", "19.0760");
        ShopApp.set_session("longitude", "72.8777");
        host.broadcast(push("Message_Master", events("102", "103")));
        // Only 103's notification is new; 102's entry is the one left from before.
        assertEquals("[.MainActivity null, .TempShopDetail 102, .TempShopDetail 103]", opened().toString());

        host.broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("action", "com.myapps.materialapplication.CLEAR_NOTIFICATION"));
        // After the clear action only the 103 notification is gone.
        assertEquals("[.MainActivity null, .TempShopDetail 102]", opened().toString());
    }

    @Test
    public void loggedOutUserGetsNoPushNotification() throws Exception {
        // No loggedIn call in this test, so even an event for everyone gives no notification.
        host.broadcast(push("Message_Master", events((String) null)));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void networkUpSendsOfflineChangesRefreshesCitiesAndStartsFirstDownload() throws Exception {
        AppHost.loggedIn("Pune");
        // Both rows carry "N" in their last argument, which leaves them in the offline lists that
        // the network-up sync must send.
        ShopApp.db.insert_reviews("907", "101", "Asha", "Great service", "5.0", "N");
        ShopApp.db.insert_user_wishlist("103", "18", "Y", "N");

        // The connectivity broadcast is what NetworkChangeReceiver reacts to.
        host.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(ShopApp.db.get_offline_reviews().isEmpty());
        // The backend's review listing now contains the text, so the review reached the server.
        assertTrue(get(ShopApp.url_more_review + "retailer_id=101&page_no=1").contains("Great service"));
        assertTrue(ShopApp.db.get_offline_wishlist().isEmpty());
        assertTrue(get(ShopApp.url_user_wishlist + "?user_id=907").contains("{\"retailer_id\":\"103\",\"visit_count\":\"11\",\"is_alert\":\"Y\"}"));
        assertEquals("[Pune, Mumbai]", ShopApp.db.getCityList().toString());
        // The retailer-master session flag is "Y" and six shops are stored, so the first download
        // ran as part of the same broadcast.
        assertEquals("Y", ShopApp.get_session(ShopApp.SESSION_RETAILER_MASTER));
        assertEquals(6, ShopApp.db.getFilterShopList("").size());
    }

    private static Intent push(String flag, String json) {
        // The category must be the app's package for the push receiver to match; Flag picks the
        // handling and json carries the payload.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.drarerex")
                .putExtra("Flag", flag).putExtra("json", json);
    }

    /** A Message_Master payload: one event per shop id (null: aimed at no shop). */
    private static String events(String... shops) throws Exception {
        JSONArray arr = new JSONArray();
        for (String shop : shops) {
            // A null shop becomes JSONObject.NULL, so send_to is present with a JSON null rather
            // than left out.
            arr.put(new JSONObject().put("event_name", "Sale").put("message_text", "Sale at " + shop)
                    .put("send_to", shop == null ? JSONObject.NULL : shop)
                    .put("event_date", "2015-12-01").put("event_end_date", "2015-12-05"));
        }
        // The events are wrapped under "Json" with ErrorCode "1", the shape the Message_Master
        // handler reads.
        return new JSONObject().put("ErrorCode", "1").put("Json", arr).toString();
    }

    private static void newDeal(JSONObject shop, String id, String text) throws Exception {
        // Appends to the shop's deals array in place, so the change lives in the caller's parsed
        // copy of the seed.
        shop.getJSONArray("deals").put(new JSONObject().put("id", id).put("final_text", text)
                .put("valid_from", "2015-11-01").put("valid_till", "2099-12-31").put("is_deleted", "N")
                .put("deal_type_id", "1").put("last_update", "2030-01-01 10:00:00"));
    }

    /** What each shown notification opens: the screen and its shop. */
    private static List<String> opened() {
        List<String> out = new ArrayList<>();
        for (Notification n : notifications()) {
            // The shadow returns the intent the notification's PendingIntent was built from; the
            // short class name gives strings such as ".TempShopDetail 102".
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            out.add(open.getComponent().getShortClassName() + " " + open.getStringExtra("retailer_id"));
        }
        // Sorting makes the list independent of the order in which notifications were posted.
        Collections.sort(out);
        return out;
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String get(String url) throws Exception {
        // The pattern \A matches only at the start of input, so next() returns the whole response
        // body as one token.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
