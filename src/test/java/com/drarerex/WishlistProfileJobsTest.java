/*
 * Drives the wishlist, profile and settings-menu screens under Robolectric against a local HTTP
 * backend, and checks both what the screens show and what the backend reports afterwards. Before
 * every test, setUp starts the backend with the seed data and calls AppHost.loggedIn for Pune. It
 * then downloads the city list, the segments and the retailers, and tearDown stops the host. The
 * tests reach the backend through the app's own ShopApp calls, and through the plain get, post and
 * read helpers when they prepare or inspect server state directly. The screen helpers start a
 * screen or act on it, then let the host settle for a given number of milliseconds before anything
 * is read back.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** The wishlist, the profile and the settings menu, as a registered user of Pune with the city's shops downloaded. */
@RunWith(RobolectricTestRunner.class)
public class WishlistProfileJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.backend(AppHost.SEED);
        AppHost.loggedIn("Pune");
        // Each download must return true, or the test fails before it starts; both date-based
        // calls pass the same fixed date.
        assertTrue(ShopApp.get_city_list_from_server());
        assertTrue(ShopApp.get_city_segment_server_data("2000-10-10 00:00:00"));
        assertTrue(ShopApp.get_retailer_master_server_data("2000-10-10 00:00:00", "N"));
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        host.stop();
    }

    @Test
    public void wishlistComesFromTheBackendSendsAlertsAndRemovalsAndOpensShops() throws Exception {
        // Shops 101 and 103 go on user 907's wishlist with visit count 11, and the alert is then
        // switched on for 103 alone, directly on the server. The screen can therefore only show
        // 103's switch on if it reads the server's rows.
        assertTrue(ShopApp.post_wishlist_to_server("907", "101", "11"));
        assertTrue(ShopApp.post_wishlist_to_server("907", "103", "11"));
        get(ShopApp.url_set_user_alert + "?user_id=907&retailer_id=103&is_alert=Y");
        ListView list = wishlist();
        // Each entry is a shop name plus Y or N for its alert switch, in list order; the names
        // come from the seed data.
        assertEquals("[Shivaji Mega Mart N, Urban Threads Y]", rows(list).toString());

        // Tapping the first row's switch must reach the server, so 101's row read back for user
        // 907 now carries is_alert Y and keeps its visit count of 11.
        alert(list, 0);
        assertTrue(get(ShopApp.url_user_wishlist + "?user_id=907").contains("{\"retailer_id\":\"101\",\"visit_count\":\"11\",\"is_alert\":\"Y\"}"));
        // Swiping must remove the row from both the screen and the server; the second check looks
        // for the quoted id anywhere in the reply.
        swipeAway(list.getChildAt(0));
        assertEquals("[Urban Threads Y]", rows(list).toString());
        assertFalse(get(ShopApp.url_user_wishlist + "?user_id=907").contains("\"101\""));

        // Clicking the one remaining row opens TempShopDetail, which leaves 103 in the session
        // under retailer_id.
        list.getChildAt(0).performClick();
        assertTrue(host.settle(300) instanceof TempShopDetail);
        assertEquals("103", ShopApp.get_session("retailer_id"));
    }

    @Test
    public void wishlistFragmentDoesTheSameInsideAScreen() throws Exception {
        // Only 101 is on the server, but the phone's own wishlist table gets both 101 and 103. The
        // fragment listing both rows, each with its switch off, shows that it reads the phone's
        // table.
        assertTrue(ShopApp.post_wishlist_to_server("907", "101", "11"));
        ShopApp.db.insert_user_wishlist("101", "11", "N", "Y");
        ShopApp.db.insert_user_wishlist("103", "11", "N", "Y");
        // The fragment is hosted in a bare FragmentActivity: a FrameLayout with a generated id
        // becomes the content view. commitNow attaches the fragment synchronously, so its views
        // exist before the host settles.
        FragmentActivity screen = host.start(FragmentActivity.class, new Intent());
        FrameLayout box = new FrameLayout(screen);
        box.setId(View.generateViewId());
        screen.setContentView(box);
        screen.getSupportFragmentManager().beginTransaction().add(box.getId(), FragmentWishList.newInstance()).commitNow();
        host.settle(300);
        ListView list = screen.findViewById(R.id.list_wishlist_retailer);
        assertEquals("[Shivaji Mega Mart N, Urban Threads N]", rows(list).toString());

        alert(list, 0);
        // 101 is the only row on the server, so any is_alert Y in the reply must be 101's.
        assertTrue(get(ShopApp.url_user_wishlist + "?user_id=907").contains("\"is_alert\":\"Y\""));
        swipeAway(list.getChildAt(0));
        assertEquals("[Urban Threads N]", rows(list).toString());
        assertFalse(get(ShopApp.url_user_wishlist + "?user_id=907").contains("\"101\""));
        list.getChildAt(0).performClick();
        assertTrue(host.settle(300) instanceof TempShopDetail);
        assertEquals("103", ShopApp.get_session("retailer_id"));
    }

    @Test
    public void wishlistDownloadIsTriedAgainUntilTheBackendAnswersThenComesFromThePhone() throws Exception {
        // With the backend stopped, the tab shows no rows and the latest toast says Connection
        // problem. A second attempt runs while host.refusing is active, and that must give an
        // empty list as well.
        host.backend.stop();
        assertEquals("[]", rows(wishlist()).toString());
        assertEquals("Connection problem", ShadowToast.getTextOfLatestToast());
        host.refusing();
        assertEquals("[]", rows(wishlist()).toString());
        host.refusing.stop(0);

        // Once a backend runs again with 104 on the server, the tab lists 104. After 104 is
        // removed directly on the server, the next opening still lists it, so by then the list
        // comes from the phone.
        host.backend(AppHost.SEED);
        assertTrue(ShopApp.post_wishlist_to_server("907", "104", "11"));
        assertEquals("[Green Basket N]", rows(wishlist()).toString());
        get(ShopApp.url_remove_user_wishlist + "907&retailer_id=104");
        assertEquals("[Green Basket N]", rows(wishlist()).toString());
    }

    @Test
    public void wishlistOrdersManyShopsAtFewDistancesNearestFirst() {
        // Builds 32 shops whose distances alternate between 3.0 (even i) and 1.5 (odd i). The
        // adapter object itself is discarded, so the test relies on its constructor sorting the
        // given list in place, nearest first. That puts the 16 shops at 1.5 in indexes 0 to 15 and
        // the first 3.0 at index 16.
        ActivityWishListTab screen = host.start(ActivityWishListTab.class, new Intent(AppHost.app(), ActivityWishListTab.class));
        List<RowModelRetailer> shops = new ArrayList<>();
        for (int i = 0; i < 32; i++) shops.add(new RowModelRetailer("Shop " + i, "", "", i % 2 == 0 ? 3.0 : 1.5, "", "" + i, false));
        screen.new CustomAdapter(screen, shops);
        assertEquals(1.5, shops.get(15).getDistance(), 0);
        assertEquals(3.0, shops.get(16).getDistance(), 0);
    }

    @Test
    public void profileShowsTheStoredUserValidatesEditsAndSavesThem() throws Exception {
        // The stored name, email, mobile and city must all appear somewhere among the texts of the
        // profile's view tree.
        register();
        host.start(Profile_Activity.class, new Intent());
        Activity profile = host.settle(300);
        assertTrue(AppHost.texts(profile.getWindow().getDecorView()).containsAll(
                Arrays.asList("Asha", "asha@example.com", "9876543210", "Pune")));
        // Each invalid field is tried alone, with the other two valid; what is checked is the
        // toast text that save returns.
        assertEquals("Please enter name", save(profile, "", "asha@example.com", "9876543210"));
        assertEquals("Please enter valid mail", save(profile, "Asha K", "asha@", "9876543210"));
        assertEquals("Please enter valid mobile number", save(profile, "Asha K", "asha@example.com", "98765"));
        // A valid save must move on to MainActivity and update both the phone's user row and the
        // session name.
        assertEquals("Profile Updated Successfully.", save(profile, "Asha K", "ashak@example.com", "9123456780"));
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals("{email_id=ashak@example.com, name=Asha K, mobile_no=9123456780, city=Pune}", ShopApp.db.getUserDetails().toString());
        assertEquals("Asha K", ShopApp.get_session(ShopApp.SESSION_NAME));
        // The backend names the user's reviews after the saved profile.
        post(ShopApp.url_retailer_review, "user_id=907&retailer_id=104&review_comment=Fresh&rating=5");
        // In the backend, postReview looks up the user name by User_id among registered users.
        // Asha K can only appear if saving the profile registered the changed name on the server
        // under the same id.
        assertTrue(get(ShopApp.url_more_review + "retailer_id=104&page_no=1").contains("\"user_name\":\"Asha K\""));
    }

    @Test
    public void changedCityBecomesTheSessionCityAndTheMainScreenShowsIt() throws Exception {
        register();
        // The profile is reached through MainActivity's settings menu. The second entry of the
        // city spinner is then chosen, while the text fields are saved unchanged.
        menu(host.start(MainActivity.class, new Intent()), "Profile");
        Activity profile = host.settle(300);
        ((Spinner) profile.findViewById(R.id.spinnerCity1)).setSelection(1);
        save(profile, "Asha", "asha@example.com", "9876543210");

        // The longer settle of 1000 ms gives the return to MainActivity and its reload time to
        // finish. The full text list goes into the failure message so that a mismatch can be read.
        Activity main = host.settle(1000);
        assertTrue(main instanceof MainActivity);
        assertEquals("Mumbai", ShopApp.get_session(ShopApp.SESSION_CITY));
        List<String> texts = AppHost.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Home") && texts.contains("Marine Mega Store") && !texts.contains("Grocery"));
    }

    @Test
    public void settingsMenuOnTheMainScreenTheShopListAndTheShopDetail() throws Exception {
        // The session entries for segment, sub-segment and shop are set before any of the three
        // screens in the loop is started.
        ShopApp.set_session("segmentName", "Electronics");
        ShopApp.set_session("subSegmentName", "Televisions");
        ShopApp.set_session("retailer_id", "101");
        // Registers, in Robolectric's package manager, a handler for text/plain ACTION_SEND and a
        // browser for the store's web page, so that those intents can resolve.
        ResolveInfo chat = resolveInfo("com.example.chat");
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        String web = "http://play.google.com/store/apps/details?id=com.drarerex&hl=en";
        shadowOf(AppHost.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), resolveInfo("com.example.browser"));

        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, ActivityShopList.class, TempShopDetail.class)) {
            assertTrue(chosen(screen, "Profile") instanceof Profile_Activity);
            assertTrue(chosen(screen, "About Us") instanceof AboutUs_Activity);
            WebView terms = chosen(screen, "Terms and Conditions").findViewById(R.id.webview_TandC);
            assertEquals("http://shop.example/terms", shadowOf(terms).getLastLoadedUrl());
            // Share App leaves the current screen in place; host.outside, cleared inside chosen,
            // must then hold a chooser intent first.
            Activity stays = chosen(screen, "Share App");
            assertEquals(Intent.ACTION_CHOOSER, host.outside.get(0).getAction());
            // Rate this App is picked twice. The first pick, with activity checks off, records the
            // market: link as outside entry 1.
            menu(stays, "Rate this App");
            host.settle(100);
            // No store app on the phone: the store's web page instead.
            shadowOf(AppHost.app()).checkActivities(true);
            menu(stays, "Rate this App");
            shadowOf(AppHost.app()).checkActivities(false);
            host.settle(100);
            assertEquals("[market://details?id=com.drarerex&hl=en, " + web + "]",
                    Arrays.asList(host.outside.get(1).getDataString(), host.outside.get(2).getDataString()).toString());
        }
    }

    private ListView wishlist() {
        // Every call starts a fresh wishlist tab with an explicit intent, so each list reflects
        // the state at that moment after 300 ms of settling.
        host.start(ActivityWishListTab.class, new Intent(AppHost.app(), ActivityWishListTab.class));
        return host.settle(300).findViewById(R.id.list_wishlist_retailer);
    }

    /** Each shown wishlist row: the shop's name and its alert switch. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads the child views that are laid out, not the adapter's data.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.txt_shopName)).getText()
                    + (((Switch) row.findViewById(R.id.chkCategory)).isChecked() ? " Y" : " N"));
        }
        return out;
    }

    private void alert(ListView list, int row) {
        // Clicks the row's chkCategory switch, then settles so that the click's effects land
        // before the caller checks them.
        list.getChildAt(row).findViewById(R.id.chkCategory).performClick();
        host.settle(300);
    }

    /** Drags the row most of its width to the side, then confirms the removal. */
    private void swipeAway(View row) {
        // For a 400 px row the x values are 10, 160, 320 and 320, at 0, 40, 80 and 120 ms, and y
        // stays at 20. The second move repeats x, so the up event comes at 80 percent of the
        // width.
        float[] xs = {10, row.getWidth() * 0.4f, row.getWidth() * 0.8f, row.getWidth() * 0.8f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, i * 40, actions[i], xs[i], 20, 0);
            row.dispatchTouchEvent(event);
            event.recycle();
        }
        // A second of idle time lets the slide animation finish and the confirm dialog appear,
        // before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(300);
    }

    /** The user registered through the backend (user 907, this device) and stored on the phone. */
    private static void register() throws Exception {
        // The email's @ is sent as %40, and the backend's URL decoding restores it. The backend
        // hands out, as the first new id, one more than the highest numeric user id among the seed
        // reviews, so the id 907 depends on the seed.
        assertTrue(post(ShopApp.url_registration, "name=Asha&mobile_no=9876543210&email_id=asha%40example.com"
                + "&default_city=Pune&alternate_city=Pune&gcm_id=&device_id=a1b2c3d4e5f60718").contains("\"907\""));
        // The same user, with the backend's id 907, is written to the phone's database.
        ShopApp.db.insert_user("Asha", "asha@example.com", "9876543210", "Pune", "907");
    }

    /**
     * Sets the three text fields, leaves the city spinner as it is, presses the button and returns
     * the latest toast. If the click shows no toast, an earlier toast's text is returned.
     */
    private String save(Activity profile, String name, String email, String mobile) {
        ((EditText) profile.findViewById(R.id.edit_Name1)).setText(name);
        ((EditText) profile.findViewById(R.id.edit_Email1)).setText(email);
        ((EditText) profile.findViewById(R.id.edit_Mobile1)).setText(mobile);
        profile.findViewById(R.id.buttonRegister1).performClick();
        host.settle(300);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the screen, picks the settings menu item with this title and returns where that leads. */
    private Activity chosen(Class<? extends Activity> screen, String title) {
        Activity activity = host.start(screen, new Intent());
        host.settle(100);
        // outside is cleared only after the screen has settled, so it keeps only the intents
        // caused by the menu choice.
        host.outside.clear();
        menu(activity, title);
        return host.settle(100);
    }

    private static void menu(Activity activity, String title) {
        // Opens the settings popup, then calls its click listener directly for every item whose
        // title matches exactly; when no title matches, nothing is chosen.
        activity.findViewById(R.id.menuSetting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu items = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(items.getItem(i));
            }
        }
    }

    private static ResolveInfo resolveInfo(String packageName) {
        // A minimal match is built from the package name plus an activity name made of the package
        // name and .Main.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST. No Content-Type is set, because the
        // backend parses the body as form parameters whatever the type.
        con.setDoOutput(true);
        con.getOutputStream().write(form.getBytes("UTF-8"));
        return read(con.getInputStream());
    }

    private static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) {
        // With the \A delimiter the whole stream becomes one token. An empty body makes next throw
        // NoSuchElementException, and the Scanner closes the stream in either case.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
