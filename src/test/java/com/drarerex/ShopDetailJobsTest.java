/*
 * Drives TempShopDetail through AppHost. setUp starts the backend with the seed data, logs in a
 * Pune user and downloads the city's segments and retailers, so most tests open shops that are
 * already stored. open() starts the screen the way the shop list does, and host.settle(ms) lets
 * queued work run for that many milliseconds before returning the activity then in front. The
 * assertions check the screen's texts, the local database through ShopApp.db, and the backend,
 * which get() reads over plain HTTP.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** The shop detail screen and its FAB menu, as a registered user of Pune with the city's shops downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailJobsTest {

    /**
     * The "image" extra expected when the first image in the shop's strip is clicked.
     */
    private static final String IMAGE = "http://127.0.0.1:8089/images/product_blue.png";

    /**
     * JUnit makes a new test instance for every test, so each test gets its own host, which
     * tearDown stops.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.backend(AppHost.SEED);
        AppHost.loggedIn("Pune");
        // Both downloads must report success, or every test below would run against an empty
        // store.
        assertTrue(ShopApp.get_city_segment_server_data("2000-10-10 00:00:00"));
        assertTrue(ShopApp.get_retailer_master_server_data("2000-10-10 00:00:00", "N"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void shopFromTheListShowsDetailsDealsImagesMapAndReviews() {
        TempShopDetail shop = open("101", "Shivaji Mega Mart");
        assertTrue(texts(shop).containsAll(Arrays.asList("Shivaji Mega Mart",
                "Electronics : Mobiles, Televisions\n\nGrocery : Fruits and Vegetables", "TVs, mobiles, fresh produce",
                "Offers and Deals(2)", "Free gift on purchases above Rs 2000", "Valid Till : 31 Dec 2099",
                "09:00 - 22:00", "020-25510101", "12 FC Road, Shivajinagar, Pune 411005", "Good prices on TVs")));
        // The average bar shows shop 101's seeded rating of 3.5 before any review is added here.
        assertEquals(3.5f, rating(shop), 0f);

        ((ViewGroup) shop.findViewById(R.id.linear)).getChildAt(0).performClick();
        // Clicking an image opens Show_Product_Images with the image URL and the shop's name as
        // extras.
        Show_Product_Images images = (Show_Product_Images) host.settle(300);
        assertEquals(IMAGE, images.getIntent().getCharSequenceExtra("image"));
        assertEquals("Shivaji Mega Mart", images.getIntent().getStringExtra("shop_name"));

        // Clicking the map opens MapDetail and leaves the shop's latitude in the session under
        // "lattitude_large".
        shop.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
        assertTrue(host.settle(300) instanceof MapDetail);
        assertEquals("18.5308", ShopApp.get_session("lattitude_large"));
    }

    @Test
    public void shopWhoseDetailsAreNotStoredFetchesThemOnce() {
        // A search stores the shop without its details; a notification then opens it.
        assertTrue(ShopApp.get_search_retailer_master_server_data("Sunrise", "N"));
        // After the search, getShopDetailsCount("102") is true while the stored shop still lacks
        // its details. Once the screen has fetched them and stored the email, it turns false, so a
        // later open fetches nothing.
        assertTrue(ShopApp.db.getShopDetailsCount("102"));
        // Here the shop arrives as the "retailer_id" extra, as from a notification, not through
        // the session keys.
        host.start(TempShopDetail.class, new Intent(AppHost.app(), TempShopDetail.class).putExtra("retailer_id", "102"));
        assertTrue(texts((TempShopDetail) host.settle(300)).containsAll(Arrays.asList("Sunrise Mobiles", "10:00 - 21:00")));
        assertEquals("sunrise@example.com", ShopApp.db.get_retailer_info("102").get("email"));
        assertFalse(ShopApp.db.getShopDetailsCount("102"));
    }

    @Test
    public void fabMenuWishlistCallShareAndReview() throws Exception {
        // Registers an app that answers ACTION_SEND for text/plain, so the share click has a
        // target and its intent is recorded.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        Shadows.shadowOf(AppHost.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        TempShopDetail shop = open("101", "Shivaji Mega Mart");

        // The wishlist row is written locally at once, but the backend sees it only after settle()
        // lets the upload run.
        shop.findViewById(R.id.fab_wishlist).performClick();
        assertTrue(ShopApp.db.check_retailer_in_wishlist("101"));
        host.settle(300);
        // The backend's wishlist for user 907 must now list shop "101".
        assertTrue(get(ShopApp.url_user_wishlist + "?user_id=907").contains("\"101\""));
        // Removal follows the same path: first the local table, then the backend after settling.
        shop.findViewById(R.id.fab_wishlist_remove).performClick();
        assertFalse(ShopApp.db.check_retailer_in_wishlist("101"));
        host.settle(300);
        assertFalse(get(ShopApp.url_user_wishlist + "?user_id=907").contains("\"101\""));

        shop.findViewById(R.id.fab_call).performClick();
        host.settle(300);
        shop.findViewById(R.id.fab_share).performClick();
        host.settle(300);
        // host.outside keeps the intents that leave the app in click order, so the call's tel:
        // intent comes first and the share chooser second. The chooser wraps the shared text in
        // EXTRA_INTENT.
        assertEquals("tel:020-25510101", host.outside.get(0).getDataString());
        String shared = ((Intent) host.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text carries the shop's name and one of its deal lines.
        assertTrue(shared, shared.contains("Shivaji Mega Mart") && shared.contains("Flat 10% off on all televisions"));

        review(shop, 4, "Nice staff");
        // The new review must be on page 1 of the backend's review list for the shop.
        assertTrue(get(ShopApp.url_more_review + "retailer_id=101&page_no=1").contains("\"review\":\"Nice staff\""));
        assertTrue(texts(shop).contains("Nice staff"));
        // Once the 4-star review is counted, the average moves from 3.5 to 3.7.
        assertEquals(3.7f, rating(shop), 0f);
    }

    @Test
    public void leavingAnUnratedShopAsksForARatingUntilToldNotTo() {
        TempShopDetail shop = open("103", "Urban Threads");
        // Back on a shop this user has not rated opens a rating prompt. Its positive button opens
        // the rating dialog, and submitting that without stars only toasts "Please Rate us".
        shop.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReviewRating).performClick();
        assertEquals("Please Rate us", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        shop.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((CheckBox) prompt.findViewById(R.id.checkDontShow)).setChecked(true);
        prompt.findViewById(R.id.btnNegative).performClick();
        assertTrue(host.settle(300) instanceof ActivityShopList);

        open("103", "Urban Threads").onBackPressed();
        assertTrue(host.settle(300) instanceof ActivityShopList);
        // The latest dialog is still the earlier prompt, which proves the second back press opened
        // none.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void reviewsComeFiveAPageAndAFailedPageIsAskedForAgain() throws Exception {
        TempShopDetail shop = open("103", "Urban Threads");
        ListView reviews = shop.findViewById(R.id.list_reviews);
        View more = shop.findViewById(R.id.buttonLoadMore);
        // Shop 103's first page holds 5 reviews, and the load-more button shows because more are
        // left.
        assertEquals(5, reviews.getAdapter().getCount());
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(4.0f, rating(shop), 0f);

        host.backend.stop();
        more.performClick();
        host.settle(300);
        // While the backend is down, the list keeps its 5 rows, and page_no stays "2", the page
        // still to fetch. The next click therefore asks for the same page again.
        assertEquals(5, reviews.getAdapter().getCount());
        assertEquals("2", ShopApp.get_session("page_no"));

        host.backend(AppHost.SEED);
        more.performClick();
        host.settle(300);
        // Page 2 brings the sixth and last review, so the load-more button hides.
        assertEquals(6, reviews.getAdapter().getCount());
        assertTrue(texts(shop).contains("Lovely kurtis"));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongReviewIsShownWholeInTheList() {
        TempShopDetail shop = open("101", "Shivaji Mega Mart");
        review(shop, 4, "Good prices on televisions and phones, the staff explain every offer, "
                + "delivery came the next morning and the fresh produce counter is well stocked.");
        ListView reviews = shop.findViewById(R.id.list_reviews);
        // Native graphics give views real sizes. Every review row must have a child view, and the
        // last one must end within the list's height, so the long review is not cut off.
        assertEquals(reviews.getAdapter().getCount(), reviews.getChildCount());
        assertTrue(reviews.getChildAt(reviews.getChildCount() - 1).getBottom() <= reviews.getHeight());
    }

    @Test
    public void reviewIsKeptOnThePhoneWhenTheBackendCannotBeReached() {
        TempShopDetail shop = open("101", "Shivaji Mega Mart");
        host.backend.stop();
        review(shop, 5, "Offline words");
        // With the backend stopped, the upload fails and the user sees "Connection problem".
        assertEquals("Connection problem", ShadowToast.getTextOfLatestToast());
        // The review is queued in the offline reviews table with its rating stored as the float
        // 5.0.
        assertEquals("[{retailer_id=101, review_comment=Offline words, rating=5.0}]", ShopApp.db.get_offline_reviews().toString());
        assertTrue(texts(shop).contains("Offline words"));
        // The review still appears on screen, but getReviewStatus("101") stays false.
        assertFalse(ShopApp.db.getReviewStatus("101"));
    }

    /** Opens the shop as the shop list does: the shop in the session, no extras. */
    private TempShopDetail open(String id, String name) {
        ShopApp.set_session("retailer_id", id);
        ShopApp.set_session("retailer_name", name);
        // open() also sets the previous-page session key alongside the shop's id and name.
        ShopApp.set_session(ShopApp.SESSION_PREVIOUS_PAGE, "2");
        host.start(TempShopDetail.class, new Intent(AppHost.app(), TempShopDetail.class));
        // The 300 ms give the screen time to load its details and reviews before the test reads
        // them.
        return (TempShopDetail) host.settle(300);
    }

    private void review(TempShopDetail shop, float stars, String text) {
        // The rating dialog comes from the review FAB, and review() fills and submits the latest
        // dialog shown.
        shop.findViewById(R.id.fab_review_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.edtReview)).setText(text);
        dialog.findViewById(R.id.btnReviewRating).performClick();
        // Settling lets the upload run, or fail, before the caller checks the result.
        host.settle(300);
    }

    private static float rating(TempShopDetail shop) {
        return ((RatingBar) shop.findViewById(R.id.averageRatingBar)).getRating();
    }

    private static List<String> texts(TempShopDetail shop) {
        // Collects the text of the views under the window's decor view, through AppHost.texts.
        return AppHost.texts(shop.getWindow().getDecorView());
    }

    private static String get(String url) throws Exception {
        // The "\\A" delimiter makes next() return the whole body as one token, and an empty body
        // makes it throw NoSuchElementException. try-with-resources closes the stream.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
