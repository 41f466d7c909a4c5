/*
 * Drives MainActivity in Robolectric through AppHost to check the main screen's banner slider,
 * pager tabs, filter and sort buttons and drawer. Each test serves the seed data, places the
 * device, logs in for Pune and, where stored shops are needed, runs the app's own first download
 * through AppService before starting the screen. After each action the test calls host.settle
 * before reading state, and the value it returns is cast to whichever activity should now be
 * running. The helpers read the live widgets and adapters (slider adapter, RecyclerView rowItems,
 * dialog ListViews), so assertions see exactly what the screen holds rather than what the database
 * holds. Some tests set ShopApp session values directly to reproduce what the filter and sort
 * dialogs would leave.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen jobs (banners, tabs, filter and sort, drawer) for a Pune user after the first download. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Rebuilt for every test in setUp and stopped in tearDown, so no test sees another's backend
     * or activity.
     */
    AppHost host;

    @Before
    public void setUp() throws Exception {
        // The device location is set here for every test; the sort test moves it again before its
        // download.
        host = new AppHost().backend(AppHost.SEED).location(18.52, 73.85);
        // Only logs in; nothing is downloaded here, so tests that need stored shops call download
        // themselves.
        AppHost.loggedIn("Pune");
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so the host is always stopped
        // before the next setUp.
        host.stop();
    }

    /** The app's own first download, as registration starts it. */
    static void download(AppHost host) {
        // The same SYNC intent with Flag "UpdateMaster" that registration sends, aimed explicitly
        // at AppService.
        AppHost.app().startService(new Intent("android.intent.action.SYNC", null, AppHost.app(), AppService.class)
                .putExtra("Flag", "UpdateMaster"));
        // The settle comes before the caller reads the database, so callers see the downloaded
        // rows.
        host.settle(1000);
    }

    MainActivity main() {
        // An empty intent, as a plain launch would give; the settle result is cast back because it
        // is the activity just started.
        host.start(MainActivity.class, new Intent());
        return (MainActivity) host.settle(1000);
    }

    static ContentFragment tab(MainActivity main, String title) {
        // Only fragments the fragment manager currently holds are scanned, so a tab far from the
        // current page may be absent; tests page there with cards first.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContentFragment && ((ContentFragment) f).str_segment.equals(title)) return (ContentFragment) f;
        }
        // Failing with the title names the missing tab in the test report instead of giving a null
        // pointer later.
        throw new AssertionError("no tab " + title);
    }

    /** Pages tab by tab, as a swipe does, to the tab at index and gives its cards' shop names. */
    List<String> cards(MainActivity main, int index) {
        // index must be one of the adapter's pages. Moving one step at a time mimics a swipe, so
        // each page in between is created and settled; going from 0 to 3 visits 1, 2 and 3 with a
        // 300 ms settle each.
        while (main.mViewPager.getCurrentItem() != index) {
            main.mViewPager.setCurrentItem(main.mViewPager.getCurrentItem() + (index > main.mViewPager.getCurrentItem() ? 1 : -1));
            host.settle(300);
        }
        List<String> names = new ArrayList<>();
        // The tab is found by the title the pager adapter gives for that index; text1 of each row
        // is the shop name the tests compare.
        for (RowItemModel row : rows(tab(main, main.sampleFragmentPagerAdapter.getPageTitle(index).toString()))) names.add(row.getText1());
        return names;
    }

    static List<RowItemModel> rows(ContentFragment tab) {
        // Reads the adapter's backing rowItems list directly, so it reflects what the list shows
        // at that moment, not what the database would return now.
        return ((ContentFragment.ListAdapter) tab.recyclerView.getAdapter()).rowItems;
    }

    /** Ticks the rows of a filter dialog's list whose labels are given, after typing search into its box. */
    static void pick(Dialog dialog, int box, int listId, String search, String... labels) {
        ((EditText) dialog.findViewById(box)).setText(search);
        // A ListView creates child row views only during layout, so without this measure and
        // layout pass getChildCount would be 0. Only rows that fit in the 400 px height exist, so
        // wanted labels must survive the search text and appear near the top.
        ListView list = (ListView) dialog.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Both the areas and the deals dialog use the checkFilterArea id for a row's CheckBox.
            CheckBox row = (CheckBox) list.getChildAt(i).findViewById(R.id.checkFilterArea);
            shown.add(row.getText().toString());
            // The whole row view is clicked, not the CheckBox, as a user's tap on the row would
            // be.
            if (Arrays.asList(labels).contains(row.getText().toString())) list.getChildAt(i).performClick();
        }
        // Every wanted label must have been among the laid-out rows; otherwise a misspelt or
        // filtered-out label would be skipped silently. The message shows the rows that were
        // present.
        assertTrue(shown + " lacks " + Arrays.toString(labels), shown.containsAll(Arrays.asList(labels)));
    }

    static int icon(ImageView view) {
        // A plain ImageView holds its icon as its drawable; the fallback below handles the
        // floating menu's button.
        Drawable d = view.getDrawable();
        if (d == null) { // the library's button draws its icon as the top layer of its background
            LayerDrawable bg = (LayerDrawable) view.getBackground();
            d = bg.getDrawable(bg.getNumberOfLayers() - 1);
        }
        // The shadow reports the resource id the drawable was inflated from, which tests compare
        // with R.drawable.filter_applied.
        return shadowOf(d).getCreatedFromResId();
    }

    static String empty(ContentFragment tab) {
        // Gives "" whenever the message view is not VISIBLE, so "" means the tab shows no
        // empty-list message.
        return tab.txt_noDeals.getVisibility() == View.VISIBLE ? tab.txt_noDeals.getText().toString() : "";
    }

    static SliderAdapter slides(SliderLayout slider) {
        // The slider's ViewPagerEx wraps its adapter in InfinitePagerAdapter to loop pages;
        // getRealAdapter unwraps it so counts and indexes are those of the real slides.
        return ((InfinitePagerAdapter) ((ViewPagerEx) slider.findViewById(R.id.daimajia_slider_viewpager)).getAdapter()).getRealAdapter();
    }

    /** The shop ids the slides open, in slider order ("" for a built-in slide). */
    static String slideShops(SliderLayout slider) {
        List<String> out = new ArrayList<>();
        // Each slide's bundle carries the shop id under "extra"; for example, the first test gives
        // "[104, 101]".
        for (int i = 0; i < slides(slider).getCount(); i++) out.add(slides(slider).getSliderView(i).getBundle().getString("extra"));
        return out.toString();
    }

    static Intent next() {
        // Robolectric removes the started intent from its queue when it returns it, so successive
        // calls give successive launches, or null when none is left.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void mainScreenShowsBannersNearestFirstTabsAndCardsAndOpensTheShop() {
        // The download must run before the screen starts so the tabs load stored shops on
        // creation.
        download(host);
        // A second front banner, nearer to the user than the seed's one of shop 101.
        ShopApp.db.insert_banner("9", "104", "GRO", "FRU", "android.resource://com.drarerex/drawable/shop", "Y", "N", "18.5205", "73.8500", "Y", "N");
        MainActivity main = main();

        // Shop 104's banner was inserted after 101's yet comes first, so the order is by distance,
        // not by insertion.
        assertEquals("[104, 101]", slideShops(main.mDemoSlider));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.sampleFragmentPagerAdapter.getCount(); i++) titles.add(main.sampleFragmentPagerAdapter.getPageTitle(i).toString());
        // Tab titles and their order come from the stored segments.
        assertEquals("[Top Deals, Brands, Jili Exclusive, Electronics, Fashion, Grocery]", titles.toString());
        assertEquals("[Shivaji Mega Mart, Urban Threads]", cards(main, 0).toString());
        assertEquals("[Urban Threads]", cards(main, 1).toString());
        assertEquals("[Shivaji Mega Mart, Urban Threads]", cards(main, 2).toString());
        assertEquals("[Sunrise Mobiles, Shivaji Mega Mart, Deccan Electronics]", cards(main, 3).toString());
        assertEquals("[Shivaji Mega Mart, Green Basket]", cards(main, 5).toString());

        // Position 1 is the second Grocery card; the click stores its retailer id in the session
        // and starts TempShopDetail, which next() then returns.
        tab(main, "Grocery").recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = next();
        assertEquals(TempShopDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("104", ShopApp.get_session("retailer_id"));

        // Slide 1 is shop 101 by the slider order asserted above.
        slides(main.mDemoSlider).getSliderView(1).getView().performClick();
        assertEquals(TempShopDetail.class.getName(), next().getComponent().getClassName());
        assertEquals("101", ShopApp.get_session("retailer_id"));
    }

    @Test
    public void withNothingStoredTheBuiltInBannersShowTabsSaySoAndPagingShowsWhatArrivedSince() {
        // No download runs in this test, so the screen opens on empty tables.
        MainActivity main = main();
        // Two slides whose "extra" is empty: the built-in banners.
        assertEquals("[, ]", slideShops(main.mDemoSlider));
        assertEquals(6, main.sampleFragmentPagerAdapter.getCount()); // segments fetched by HTTPSegment
        assertEquals("No deals found near you", empty(tab(main, "Top Deals")));
        assertEquals("No shops found", empty(tab(main, "Brands")));

        download(host); // the city's shops arrive while the screen shows
        // The Brands tab was built empty; paging to it with cards shows the shops downloaded after
        // the screen opened.
        assertEquals("[Urban Threads]", cards(main, 1).toString());
        assertEquals("", empty(tab(main, "Brands")));
    }

    @Test
    public void filterByAreasAndDealTypesAppliesToEveryTabAndMarksTheIcons() {
        download(host);
        MainActivity main = main();
        // The filter dialog opens first; each checkbox ticked in it opens its own picker, which
        // becomes the latest dialog.
        main.fab_filter.performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.checkArea)).setChecked(true);
        Dialog areas = ShadowDialog.getLatestDialog();
        // The search text "a" narrows the area list before the two areas are ticked.
        pick(areas, R.id.edit_filter_area, R.id.list_filter_area, "a", "Deccan Gymkhana", "Camp");
        areas.findViewById(R.id.btnSubmit_filter_area).performClick();
        ((CheckBox) filter.findViewById(R.id.checkDeals)).setChecked(true);
        Dialog deals = ShadowDialog.getLatestDialog();
        pick(deals, R.id.edit_filter_deals, R.id.list_filter_deals, "b", "Buy one get one", "Cashback");
        deals.findViewById(R.id.btnSubmit_filter_deals).performClick();
        // Apply stores the picks, and the settle lets the tabs reload under them.
        filter.findViewById(R.id.btnApply).performClick();
        host.settle(500);

        // Both the floating menu's icon and the filter button switch to the filter_applied
        // drawable.
        assertEquals(R.drawable.filter_applied, icon(main.menu1.getMenuIconView()));
        assertEquals(R.drawable.filter_applied, icon(main.fab_filter));
        assertEquals("No deals found near you", empty(tab(main, "Top Deals")));
        // Sunrise Mobiles (Deccan Gymkhana) has a buy-one deal that has not started yet.
        assertEquals("[Deccan Electronics]", cards(main, 3).toString());
        // The one card left shows the cashback deal as its deal line (text3).
        assertEquals("Rs 500 cashback on mobiles", rows(tab(main, "Electronics")).get(0).getText3());
        // Called only to page to Grocery so its fragment exists for the next line.
        cards(main, 5);
        assertEquals("No shops found", empty(tab(main, "Grocery")));
    }

    @Test
    public void sortByDealsPutsShopsWithoutDealsLastAndSortByDistanceUndoesIt() {
        // Both the host's location and the session's latitude and longitude are moved; the
        // download then runs with the user at the new spot.
        host.location(18.559, 73.8075); // the user is in Aundh, next to Green Basket (no deals)
        ShopApp.set_session("latitude", "18.559");
        ShopApp.set_session("longitude", "73.8075");
        download(host);
        MainActivity main = main();
        // With no sort chosen, the nearest shop comes first.
        assertEquals("[Green Basket, Shivaji Mega Mart]", cards(main, 5).toString());

        // The deals sort puts shops that have deals ahead of those without, whatever the distance.
        main.fab_sortDeals.performClick();
        host.settle(500);
        assertEquals("[Shivaji Mega Mart, Green Basket]", cards(main, 5).toString());
        assertEquals(View.GONE, main.fab_sortDeals.getVisibility()); // the menu now offers the distance sort
        // The distance sort brings back the nearest-first order.
        main.fab_sortArea.performClick();
        host.settle(500);
        assertEquals("[Green Basket, Shivaji Mega Mart]", cards(main, 5).toString());
        // The main sort flag left on without the deals sort: every shop, nearest first.
        ShopApp.set_session(ShopApp.SESSION_SORT_MAIN, "Y");
        // refreshData reloads the tab from the session flags without touching the sort buttons.
        tab(main, "Grocery").refreshData();
        host.settle(500);
        assertEquals("[Green Basket, Shivaji Mega Mart]", cards(main, 5).toString());
    }

    @Test
    public void aTabReloadKeepsTheShownCardsUntilItEndsAndEndsQuietlyOnAClosedScreen() {
        download(host);
        MainActivity main = main();
        ContentFragment topDeals = tab(main, "Top Deals");
        // Two Top Deals rows after the download, the baseline the reload must keep until it ends.
        assertEquals(2, rows(topDeals).size());
        // Turns the deal-type filter on, as the filter dialog would, so the next reload finds
        // nothing.
        ShopApp.set_session("Deals_Main", "Y");
        ShopApp.set_session("main_dealTypes", "9"); // no deal of this type
        topDeals.refreshData();
        host.background();
        assertEquals(2, rows(topDeals).size()); // what the list shows is not changed behind its back
        host.settle(300);
        // Once settled, the reload has replaced the rows and the tab shows its empty message.
        assertEquals("No deals found near you", empty(topDeals));

        topDeals.refreshData();
        host.background();
        // The activity is paused, stopped and destroyed while the second reload is still pending;
        // the settle then lets it finish with no screen.
        host.current.pause().stop().destroy();
        host.settle(300);
        // The reload ended without throwing, and the tab still shows the message from before.
        assertEquals("No deals found near you", empty(topDeals));
    }

    @Test
    public void drawerShowsTheUserAndItsPickOpensTheShopListOfThatSubSegment() {
        download(host);
        MainActivity main = main();
        // The drawer header shows the name and email that the login stored.
        assertEquals("Asha", ((TextView) main.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("asha@example.com", ((TextView) main.findViewById(R.id.txtUserEmail)).getText().toString());
        main.findViewById(R.id.menuDrawerIcon).performClick();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.drawerList);
        // Group 1 is Fashion, the group between Electronics and Grocery.
        list.expandGroup(1);
        // Flat rows: Electronics, Fashion, its "All", Menswear, Womenswear, Grocery.
        list.performItemClick(null, 3, 0);

        // The pick starts ActivityShopList, and settle returns it.
        ActivityShopList shops = (ActivityShopList) host.settle(500);
        assertEquals("Fashion", shops.txt_toolbar_title.getText().toString());
        // The sub-segment label carries the number of shops in brackets: one shop for Menswear.
        assertEquals("Menswear(1)", shops.txt_subSegment.getText().toString());
        assertEquals("Urban Threads", ((DTORetailer) shops.list_retailer.getAdapter().getItem(0)).getName());
    }

    static String names(List<RowItemModel> rows) {
        List<String> out = new ArrayList<>();
        // Each row is rendered as "text1: text3", shop name then deal line, so one assertion
        // checks both.
        for (RowItemModel row : rows) out.add(row.getText1() + ": " + row.getText3());
        return out.toString();
    }

    @Test
    public void mainFilterKeepsTopDealsOfThePickedAreasAndTypesAndShowsThePickedTypesDealLine() {
        download(host);
        // The session values the filter dialogs leave, two picks each.
        ShopApp.set_session("from_Filter_Main", "Y");
        ShopApp.set_session("Area_Main", "Y");
        // The two areas are stored as one string, separated by "', '"; main_dealTypes below uses
        // the same form.
        ShopApp.set_session("main_area", "Shivajinagar', 'Koregaon Park");
        assertEquals("[Shivaji Mega Mart: on all televisions, Urban Threads: on denims]", names(ShopApp.db.getListOfTopDealsNew("Top Deals")));
        ShopApp.set_session("Deals_Main", "Y");
        ShopApp.set_session("main_dealTypes", "1', '4");
        // Adding the deal-type filter to the area filter leaves one shop.
        assertEquals("[Shivaji Mega Mart: on all televisions]", names(ShopApp.db.getListOfTopDealsNew("Top Deals")));
        // In the Grocery segment, the deal line is the picked type's deal with " & more..." added,
        // because shop 101 has further deals.
        assertEquals("[Shivaji Mega Mart: Free gift on purchases above Rs 2000 & more...]", names(ShopApp.db.getListOfTopDealsNew("Grocery")));
    }
}
