/*
 * Tests the Database rules under Robolectric, using the shared ShopApp.db and the session values
 * that its queries read. setUp fixes the user's city, position and segment listing before each
 * test. Helpers insert shops linked to segment S1 and deals whose dates are offsets from today, so
 * the validity texts and expiry checks give the same result on any day. The test groups cover
 * update-master pending rows, wishlist soft and hard removal, offline review and wishlist lists
 * waiting to sync, deal countdown texts, expired top deals and the shop-list filters and sorts
 * driven by session flags.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/** The Database rules the sync, wishlist, deal and shop-list jobs rest on, through ShopApp.db. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Taken from ShopApp rather than built here, so the tests exercise the same instance the app's
     * jobs use.
     */
    private Database db;

    @Before
    public void setUp() {
        db = ShopApp.db;
        // City and position are read by the listing queries: only shops of this city are kept, and
        // a shop at 18.53 lies 0.01 degree of latitude away, about 1.11 km, which the tests expect
        // as 1.1.
        ShopApp.set_session("city", "Pune");
        ShopApp.set_session("latitude", "18.52");
        ShopApp.set_session("longitude", "73.85");
        // The shop list screen's segment listing: segment "Fashion", every sub-segment.
        ShopApp.set_session("segmentName", "Fashion");
        ShopApp.set_session("subSegmentName", "All");
        ShopApp.set_session("search", "N");
        // Registers segment S1 under the name held in segmentName, so shops linked to S1 by the
        // shop helper appear in the segment listing.
        db.insert_segment("S1", "Fashion", "", "N");
    }

    /** Today + offset days, in get_today_date's format. */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps the digits ASCII, so the strings match the stored dates whatever the
        // default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /** A shop of segment S1, 1.1 km from the user. */
    private void shop(String id, String area, String tieup, String type, String active, String city) {
        // Arguments that vary are the id, type (R or M), area, tie-up flag, active flag and city;
        // every shop sits at 18.53, 73.85.
        db.insert_new_retailer_detail(id, type, "logo" + id, "Shop " + id, "", area, tieup, "scheme " + id, "kw",
                active, "18.53", "73.85", "N", city, "N", "", "", "", "", "", "", "", "", "N");
        // Without this link to S1 the shop would not belong to the Fashion segment and the shop
        // list would skip it.
        db.insert_retailer_segmnet(id, "S1", "SS1", "Y", "N", city);
    }

    private void deal(String retailer, String id, String text, int from, int till, String deleted, String type) {
        // from and till are day offsets: -1 and 5 make a deal that started yesterday and ends in
        // five days.
        db.insert_retailer_deals(retailer, id, text, day(from), day(till), deleted, "N", type);
    }

    /**
     * Joins the retailer ids in list order, for example "102,101", so a single assertion checks
     * both membership and order; an empty list gives "".
     */
    private static String ids(List<DTORetailer> list) {
        StringBuilder sb = new StringBuilder();
        for (DTORetailer r : list) {
            sb.append(sb.length() > 0 ? "," : "").append(r.getRetailer_id());
        }
        return sb.toString();
    }

    // update master N/Y bookkeeping

    @Test
    public void newUpdateMasterRowIsPendingUntilMarkedDone() {
        // A table seen for the first time is stored as pending with the placeholder date checked
        // below, not the server's date, so the first sync fetches it in full.
        db.update_update_master("3", "banner_master", "2024-05-01 10:00:00");
        ArrayList<DTOCall> pending = db.get_update_table();
        assertEquals(1, pending.size());
        assertEquals("banner_master", pending.get(0).getStr_update_table());
        assertEquals("2000-10-10 00:00:00", pending.get(0).getStr_update_date());

        // Marking the row done with its date clears the pending flag, so get_update_table no
        // longer returns it.
        db.update_master_field("3", "2024-05-01 10:00:00");
        assertTrue(db.get_update_table().isEmpty());
    }

    @Test
    public void onlyANewerServerDateMakesAStoredRowPendingAgain() {
        db.update_update_master("3", "banner_master", "2024-05-01 10:00:00");
        db.update_master_field("3", "2024-05-01 10:00:00");
        // Sending the same server date again must not reopen the row; only a later date does, even
        // when it is one second later.
        db.update_update_master("3", "banner_master", "2024-05-01 10:00:00");
        assertTrue(db.get_update_table().isEmpty());

        db.update_update_master("3", "banner_master", "2024-05-01 10:00:01");
        // Pending again; the stored date stays until the sync records the new one.
        assertEquals("2024-05-01 10:00:00", db.get_update_table().get(0).getStr_update_date());
    }

    // wishlist add / remove

    @Test
    public void wishlistSoftRemoveKeepsTheRowAddingRevivesItHardRemoveDropsIt() {
        db.insert_user_wishlist("101", "18", "Y", "N");
        assertTrue(db.check_retailer_in_wishlist("101"));
        // The two-argument remove is the soft one: it hides the shop from the wishlist but keeps
        // the row so the removal can be synced.
        db.remove_user_wishlist("101", "N");
        assertFalse(db.check_retailer_in_wishlist("101"));
        // getWishListCount is true only when the table is empty, so false here proves the
        // soft-removed row is still stored.
        assertFalse(db.getWishListCount()); // false: the table still has the row
        db.insert_user_wishlist("101", "18", "Y", "N");
        assertTrue(db.check_retailer_in_wishlist("101"));
        // The one-argument remove deletes the row outright, which leaves the table empty.
        db.remove_user_wishlist("101");
        assertTrue(db.getWishListCount());
    }

    @Test
    public void shopsFoundBySearchAloneAreCardsOfTheirOwnRetailer() {
        shop("101", "Aundh", "Y", "R", "Y", "Pune");
        // Shop 205 exists only through a search insert; it becomes the only card, and shop 101,
        // inserted the normal way, is not listed.
        db.insert_search_new_retailer_detail("205", "R", "logo205", "Shop 205", "", "Camp", "N", "", "kw", "Y", "18.53", "73.85", "N", "Pune", "N", "");
        List<DTODeals> cards = db.getDeals();
        assertEquals(1, cards.size());
        assertEquals("205", cards.get(0).getRetailer_id());
    }

    @Test
    public void alertFlagFollowsInsertUserAlerts() {
        // Wished with alert N; insert_user_alerts later switches the alert on and off without
        // removing the shop from the wishlist.
        db.insert_user_wishlist("101", "18", "N", "Y");
        assertFalse(db.getAlertIdforWishlist("101"));
        db.insert_user_alerts("101", "Y");
        assertTrue(db.getAlertIdforWishlist("101"));
        assertTrue(db.check_retailer_in_wishlist("101"));
        db.insert_user_alerts("101", "N");
        assertFalse(db.getAlertIdforWishlist("101"));
    }

    @Test
    public void wishListShowsActiveWishedShopsOfTheCityWithAlertAndLiveDeal() {
        shop("101", "Aundh", "Y", "R", "Y", "Pune");
        shop("102", "Aundh", "Y", "R", "Y", "Pune");  // not wished
        shop("103", "Aundh", "Y", "R", "N", "Pune");  // inactive
        shop("104", "Aundh", "Y", "R", "Y", "Pune");  // removed
        shop("105", "Bandra", "Y", "R", "Y", "Mumbai");
        // Of these, only 101 passes every rule: 103 is inactive, 104 is soft-removed below and 105
        // is in another city; 102 was never wished.
        for (String id : new String[]{"101", "103", "104", "105"}) {
            db.insert_user_wishlist(id, "18", "N", "Y");
        }
        db.remove_user_wishlist("104", "N");
        db.insert_user_alerts("101", "Y");
        // A live deal (started yesterday, ends in five days) supplies the speciality text shown on
        // the wishlist card.
        deal("101", "D1", "10% off", -1, 5, "N", "1");

        ArrayList<RowModelRetailer> list = db.getWishList();
        assertEquals(1, list.size());
        RowModelRetailer r = list.get(0);
        assertEquals("101", r.getRetailer_id());
        assertTrue(r.isFlag());
        assertEquals("10% off", r.getSpeciality());
        assertEquals(1.1, r.getDistance(), 0.0);
    }

    // offline review and wishlist lists

    @Test
    public void offlineReviewIsListedUntilTheRatingIsSynced() {
        db.insert_reviews("u1", "101", "Asha", "Good", "4", "N");
        // A second review by the same user for the same shop replaces the first, so only "Great"
        // with rating 5 remains.
        db.insert_reviews("u1", "101", "Asha", "Great", "5", "N"); // replaces the user's review
        // The last argument Y marks a review as already synced, which keeps it out of the offline
        // list.
        db.insert_reviews("u2", "102", "Ravi", "Ok", "3", "Y");
        ArrayList<LinkedHashMap<String, String>> offline = db.get_offline_reviews();
        assertEquals(1, offline.size());
        assertEquals("101", offline.get(0).get("retailer_id"));
        assertEquals("Great", offline.get(0).get("review_comment"));
        assertEquals("5", offline.get(0).get("rating"));

        // Recording the shop's average rating marks its offline review as synced, which empties
        // the list.
        db.update_avg_rating_status("101", "4.5");
        assertTrue(db.get_offline_reviews().isEmpty());
    }

    @Test
    public void offlineWishlistChangesCarryTheDeleteFlagUntilPosted() {
        db.insert_user_wishlist("101", "18", "Y", "N");
        // As the assertions show, rows inserted with Y as the last argument are not pending, but
        // the soft removal of 102 makes it pending again with delete Y.
        db.insert_user_wishlist("102", "18", "N", "Y");
        db.remove_user_wishlist("102", "N");
        db.insert_user_wishlist("103", "18", "N", "Y");
        ArrayList<LinkedHashMap<String, String>> offline = db.get_offline_wishlist();
        assertEquals(2, offline.size());
        assertEquals("101", offline.get(0).get("retailer_id"));
        assertEquals("N", offline.get(0).get("delete"));
        assertEquals("Y", offline.get(0).get("is_alert"));
        assertEquals("102", offline.get(1).get("retailer_id"));
        assertEquals("Y", offline.get(1).get("delete"));

        // After the wishlist changes are posted they are marked synced; 101 stays wished because
        // it was never removed.
        db.update_wish_list_status();
        assertTrue(db.get_offline_wishlist().isEmpty());
        assertTrue(db.check_retailer_in_wishlist("101"));
    }

    // deal validity texts

    @Test
    public void dealsInTheirLastWeekGetUrgencyTexts() {
        // Deals ending today, in one day and in three days get urgency texts; the fourth starts in
        // two days and gets a countdown to its start.
        deal("101", "D1", "A", -2, 0, "N", "1");
        deal("101", "D2", "B", -2, 1, "N", "1");
        deal("101", "D3", "C", -2, 3, "N", "1");
        deal("101", "D4", "D", 2, 5, "N", "1");
        ArrayList<DTOffer> offers = db.getListOfDealsRetailer("101");
        assertEquals(4, offers.size());
        assertEquals("A", offers.get(0).getFirst_text());
        assertEquals("Hurry Up! Offer is valid only today", offers.get(0).getSecond_text());
        assertEquals("Valid Till : " + ShopApp.get_date_format(day(0)), offers.get(0).getThird_text());
        assertEquals("Hurry Up! Last 1 day left", offers.get(1).getSecond_text());
        assertEquals("Hurry Up! Last 3 days left", offers.get(2).getSecond_text());
        assertEquals("Offer starts in 2 days", offers.get(3).getSecond_text());
    }

    @Test
    public void longerDealsCountDaysAndExpiredOrDeletedOnesAreNotListed() {
        // D2 expired yesterday, D3 is deleted and D4 belongs to another shop, so only D1 is
        // listed; with 20 days left it gets no Hurry Up prefix.
        deal("101", "D1", "A", -1, 20, "N", "1");
        deal("101", "D2", "B", -9, -1, "N", "1");
        deal("101", "D3", "C", -1, 20, "Y", "1");
        deal("102", "D4", "D", -1, 20, "N", "1");
        ArrayList<DTOffer> offers = db.getListOfDealsRetailer("101");
        assertEquals(1, offers.size());
        assertEquals("A", offers.get(0).getFirst_text());
        assertEquals("Last 20 days left", offers.get(0).getSecond_text());
        // The share text lists every undeleted deal of the shop, one per line; it checks no dates.
        assertEquals("\nA\nB", db.getOffersList("101"));
    }

    // expired top deals

    @Test
    public void expiredTopDealsAreDeletedAndTodaysAreKept() {
        shop("101", "Aundh", "Y", "R", "Y", "Pune");
        // Expiries of yesterday, today and 20 days ahead: only yesterday's row is deleted, because
        // a deal ending today is still valid.
        String[] expiry = {day(-1), day(0), day(20)};
        for (int i = 0; i < expiry.length; i++) {
            db.insert_top_deals("T" + i, "101", "S1", "L", "img", "Deal " + i, "t2", "ends soon", "t4",
                    "18.53", "73.85", expiry[i], "N", "N", "1");
        }
        db.delete_expired_big_deals();
        // Reads the table directly, so the check does not depend on how the top-deals listing
        // filters rows.
        assertEquals("T1,T2", DatabaseUtils.stringForQuery(db.getReadableDatabase(),
                "SELECT group_concat(id) FROM (SELECT id FROM tbl_top_deals ORDER BY id)", null));

        ArrayList<RowItemModel> cards = db.getListOfTopDealsNew("Top Deals");
        assertEquals(2, cards.size());
        // A deal ending today has its stored text replaced with the same-day urgency text, while
        // T2 keeps its own "ends soon".
        assertEquals("Hurry Up! Offer is valid for today", cards.get(0).getText3());
        assertEquals("ends soon", cards.get(1).getText3());
    }

    // shop list filters (the session values Filter_shop stores)

    @Test
    public void plainListKeepsActiveShopsOfTheCityAndSegment() {
        // 102 is inactive and 103 is in Mumbai, so only 101 is listed; its speciality is the
        // scheme text the shop helper stored.
        shop("101", "Aundh", "N", "R", "Y", "Pune");
        shop("102", "Aundh", "N", "R", "N", "Pune");
        shop("103", "Bandra", "N", "R", "Y", "Mumbai");
        List<DTORetailer> list = db.getFilteredShopList();
        assertEquals("101", ids(list));
        assertEquals("scheme 101", list.get(0).getSpeciality());
        assertEquals(1.1, list.get(0).getDistance(), 0.0);
    }

    @Test
    public void tieupFilterKeepsOnlyTieupShops() {
        shop("101", "Aundh", "N", "R", "Y", "Pune");
        shop("102", "Aundh", "Y", "R", "Y", "Pune");
        // The filter keys below are read only while Filter_Checked is Y.
        ShopApp.set_session("Filter_Checked", "Y");
        ShopApp.set_session("Tieup", "Y");
        assertEquals("102", ids(db.getFilteredShopList()));
    }

    @Test
    public void areaFilterKeepsThePickedArea() {
        shop("101", "Aundh", "N", "R", "Y", "Pune");
        shop("102", "Kothrud", "N", "R", "Y", "Pune");
        ShopApp.set_session("Filter_Checked", "Y");
        ShopApp.set_session("Area", "Y");
        // "ch" holds the area chosen when Area is on.
        ShopApp.set_session("ch", "Kothrud");
        assertEquals("102", ids(db.getFilteredShopList()));
    }

    @Test
    public void dealsFilterKeepsShopsWithAStartedDealOfThePickedType() {
        for (String id : new String[]{"101", "102", "103", "104"}) {
            shop(id, "Aundh", "N", "R", "Y", "Pune");
        }
        // Only 101 has a type-3 deal that has started and not expired; 102 starts tomorrow, 103 is
        // type 4 and 104 ended yesterday.
        deal("101", "D1", "A", -1, 2, "N", "3");
        deal("102", "D2", "B", 1, 5, "N", "3");  // not started
        deal("103", "D3", "C", -1, 2, "N", "4");  // other type
        deal("104", "D4", "D", -5, -1, "N", "3"); // expired
        ShopApp.set_session("Filter_Checked", "Y");
        ShopApp.set_session("Deals", "Y");
        ShopApp.set_session("dealtype", "3");
        assertEquals("101", ids(db.getFilteredShopList()));
    }

    @Test
    public void tieupSortPutsTieupShopsFirst() {
        shop("101", "Aundh", "N", "R", "Y", "Pune");
        shop("102", "Aundh", "Y", "R", "Y", "Pune");
        // With Sort_Checked on, Radio_Tieup puts tie-up shops before the others, and the listing
        // leaves SESSION_SORT at Y.
        ShopApp.set_session("Sort_Checked", "Y");
        ShopApp.set_session("Radio_Tieup", "Y");
        assertEquals("102,101", ids(db.getFilteredShopList()));
        assertEquals("Y", ShopApp.get_session(ShopApp.SESSION_SORT));
    }

    @Test
    public void filterWithSortKeepsMegastoresAndCarriesTheirType() {
        // The filter keeps only megastores, and their type M is copied into the DTO.
        shop("101", "Aundh", "N", "R", "Y", "Pune");
        shop("102", "Aundh", "N", "M", "Y", "Pune");
        ShopApp.set_session("Filter_Checked", "Y");
        ShopApp.set_session("Megastore", "Y");
        ShopApp.set_session("Sort_Checked", "Y");
        ShopApp.set_session("Radio_Megastore", "Y");
        List<DTORetailer> list = db.getFilteredShopList();
        assertEquals("102", ids(list));
        assertEquals("M", list.get(0).getRetailer_type());
    }
}
