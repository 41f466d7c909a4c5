/*
 * Tests ActivityShopList, Filter_shop and Activity_Search_Page for a logged-in Pune user placed at
 * 18.52, 73.85, the position from which the list measures distances. Most tests first call
 * MainScreenJobsTest.download to store the city's data. One test instead stores only the segments
 * and leaves the list to fetch the shops itself. A list is reached either by setting the drawer's
 * session keys (list) or by clicking the main screen's drawer (picked). The static helpers read
 * the adapter's shop names, build row views and pop the next started activity, and other test
 * classes may reuse them.
 */
package com.drarerex;

import static com.drarerex.MainScreenJobsTest.download;
import static com.drarerex.MainScreenJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import backend.ShopBackend;

/** The shop list, its filter screen and the search, for a Pune user after the first download. */
@RunWith(RobolectricTestRunner.class)
public class ShopListJobsTest {

    AppHost host;

    @Before
    public void setUp() throws Exception {
        // The backend and the phone's position are set together, before any screen starts.
        host = new AppHost().backend(AppHost.SEED).location(18.52, 73.85);
        AppHost.loggedIn("Pune");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The shop list of a drawer pick (the drawer sets these three). */
    ActivityShopList list(String segment, String subSegment) {
        ShopApp.set_session("segmentName", segment);
        ShopApp.set_session("subSegmentName", subSegment);
        // "search" is "N" for a drawer pick, whereas the search page path produces the
        // search-result label tested at the end.
        ShopApp.set_session("search", "N");
        host.start(ActivityShopList.class, new Intent());
        // 500 ms rather than 300, since the list may first have to download the city's shops.
        return (ActivityShopList) host.settle(500);
    }

    /** The shop list of a pick in the main screen's drawer: a category and the flat row of its sub-segment. */
    ActivityShopList picked(int category, int row) {
        host.start(MainActivity.class, new Intent());
        ExpandableListView drawer = (ExpandableListView) host.settle(300).findViewById(R.id.drawerList);
        drawer.expandGroup(category);
        // Flat positions in an ExpandableListView count the group header rows. After expanding
        // group 0, row 0 is its header and row 1 its first child, the "All" sub-segment.
        drawer.performItemClick(null, row, 0);
        return (ActivityShopList) host.settle(500);
    }

    static String names(Activity screen) {
        ListView list = ((ActivityShopList) screen).list_retailer;
        List<String> out = new ArrayList<>();
        // Each adapter item is a DTORetailer, and the names are joined in adapter order, as in
        // "[a, b]".
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((DTORetailer) list.getAdapter().getItem(i)).getName());
        return out.toString();
    }

    /** The row view the list shows for position i. */
    static View row(ActivityShopList screen, int i) {
        // A null convertView makes the adapter inflate a fresh row for position i.
        return screen.list_retailer.getAdapter().getView(i, null, screen.list_retailer);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Intent next() {
        // getNextStartedActivity removes the intent it returns, so each opened() check consumes
        // one start.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    static void opened(Class<?> screen) {
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    @Test
    public void shopListShowsTheShopsWithDealLineTieupAndBannersAndOpensOrWishesOne() throws Exception {
        download(host);
        ActivityShopList list = list("Electronics", "All");
        // The label is the sub-segment with its shop count: "All" with 3 shops gives "All(3)".
        assertEquals("[Sunrise Mobiles, Shivaji Mega Mart, Deccan Electronics]", names(list));
        assertEquals("All(3)", list.txt_subSegment.getText().toString());
        View shivaji = row(list, 1);
        // Shivaji Mega Mart has two deals, so its deal line shows the first one followed by " &
        // more...".
        assertEquals("Free gift on purchases above Rs 2000 & more...", text(shivaji, R.id.txt_line3));
        assertEquals("Distance 1.2 km", text(shivaji, R.id.txt_line4));
        // Only shops with a tie-up show the tie-up icon, which Shivaji has and Sunrise does not.
        assertEquals(View.VISIBLE, shivaji.findViewById(R.id.img_tieup).getVisibility());
        assertNotEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_tieup).getVisibility());
        assertEquals("[103]", MainScreenJobsTest.slideShops(list.mDemoSlider)); // the city's inside banner

        // A long click adds the shop to the wishlist locally, and settling uploads it for user
        // 907.
        shivaji.performLongClick();
        host.settle(300);
        assertTrue(ShopApp.db.check_retailer_in_wishlist("101"));
        try (InputStream in = new URL("http://127.0.0.1:8089/api/user_wishlist?user_id=907").openStream()) {
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("\"101\""));
        }
        shivaji.performClick();
        opened(TempShopDetail.class);
        // The click hands the shop to the detail screen through the "retailer_id" session key, not
        // an extra.
        assertEquals("101", ShopApp.get_session("retailer_id"));

