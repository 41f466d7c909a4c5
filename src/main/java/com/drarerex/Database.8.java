package com.drarerex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Local SQLite store for retailer data. Most writers are keyed on retailerId, and several tables
 * carry Y/N flags for active, deleted and sync state.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Inserts or updates the alert flag for one retailer. The SELECT count decides which; an
     * existing row keeps its retailerId and only is_alert changes.
     */
    public void insert_user_Alert(String retailer_id, String flag) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("retailerId", retailer_id);
        cv.put("is_alert", flag);

        String sqlRet = "SELECT * FROM tbl_alert WHERE retailerId=?";
        Cursor c = db.rawQuery(sqlRet, new String[]{retailer_id});

        if (c.getCount() == 0) {
            long rowId = db.insert("tbl_alert", null, cv);
            Log.i("ALertID:" + rowId, "RetailerId:" + retailer_id);
        } else {

            int numRows = db.update("tbl_alert", cv, "retailerId=?", new String[]{retailer_id});
            Log.i("AveragRatingUpdate:", "" + numRows);
        }
        c.close();
    }

    /**
     * Deletes every alert row for the retailer. A retailer with no row simply gives a count of 0.
     */
    public void remove_user_ALert(String retailerId) {
        SQLiteDatabase db = this.getReadableDatabase();

        int numRows = db.delete("tbl_alert", "retailerId=?", new String[]{retailerId});
        Log.i("RemoFrmAlert:", "NumRows:" + numRows + "_RetailerId:" + retailerId);

    }

    public void insert_user_searchKeywords(String searchKeywords) {
    }

    public void delete_product_images(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        int numRows = db.delete("tbl_product_images", "retailerId=?", new String[]{retailer_id});
        Log.i("RemoveFrmertailer_seg:", "NumRows:" + numRows + "_RetailerId:" + retailer_id);

    }

    /**
     * Inserts or updates by deal_type_id. Calling it again with the same id replaces deal_text
     * rather than adding a second row.
     */
    public void insert_deal_type(String dealTypeId, String deal_text) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("deal_type_id", dealTypeId);
        cv.put("deal_text", deal_text);

        String sql = "SELECT * FROM tbl_deal_type_master WHERE deal_type_id=?";
        Cursor c = db.rawQuery(sql, new String[]{dealTypeId});
        if (c.getCount() > 0) {

            c.moveToFirst();

            int numRows = db.update("tbl_deal_type_master", cv, "deal_type_id=?", new String[]{dealTypeId});
            Log.i("DealTypeMaster:", "NumRowsUpdated:" + numRows + "_DealTypeId:" + dealTypeId+"_dealText:"+deal_text);
        } else {
            long rowId = db.insert("tbl_deal_type_master", null, cv);

            Log.i("DealTypeMaster:", "rowIdInserted:" + rowId + "_DealTypeId:" + dealTypeId+"_dealText:"+deal_text);

        }

        c.close();

    }

    /**
     * The update writes back the same two values it matched on. A repeat call therefore leaves the
     * row unchanged, and the only real effect is inserting a pair that is not yet there.
     */
    public void insert_retailer_deal_type(String dealTypeId, String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("deal_type_id", dealTypeId);
        cv.put("retailerId", retailer_id);

        String sql = "SELECT * FROM tbl_retailer_deal_id_master WHERE deal_type_id=? AND retailerId=?";
        Cursor c = db.rawQuery(sql, new String[]{dealTypeId, retailer_id});
        if (c.getCount() > 0) {

            c.moveToFirst();

            int numRows = db.update("tbl_retailer_deal_id_master", cv, "deal_type_id=? AND retailerId=?", new String[]{dealTypeId, retailer_id});
            Log.i("RetailerDealTypeMaster:", "NumRowsUpdated:" + numRows + "_DealTypeId:" + dealTypeId+"_retailer_id:"+retailer_id);
        } else {
            long rowId = db.insert("tbl_retailer_deal_id_master", null, cv);

            Log.i("RetailerDealTypeMaster:", "rowIdInserted:" + rowId + "_DealTypeId:" + dealTypeId+"_retailer_id:"+retailer_id);

        }

        c.close();

    }

    public void delete_retailer_deal_type(String retailer_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        int numRows = db.delete("tbl_retailer_deal_id_master", "retailerId=?", new String[]{retailer_id});
        Log.i("Removerrd:", "NumRows:" + numRows + "_RetailerId:" + retailer_id);
    }

    public List<RowModelFilterArea> getFilterDeals() {
        SQLiteDatabase db = this.getReadableDatabase();

        List<RowModelFilterArea> menuList = new ArrayList<RowModelFilterArea>();
        String sqlList = "SELECT deal_type_id,deal_text FROM tbl_deal_type_master";
        Cursor c = db.rawQuery(sqlList, new String[]{});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                RowModelFilterArea rm = new RowModelFilterArea(c.getString(c.getColumnIndexOrThrow("deal_text")), c.getString(c.getColumnIndexOrThrow("deal_type_id")), "", false);
                menuList.add(rm);
            } while (c.moveToNext());

        }
        c.close();
        return menuList;

    }

    /**
     * The search text is wrapped in % on both sides, so it matches anywhere in deal_text. Any % or
     * _ inside the text also acts as a LIKE wildcard. SQLite's LIKE ignores case for ASCII letters
     * by default.
     */
    public List<RowModelFilterArea> getFilterDealsBySearch(CharSequence s) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<RowModelFilterArea> menuList = new ArrayList<RowModelFilterArea>();
        String sqlList = "SELECT deal_type_id,deal_text FROM tbl_deal_type_master where deal_text LIKE ? ";
        Cursor c = db.rawQuery(sqlList, new String[]{"%" + s + "%"});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                RowModelFilterArea rm = new RowModelFilterArea(c.getString(c.getColumnIndexOrThrow("deal_text")), c.getString(c.getColumnIndexOrThrow("deal_type_id")), "", false);
                menuList.add(rm);
            } while (c.moveToNext());

        }
        c.close();
        return menuList;
    }

    /**
     * Reads only the first active, non-deleted shop row. The map stays empty when none matches, so
     * callers must check for missing keys.
     */
    public LinkedHashMap<String, String> check_Retailer_to_generate_notification(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        LinkedHashMap<String, String> lhm = new LinkedHashMap<>();

        String retailer_type;

        String sql = "SELECT * FROM tbl_shop_details WHERE retailerId=? AND is_active=? AND is_deleted=?";
        Cursor c = db.rawQuery(sql, new String[]{retailer_id, "Y", "N"});
        if (c.getCount() > 0) {
            c.moveToFirst();
            retailer_type = c.getString(c.getColumnIndexOrThrow("retailerType"));
            String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
            String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));

            lhm.put("retailer_type", retailer_type);
            lhm.put("latitude", latitude);
            lhm.put("longitude", longitude);
        }
        c.close();

        return lhm;

    }


    /**
     * Returns reviews still marked offline (online_status N). update_avg_rating_status is what
     * flips them to Y.
     */
    public ArrayList<LinkedHashMap<String, String>> get_offline_reviews() {
        ArrayList<LinkedHashMap<String, String>> lhm = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sqlList = "SELECT * FROM tbl_reviews WHERE online_status =?";

        Cursor c = db.rawQuery(sqlList, new String[]{"N"});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                LinkedHashMap<String, String> hm = new LinkedHashMap<>();
                hm.put("retailer_id", c.getString(c.getColumnIndexOrThrow("retailerId")));
                hm.put("review_comment", c.getString(c.getColumnIndexOrThrow("review_comment")));
                hm.put("rating", c.getString(c.getColumnIndexOrThrow("rating")));

                lhm.add(hm);

            } while (c.moveToNext());

        }
        c.close();
        return lhm;
    }

    /**
     * Stores the new average and marks all of this retailer's reviews as online, including any
     * saved after get_offline_reviews ran.
     */
    public void update_avg_rating_status(String str_retailer_id, String str_avg_rating) {

        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("averageRating", str_avg_rating);
        int numRows = db.update("tbl_shop_details", cv, "retailerId=?", new String[]{str_retailer_id});

        ShopApp.log("AveragRatingUpdate:" + numRows);

        ContentValues cv1 = new ContentValues();
        cv1.put("online_status", "Y");
        int numRows1 = db.update("tbl_reviews", cv1, "retailerId=?", new String[]{str_retailer_id});
        ShopApp.log("OnlineStatus: " + numRows1);
    }

    public ArrayList<LinkedHashMap<String, String>> get_offline_wishlist() {
        ArrayList<LinkedHashMap<String, String>> lhm = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sqlList = "SELECT * FROM tbl_wishlist WHERE online_status =?";

        Cursor c = db.rawQuery(sqlList, new String[]{"N"});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                LinkedHashMap<String, String> hm = new LinkedHashMap<>();
                hm.put("retailer_id", c.getString(c.getColumnIndexOrThrow("retailerId")));
                hm.put("delete", c.getString(c.getColumnIndexOrThrow("is_deleted")));
                hm.put("is_alert", c.getString(c.getColumnIndexOrThrow("is_alert")));

                lhm.add(hm);

            } while (c.moveToNext());

        }
        c.close();

        return lhm;
    }

    /**
     * Builds one block per active segment: the segment name, " : ", then its sub-segment names,
     * with blocks separated by a blank line. For example, segments A (subs x, y) and B (sub z)
     * give "A : x, y\n\nB : z". A segment with no active sub-segment rows is left out entirely.
     */
    public String getRetailerSegments(String retailer_id) {
        String segments = "";
        SQLiteDatabase db = this.getWritableDatabase();
        String sqlList = "SELECT DISTINCT segmentCode FROM tbl_retailer_segment WHERE retailerId=? AND is_deleted=? and is_active=?";

        Cursor c = db.rawQuery(sqlList, new String[]{retailer_id, "N", "Y"});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String sqlList2 = "SELECT segmentName FROM tbl_segment WHERE segmentCode=?";

                Cursor c1 = db.rawQuery(sqlList2, new String[]{c.getString(c.getColumnIndexOrThrow("segmentCode"))});
                if (c1.getCount() > 0) {
                    c1.moveToFirst();
                    String segmentName = c1.getString(c1.getColumnIndexOrThrow("segmentName"));
                    segmentName = segmentName + " : ";
                    String sqlList3 = "SELECT DISTINCT subSegmentCode FROM tbl_retailer_segment WHERE retailerId=? AND segmentCode=? AND is_active=? AND is_deleted=?";
                    Cursor c3 = db.rawQuery(sqlList3, new String[]{retailer_id, c.getString(c.getColumnIndexOrThrow("segmentCode")), "Y", "N"});
                    if (c3.getCount() > 0) {
                        c3.moveToFirst();
                        do {
                            String sqlList4 = "SELECT subSegmentName FROM tbl_sub_segment WHERE subSegmentCode=?";
                            Cursor c4 = db.rawQuery(sqlList4, new String[]{c3.getString(c3.getColumnIndexOrThrow("subSegmentCode"))});
                            if (c4.getCount() > 0) {
                                c4.moveToFirst();
                                // A sub-segment code with no name row is skipped, and nothing is
                                // appended for it.
                                segmentName = segmentName + c4.getString(c4.getColumnIndexOrThrow("subSegmentName")) + ", ";
                                c4.close();
                            }
                        } while (c3.moveToNext());
                        // drop the trailing ", " separator
                        segmentName = segmentName.substring(0, segmentName.length() - 2);
                        segments = segments + segmentName;
                        segments = segments + "\n\n";
                    }
                    c3.close();
                }
                c1.close();
            } while (c.moveToNext());
        }
        c.close();
        // Removes the final "\n\n" after the last block. The check leaves an empty result as "".
        if (segments.length() > 2) {
            segments = segments.substring(0, segments.length() - 2);
        }

        Log.i("Database", "Segments String is " + segments);
        return segments;
    }

    /**
     * Only the first matching row is read. A null or empty productsInShort comes back as "".
     */
    public String getRetailerBrands(String retailer_id) {
        String brands = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT productsInShort FROM tbl_shop_details WHERE retailerId=?";
        Cursor c = db.rawQuery(sql, new String[]{retailer_id});
        Log.i("database", " Count for brands is " + c.getCount());
        if (c.getCount() > 0) {
            c.moveToFirst();
            brands = c.getString(c.getColumnIndexOrThrow("productsInShort"));
            if (TextUtils.isEmpty(brands) || brands == null)
                brands = "";
        }
        c.close();

        return brands;
    }

    /**
     * Marks every offline wishlist row as online in one statement. This includes rows saved after
     * get_offline_wishlist was read.
     */
    public void update_wish_list_status() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("online_status", "Y");
        int records = db.update("tbl_wishlist", cv, "online_status=?", new String[]{"N"});
        ShopApp.log("WishlistRecords:" + records);

    }

    /**
     * Only deals for the session city are checked. A row is removed when compare_date returns a
     * negative value for its expiry date against today; 0 is kept.
     */
    public void delete_expired_big_deals() {

        SQLiteDatabase db = this.getReadableDatabase();
        String sqlDeals = "SELECT * FROM tbl_top_deals WHERE city=? ";
        Cursor c = db.rawQuery(sqlDeals, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")), ShopApp.get_today_date());
                if (days < 0) {
                    // Matching on id as well as city and expiryDate limits the delete to the row
                    // under the cursor.
                    int numRows = db.delete("tbl_top_deals", "city=? AND expiryDate=? AND id=?", new String[]{ShopApp.get_session(ShopApp.SESSION_CITY), c.getString(c.getColumnIndexOrThrow("expiryDate")), c.getString(c.getColumnIndexOrThrow("id"))});
                    Log.i("RemoFrmTopDeals:", "NumRows:" + numRows + "_City:" + ShopApp.get_session(ShopApp.SESSION_CITY));
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Same expiry rule as delete_expired_big_deals, but scoped to one retailer and using
     * valid_till. Each delete is limited to the current row's id.
     */
    public void delete_expired_deals(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlDeals = "SELECT * FROM tbl_deal_master WHERE retailerId=? ";
        Cursor c = db.rawQuery(sqlDeals, new String[]{retailer_id});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
                if (days < 0) {
                    int numRows = db.delete("tbl_deal_master", "retailerId=? AND valid_till=? AND id=?", new String[]{retailer_id, c.getString(c.getColumnIndexOrThrow("valid_till")), c.getString(c.getColumnIndexOrThrow("id"))});
                    Log.i("RemoFrmDeals:", "NumRows:" + numRows + "_retailer_id:" + retailer_id);
                }
            } while (c.moveToNext());
        }
        c.close();
    }

}