        list.findViewById(R.id.menuWishlistIcon).performClick();
        opened(ActivityWishListTab.class);
        list.findViewById(R.id.menuLocation).performClick();
        opened(Activity_Search_Page.class);
        list.findViewById(R.id.menuSetting).performClick();
        PopupMenu settings = ShadowPopupMenu.getLatestPopupMenu();
        // The settings popup's first item is fired through the shadow's click listener and must
        // open the profile.
        shadowOf(settings).getOnMenuItemClickListener().onMenuItemClick(settings.getMenu().getItem(0));
        opened(Profile_Activity.class);
    }

    @Test
    public void shopListDownloadsTheCitysShopsWhenNoneAreStored() {
        ShopApp.get_city_segment_server_data("2000-10-10 00:00:00"); // the segments only, as the main screen fetches them
        ActivityShopList list = list("Electronics", "All");
        assertEquals("[Sunrise Mobiles, Shivaji Mega Mart, Deccan Electronics]", names(list));
        // Each shop shows its own deals.
        assertEquals("Buy one cover, get one free", text(row(list, 0), R.id.txt_line3));
        // Sunrise's line has no " & more...", while Deccan's has, so only shops with several deals
        // get the suffix.
        assertEquals("Rs 500 cashback on mobiles & more...", text(row(list, 2), R.id.txt_line3));
    }

    @Test
    public void filterScreenAreaPicksAndTieupApplyToTheListAndResetClearsThem() {
        download(host);
        ActivityShopList list = picked(0, 1); // Electronics, All
        list.imageView.performClick();
        Filter_shop filter = (Filter_shop) host.settle(300);
        filter.checkArea.setChecked(true);
        Dialog areas = ShadowDialog.getLatestDialog();
        // The area dialog gets an empty query and the two areas Deccan Gymkhana and Camp, which
        // leaves Sunrise and Deccan.
        pick(areas, R.id.edit_filter_area, R.id.list_filter_area, "", "Deccan Gymkhana", "Camp");
        areas.findViewById(R.id.btnSubmit_filter_area).performClick();
        filter.btnApply.performClick();
        list = (ActivityShopList) host.settle(300);
        assertEquals("[Sunrise Mobiles, Deccan Electronics]", names(list));
        // An active filter switches the filter icon to the filter_applied drawable.
        assertEquals(R.drawable.filter_applied, shadowOf(list.imageView.getDrawable()).getCreatedFromResId());

        list.imageView.performClick();
        filter = (Filter_shop) host.settle(300);
        // The filter screen reopens with the area choice still ticked.
        assertTrue(filter.checkArea.isChecked());
        filter.checkArea.setChecked(false);
        filter.checkTieup.setChecked(true);
        filter.btnApply.performClick();
        // With only the tie-up filter, Shivaji Mega Mart remains, the one row that showed the
        // tie-up icon.
        assertEquals("[Shivaji Mega Mart]", names(host.settle(300)));

        ((ActivityShopList) host.activity()).imageView.performClick();
        filter = (Filter_shop) host.settle(300);
        filter.menuReset.performClick();
        filter.btnApply.performClick();
        // Reset followed by apply brings back all three shops in their first order.
        assertEquals("[Sunrise Mobiles, Shivaji Mega Mart, Deccan Electronics]", names(host.settle(300)));
    }

    @Test
    public void filterScreenDealTypesMegastoreAndMegastoreSortReachTheList() {
        download(host);
        ActivityShopList list = list("Electronics", "All");
        list.imageView.performClick();
        Filter_shop filter = (Filter_shop) host.settle(300);
        filter.checkDeals.setChecked(true);
        Dialog deals = ShadowDialog.getLatestDialog();
        // Searching the deal types for "cash" and picking Cashback, together with the megastore
        // check, leaves only Deccan Electronics.
        pick(deals, R.id.edit_filter_deals, R.id.list_filter_deals, "cash", "Cashback");
        deals.findViewById(R.id.btnSubmit_filter_deals).performClick();
        filter.checkMegastore.setChecked(true);
        filter.btnApply.performClick();
        assertEquals("[Deccan Electronics]", names(host.settle(300)));

        ((ActivityShopList) host.activity()).imageView.performClick();
        filter = (Filter_shop) host.settle(300);
        filter.menuReset.performClick();
        filter.radioMegastore.performClick();
        filter.btnApply.performClick();
        // The megastore sort drops no shop and only reorders the three.
        assertEquals("[Shivaji Mega Mart, Deccan Electronics, Sunrise Mobiles]", names(host.settle(300)));

        // The sort picked last is the one the screen shows again.
        ((ActivityShopList) host.activity()).imageView.performClick();
        filter = (Filter_shop) host.settle(300);
        filter.radioTieup.performClick();
        filter.btnApply.performClick();
        ((ActivityShopList) host.settle(300)).imageView.performClick();
        filter = (Filter_shop) host.settle(300);
        // The filter screen reopens with the tie-up sort, the one applied last, selected.
        assertTrue(filter.radioTieup.isChecked());
    }

    @Test
    public void shopListShowsEachSyncReportOnceHoweverOftenItCameBack() {
        download(host);
        list("Electronics", "All");
        // Two pause and resume cycles come before one report from AppService, which is addressed
        // with the activity name held in the session. The report must still raise exactly one
        // toast, which ShadowToast.reset() makes countable from zero.
        host.current.pause().resume().pause().resume();
        ShadowToast.reset();
        AppService.updateMyActivity(AppHost.app(), "2", "Fetching Shops & Deals", ShopApp.get_session(ShopApp.SESSION_ACTIVITY));
        host.settle(100);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void searchFindsOnTheBackendWhatIsNotStoredAndAnEarlierSearchRepeatsIt() throws Exception {
        download(host);
        // Since the download the backend has a new shop.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(AppHost.SEED)), StandardCharsets.UTF_8));
        JSONArray shops = data.getJSONArray("cities").getJSONObject(0).getJSONArray("retailers");
        // The new shop 107 is a copy of the fourth seeded retailer with its own name and "saree"
        // among its keywords. The download has already run, so the phone does not store it.
        shops.put(new JSONObject(shops.getJSONObject(3).toString()).put("id", "107").put("branch_name", "Paithani House")
                .put("search_keywords", "saree, silk"));
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        host.backend.stop();
        // The backend restarts on the same port from the edited copy, so only the search can find
        // shop 107.
        host.backend = ShopBackend.start(8089, file.getPath());

        Activity_Search_Page search = host.start(Activity_Search_Page.class, new Intent());
        search.edit_search.setText("saree");
        // The keyboard's search action runs the search, with no button involved.
        search.edit_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ActivityShopList list = (ActivityShopList) host.settle(500);
        assertEquals("[Paithani House]", names(list));
        // A search list is labelled with the search text and its hit count: "saree(1)".
        assertEquals("saree(1)", list.txt_subSegment.getText().toString());

        list.findViewById(R.id.menuLocation).performClick();
        search = (Activity_Search_Page) host.settle(300);
        // The search page lists the one earlier search, and clicking it runs that search again.
        assertEquals(1, search.customAdapter.getCount()); // the earlier search
        search.customAdapter.getView(0, null, search.searchTextList).performClick();
        assertEquals("[Paithani House]", names(host.settle(300)));
    }
}
