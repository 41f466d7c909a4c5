/*
 * Stores the app's offline copy of segments, sub segments, banners, deals, retailers, shop
 * details, reviews, wishlist and search history in one SQLite database, and turns those rows into
 * maps and model objects for the screens. Most writers select first and then update or insert,
 * keyed on the server's ids and, for many tables, on the city held in ShopApp's session under
 * SESSION_CITY. That session value decides which city's rows most reads and writes touch. List
 * builders join rows from several tables with nested cursors, turn coordinates into a distance
 * through ShopApp.get_Distance, and pick a deal line from tbl_deal_master by validity.
 * tbl_update_master tracks sync state per table: the update_* methods set its online_status to N
 * or Y, and get_update_table returns the N rows.
 */
package com.drarerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * SQLite helper for the app's local data: column and table name constants,
 * table creation, seed data inserts, the version 1 to 2 upgrade steps, and
 * segment lookup and update helpers.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper. When an installed database carries a lower number, Android calls
     * onUpgrade with that old number before handing out the database. onUpgrade here has a branch
     * for oldVersion 1 only.
     */
    static final int DATABASE_VERSION = 2;
    /**
     * File name of the database in the app's private storage. A different name opens a separate,
     * empty file, for which onCreate builds every table again.
     */
    static final String DATABASE_NAME = "ShoppingHawk.db";
    // table name, colum name
    private static final String COL_TABLE_NAME = "table_name",
            COL_LAST_UPDATE = "last_update";
    /**
     * Primary key column of every table created in onCreate. It is INTEGER AUTOINCREMENT in most
     * tables but TEXT in tbl_banner, tbl_top_deals, tbl_update_master, tbl_deal_master and
     * tbl_alert, where SQLite does not generate the value.
     */
    private static final String COL_ID = "id";
    private static final String TABLE_UPDATE_MASTER = "tbl_update_master";

    private static final String TABLE_USER = "tbl_user";
    /**
     * COL_CITY appears in many tables besides tbl_user and is the column matched against the
     * session city throughout the class.
     */
    private static final String COL_NAME = "name", COL_EMAIL_ID = "emailId", COL_MOBILE_NUMBER = "mobileNo",
            COL_USER_ID = "userId", COL_CITY = "city";
    private static final String TABLE_CITY = "tbl_city";
    private static final String TABLE_SEGMENT = "tbl_segment";
    /**
     * A segment code is not unique on its own: insert_segment keys rows on segmentCode together
     * with city, so the same code can be stored once per city.
     */
    private static final String COL_SEGMENT_NAME = "segmentName", COL_SEGMENT_CODE = "segmentCode", COL_ICON_LOCATION = "iconLocation";
    private static final String TABLE_SUB_SEGMENT = "tbl_sub_segment";
    private static final String COL_SUB_SEGMENT_NAME = "subSegmentName",
            COL_SUB_SEGMENT_CODE = "subSegmentCode";
    private static final String TABLE_BANNER = "tbl_banner";
    /**
     * front and inside hold "Y" for banners shown on the front and inside screens; the banner
     * queries also require is_active "Y" and is_deleted "N", compared as exact strings.
     */
    private static final String COL_RETAILER_ID = "retailerId",
            COL_BANNER_IMAGE_LOCATION = "bannerImageLocation",
            COL_FRONT_BANNER = "front", COL_INSIDE_BANNER = "inside",
            COL_LATITUDE = "latitude", COL_LONGITUDE = "longitude",
            COL_IS_ACTIVE = "is_active";

    private static final String TABLE_TOP_DEALS = "tbl_top_deals";
    /**
     * expiryDate is passed to ShopApp.compare_date together with today's date; rows for which that
     * returns a negative number are left out of the deal lists and removed by
     * delete_expired_big_deals.
     */
    private static final String COL_CARD_SIZE = "cardSize",
            COL_IMAGE_URL = "imageUrl",
            COL_DEAL_TEXT_1 = "dealText1",
            COL_DEAL_TEXT_2 = "dealText2",
            COL_DEAL_TEXT_3 = "dealText3",
            COL_DEAL_TEXT_4 = "dealText4",
            COL_EXPIRY_DATE = "expiryDate";


    private static final String TABLE_RETAILER = "tbl_retailer";
    /**
     * Columns of tbl_retailer, which insert_retailer_detail appends to and the
     * getListOfProductsRetailer methods read as retailer, segment and sub segment rows.
     */
    private static final String COL_RETAILER_TYPE = "retailerType",
            COL_BRANCH_CODE = "branchCode",
            COL_BRANCH_NAME = "branchName",
            COL_BRANCH_ADDRESS = "branchAddress",
            COL_ADDRESS_IN_SHORT = "addressInShort",
            COL_BRANCH_AREA = "branchArea",
            COL_BRANCH_CITY = "branchCity",
            COL_TIEUP = "tieup",
            COL_PRODUCTS_IN_SHORT = "productsInShort",
            COL_SCHEMES_IN_SHORT = "schemesInShort",
            COL_SEARCH_KEYWORDS = "searchKeywords",
            COL_THUMBNAIL = "thumbnailLocation",
            COL_IMAGE_LOCATION = "imageLocation";

    private static final String TABLE_SHOP_DETAILS = "tbl_shop_details";
    /**
     * tbl_shop_details is the retailer table the list screens read. The upsert methods key its
     * rows on retailerId plus city, and the listing queries require is_active "Y" and is_deleted
     * "N".
     */
    private static final String COL_TAGLINE = "tagline",
            COL_CONTACT_EMAIL = "contactEmail",
            COL_CONTACT_NO = "contactNo",
            COL_CONTACT_MOBILE = "contactMobile",
            COL_SPECIALITY = "speciality",
            COL_BRANCH_TIMING = "branchTiming",
            COL_PAYMENT_MODE = "paymentMode",
            COL_EXCHANGE_TIMING = "exchangeTiming",
            COL_AVERAGE_RATING = "averageRating",
            COL_RETAILER_LOGO = "retailer_logo";

    private static final String TABLE_REVIEWS = "tbl_reviews";
    /**
     * online_status marks whether a local row has been sent: get_offline_reviews and
     * get_offline_wishlist read rows holding "N", and update_avg_rating_status and
     * update_wish_list_status set them to "Y".
     */
    private static final String COL_REVIEW_COMMENT = "review_comment",
            COL_RATING = "rating",
            COL_NOTIFICATION_FLAG = "notification_flag",
            COL_ONLINE_STATUS = "online_status";

    private static final String TABLE_WISHLIST = "tbl_wishlist";
    /**
     * is_alert is stored as "Y" or "N" per retailer; getWishList and getAlertIdforWishlist compare
     * it with "Y".
     */
    private static final String COL_VISIT_COUNT = "visitCount",
            COL_IS_ALERT = "is_alert";
    /**
     * is_deleted is a "Y"/"N" text flag in many tables. Rows marked "Y" stay stored, but the
     * listing queries filter on "N".
     */
    private static final String COL_IS_DELETED = "is_deleted",
            COL_IS_REVIEWED = "is_reviewed";

    /**
     * Links retailers to segment and sub segment codes per city; getShopList, getFilteredShopList
     * and getListOfTopDealsNew select shops through it with an IN subquery.
     */
    private static final String TABLE_RETAILER_SEGMENT = "tbl_retailer_segment";

    private static final String TABLE_ALERT = "tbl_alert";

    private static final String COL_BANNER_TYPE = "bannerType";

    private static final String TABLE_SEARCH = "tbl_search";
    /**
     * Holds the user's past searches per city; insert_search_text moves a repeated search to the
     * newest id, which getSearchText lists first.
     */
    private static final String COL_SEARCH_TEXT = "search_text";

    /**
     * Image paths per retailer read by get_segment_icon; insert_product_images appends rows and
     * delete_product_images clears a retailer's rows.
     */
    private static final String TABLE_PRODUCT_IMAGES = "tbl_product_images";
    private static final String COL_LOCAL_STATUS = "localStatus",
            COL_SERVER_STATUS = "serverStatus", COL_WISHLIST_ID = "wishlistId";

    private static final String TABLE_DEAL_MASTER = "tbl_deal_master";
    /**
     * valid_from and valid_till are passed to ShopApp.compare_date to decide whether a deal has
     * started and has not yet ended; final_text is the line shown as a shop's speciality.
     */
    private static final String COL_DEAL_ID = "deal_id", COL_DEAL_TYPE_ID = "deal_type_id",
            COL_FINAL_TEXT = "final_text",
            COL_VALID_FROM = "valid_from",
            COL_VALID_TILL = "valid_till";

    private static final String TABLE_DEAL_TYPE_MASTER = "tbl_deal_type_master";
    /**
     * deal_text is the label for a deal_type_id; getFilterDeals lists the pairs as filter choices.
     */
    private static final String COL_DEAL_TEXT = "deal_text";

    /**
     * Pairs of retailerId and deal_type_id, upserted by insert_retailer_deal_type and cleared per
     * retailer by delete_retailer_deal_type.
     */
    private static final String TABLE_RETAILER_DEAL_ID_MASTER = "tbl_retailer_deal_id_master";

    /**
     * No cursor factory is passed. Creating the helper does not open the file; the first
     * getReadableDatabase or getWritableDatabase call opens it and runs onCreate or onUpgrade as
     * needed.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not exist yet. Every data column is TEXT, so flags,
     * coordinates, ratings and counts are stored as strings; flags use "Y" and "N", and the
     * queries compare against exactly those strings.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // getUserDetails reads only the first row of this table, and update_user matches rows on
        // userId.
        String sqlUser = "CREATE TABLE IF NOT EXISTS "
                + TABLE_USER + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_NAME + " TEXT,"
                + COL_EMAIL_ID + " TEXT,"
                + COL_MOBILE_NUMBER + " TEXT,"
                + COL_USER_ID + " TEXT,"
                + COL_CITY + " TEXT"
                + ");";

        String sqlCity = "CREATE TABLE IF NOT EXISTS "
                + TABLE_CITY + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_CITY + " TEXT" + ");";

        // insertSegmentsHC leaves is_deleted and city unset, so its rows hold NULL in both.
        String sqlSegment = "CREATE TABLE IF NOT EXISTS "
                + TABLE_SEGMENT + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_SEGMENT_CODE + " TEXT,"
                + COL_SEGMENT_NAME + " TEXT,"
                + COL_ICON_LOCATION + " TEXT,"
                + COL_IS_DELETED + " TEXT,"
                + COL_CITY + " TEXT" + ");";

        String sqlSubSgement = "CREATE TABLE IF NOT EXISTS "
                + TABLE_SUB_SEGMENT + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_SEGMENT_CODE + " TEXT,"
                + COL_SUB_SEGMENT_CODE + " TEXT,"
                + COL_SUB_SEGMENT_NAME + " TEXT,"
                + COL_IS_DELETED + " TEXT,"
                + COL_CITY + " TEXT" + ");";

        // id is a TEXT primary key whose value comes from the caller of insert_banner; inserting
        // an id that already exists makes db.insert return -1 for that row.
        String sqlBanner = "CREATE TABLE IF NOT EXISTS "
                + TABLE_BANNER + " (" + COL_ID + " TEXT PRIMARY KEY,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_SEGMENT_CODE + " TEXT,"
                + COL_SUB_SEGMENT_CODE + " TEXT,"
                + COL_BANNER_IMAGE_LOCATION + " TEXT,"
                + COL_FRONT_BANNER + " TEXT,"
                + COL_INSIDE_BANNER + " TEXT,"
                + COL_LATITUDE + " TEXT,"
                + COL_LONGITUDE + " TEXT,"
                + COL_IS_ACTIVE + " TEXT,"
                + COL_IS_DELETED + " TEXT,"
                + COL_CITY + " TEXT"
                + ");";

        // Fresh installs get deal_type_id from this statement; older installs get it from the
        // ALTER TABLE in onUpgrade.
        String sqlTopDeals = "CREATE TABLE IF NOT EXISTS "
                + TABLE_TOP_DEALS + " (" + COL_ID + " TEXT PRIMARY KEY,"
                + COL_DEAL_TYPE_ID + " TEXT,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_SEGMENT_CODE + " TEXT,"
                + COL_CARD_SIZE + " TEXT,"
                + COL_IMAGE_URL + " TEXT,"
                + COL_DEAL_TEXT_1 + " TEXT,"
                + COL_DEAL_TEXT_2 + " TEXT,"
                + COL_DEAL_TEXT_3 + " TEXT,"
                + COL_DEAL_TEXT_4 + " TEXT,"
                + COL_LATITUDE + " TEXT,"
                + COL_LONGITUDE + " TEXT,"
                + COL_EXPIRY_DATE + " TEXT,"
                + COL_IS_DELETED + " TEXT,"
                + COL_NOTIFICATION_FLAG + " TEXT,"
                + COL_CITY + " TEXT"
                + ");";


        String sqlRetailer = "CREATE TABLE IF NOT EXISTS "
                + TABLE_RETAILER + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_SEGMENT_CODE + " TEXT,"
                + COL_SUB_SEGMENT_CODE + " TEXT,"
                + COL_RETAILER_TYPE + " TEXT,"
                + COL_BRANCH_CODE + " TEXT,"
                + COL_BRANCH_NAME + " TEXT,"
                + COL_BRANCH_ADDRESS + " TEXT,"
                + COL_ADDRESS_IN_SHORT + " TEXT,"
                + COL_BRANCH_AREA + " TEXT,"
                + COL_BRANCH_CITY + " TEXT,"
                + COL_TIEUP + " TEXT,"
                + COL_PRODUCTS_IN_SHORT + " TEXT,"
                + COL_SCHEMES_IN_SHORT + " TEXT,"
                + COL_LATITUDE + " TEXT,"
                + COL_LONGITUDE + " TEXT,"
                + COL_SEARCH_KEYWORDS + " TEXT,"
                + COL_THUMBNAIL + " TEXT,"
                + COL_IMAGE_LOCATION + " TEXT"
                + ");";

        // Written by three upsert methods with different column sets, insert_shopDetails,
        // insert_new_retailer_detail and insert_search_new_retailer_detail, plus several
        // single-column updaters. Older installs get is_reviewed from onUpgrade.
        String sqlShopDetails = "CREATE TABLE IF NOT EXISTS "
                + TABLE_SHOP_DETAILS + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_TAGLINE + " TEXT,"
                + COL_CONTACT_EMAIL + " TEXT,"
                + COL_CONTACT_NO + " TEXT,"
                + COL_CONTACT_MOBILE + " TEXT,"
                + COL_BRANCH_ADDRESS + " TEXT,"
                + COL_SPECIALITY + " TEXT,"
                + COL_BRANCH_TIMING + " TEXT,"
                + COL_PAYMENT_MODE + " TEXT,"
                + COL_EXCHANGE_TIMING + " TEXT,"
                + COL_LATITUDE + " TEXT,"
                + COL_LONGITUDE + " TEXT,"
                + COL_AVERAGE_RATING + " TEXT,"
                + COL_RETAILER_TYPE + " TEXT,"
                + COL_RETAILER_LOGO + " TEXT,"
                + COL_BRANCH_NAME + " TEXT,"
                + COL_ADDRESS_IN_SHORT + " TEXT,"
                + COL_BRANCH_AREA + " TEXT,"
                + COL_TIEUP + " TEXT,"
                + COL_PRODUCTS_IN_SHORT + " TEXT,"
                + COL_SCHEMES_IN_SHORT + " TEXT,"
                + COL_SEARCH_KEYWORDS + " TEXT,"
                + COL_IS_ACTIVE + " TEXT,"
                + COL_IS_DELETED + " TEXT,"
                + COL_CITY + " TEXT,"
                + COL_NOTIFICATION_FLAG + " TEXT,"
                + COL_ONLINE_STATUS + " TEXT,"
                + COL_IS_REVIEWED + " TEXT"
                + ");";

        // insert_reviews keeps one row per retailerId and userId pair, updating an existing pair
        // instead of adding another.
        String sqlTableReview = "CREATE TABLE IF NOT EXISTS "
                + TABLE_REVIEWS + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_USER_ID + " TEXT,"
                + COL_NAME + " TEXT,"
                + COL_REVIEW_COMMENT + " TEXT,"
                + COL_RATING + " TEXT,"
                + COL_ONLINE_STATUS + " TEXT"
                + ");";

        String sqlTableWishList = "CREATE TABLE IF NOT EXISTS "
                + TABLE_WISHLIST + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_VISIT_COUNT + " TEXT,"
                + COL_IS_ALERT + " TEXT,"
                + COL_ONLINE_STATUS + " TEXT,"
                + COL_IS_DELETED + " TEXT" + ");";

        String sqlRetailerSegment = "CREATE TABLE IF NOT EXISTS "
                + TABLE_RETAILER_SEGMENT + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_SEGMENT_CODE + " TEXT,"
                + COL_SUB_SEGMENT_CODE + " TEXT,"
                + COL_THUMBNAIL + " TEXT,"
                + COL_IMAGE_LOCATION + " TEXT,"
                + COL_IS_ACTIVE + " TEXT,"
                + COL_IS_DELETED + " TEXT,"
                + COL_CITY + " TEXT"
                + ");";

        // id is TEXT and comes from insertUpdateMasterHC or insert_update_master; rows whose
        // online_status is "N" are what get_update_table returns.
        String sqlUpdateMaster = "CREATE TABLE IF NOT EXISTS "
                + TABLE_UPDATE_MASTER + " (" + COL_ID + " TEXT PRIMARY KEY,"
                + COL_TABLE_NAME + " TEXT,"
                + COL_LAST_UPDATE + " TEXT,"
                + COL_ONLINE_STATUS + " TEXT"
                + ");";


        // deal_id is the deal's own id; insert_retailer_deals looks rows up by it rather than by
        // the primary key.
        String sqlDealMaster = "CREATE TABLE IF NOT EXISTS "
                + TABLE_DEAL_MASTER + " (" + COL_ID + " TEXT PRIMARY KEY,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_DEAL_ID + " TEXT,"
                + COL_DEAL_TYPE_ID + " TEXT,"
                + COL_FINAL_TEXT + " TEXT,"
                + COL_VALID_FROM + " TEXT,"
                + COL_VALID_TILL + " TEXT,"
                + COL_NOTIFICATION_FLAG + " TEXT,"
                + COL_IS_DELETED + " TEXT"
                + ");";

        String sqlAlert = "CREATE TABLE IF NOT EXISTS "
                + TABLE_ALERT + " (" + COL_ID + " TEXT PRIMARY KEY,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_IS_ALERT + " TEXT"
                + ");";

        String sqlTableSearch = "CREATE TABLE IF NOT EXISTS "
                + TABLE_SEARCH + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_SEARCH_TEXT + " TEXT,"
                + COL_CITY + " TEXT" + ");";

        String sqlDealTypeMaster = "CREATE TABLE IF NOT EXISTS "
                + TABLE_DEAL_TYPE_MASTER + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_DEAL_TYPE_ID + " TEXT,"
                + COL_DEAL_TEXT + " TEXT" + ");";

        String sqlRetailerDealIdMaster = "CREATE TABLE IF NOT EXISTS "
                + TABLE_RETAILER_DEAL_ID_MASTER + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_DEAL_TYPE_ID + " TEXT" + ");";

        String sqlProductImages = "CREATE TABLE IF NOT EXISTS "
                + TABLE_PRODUCT_IMAGES + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_RETAILER_ID + " TEXT,"
                + COL_THUMBNAIL + " TEXT,"
                + COL_IS_DELETED + " TEXT,"
                + COL_LAST_UPDATE + " TEXT,"
                + COL_IMAGE_LOCATION + " TEXT" + ");";


        // None of these tables declares a foreign key, so the order of the CREATE statements does
        // not matter; IF NOT EXISTS makes a rerun leave existing tables and their data untouched.
        db.execSQL(sqlUser);
        db.execSQL(sqlCity);
        db.execSQL(sqlSegment);
        db.execSQL(sqlSubSgement);
        db.execSQL(sqlBanner);
        db.execSQL(sqlTopDeals);
        db.execSQL(sqlRetailer);
        db.execSQL(sqlShopDetails);
        db.execSQL(sqlTableReview);
        db.execSQL(sqlTableWishList);
        db.execSQL(sqlRetailerSegment);
        db.execSQL(sqlUpdateMaster);

        db.execSQL(sqlDealMaster);
        db.execSQL(sqlAlert);
        db.execSQL(sqlTableSearch);
        db.execSQL(sqlDealTypeMaster);
        db.execSQL(sqlRetailerDealIdMaster);
        db.execSQL(sqlProductImages);
    }

    /**
     * inserting data into 'tbl_segment' table, initially.
     * Side effect: if table already has data, then its new records will be duplicated.
     */
    public void insertSegmentsHC() {
        // Each call appends eight rows with codes 1 to 8. city and is_deleted stay NULL, so
        // queries matching the session city, such as getDrawerCategoryList, do not return these
        // rows, while lookups by segmentName alone, such as getShopList, do.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT INTO tbl_segment(segmentCode, segmentName, iconLocation) VALUES( '1','Men','TBA')");
        db.execSQL("INSERT INTO tbl_segment(segmentCode, segmentName, iconLocation) VALUES( '2','Women','TBA')");
        db.execSQL("INSERT INTO tbl_segment(segmentCode, segmentName, iconLocation) VALUES( '3','Kids','TBA')");
        db.execSQL("INSERT INTO tbl_segment(segmentCode, segmentName, iconLocation) VALUES( '4','Home','TBA')");
        db.execSQL("INSERT INTO tbl_segment(segmentCode, segmentName, iconLocation) VALUES( '5','Electronics','TBA')");
        db.execSQL("INSERT INTO tbl_segment(segmentCode, segmentName, iconLocation) VALUES( '6','Brands','TBA')");
        db.execSQL("INSERT INTO tbl_segment(segmentCode, segmentName, iconLocation) VALUES( '7','Mega Store','TBA')");
        db.execSQL("INSERT INTO tbl_segment(segmentCode, segmentName, iconLocation) VALUES( '8','Hotel','TBA')");
    }

    /**
     * inserting data into 'tbl_update_master' table, initially.
     * Fails if the table already holds rows with these ids.
     */
    public void insertUpdateMasterHC() {
        // Ids 1 to 10 are fixed here; updateDealMasterLastUpdate relies on row 1 and
        // updateTopDealsLastUpdate on row 6. Each row starts with online_status "N", so all ten
        // come back from get_update_table until their status turns "Y".
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '1','deal_master','2015-10-28 12:32:54','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '2','segment_master','2015-11-01 17:18:41','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '3','banner_master','2015-11-03 02:04:12','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '4','brand_master','2015-11-03 03:13:20','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '5','city_segment_xref','2015-11-03 03:13:20','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '6','current_big_deals','2015-11-03 07:08:15','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '7','retailer_brand_xref','2015-11-10 15:47:55','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '8','retailer_master','2015-11-10 15:47:55','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '9','retailer_segment_xref','2015-11-07 03:13:20','N')");
        db.execSQL("INSERT INTO tbl_update_master(id, table_name, last_update, online_status) VALUES( '10','sub_segment_master','2015-11-03 03:13:20','N')");
    }

    /**
     * Runs when an installed database has a version lower than DATABASE_VERSION. The helpers
     * receive the db passed in rather than calling getWritableDatabase, since SQLiteOpenHelper
     * refuses to open itself again while onCreate or onUpgrade is running. Any oldVersion other
     * than 1 makes no schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // schema changes from version 1: new columns with default values
        if (oldVersion == 1) {
            // The column must exist before the two helpers below write to it.
            db.execSQL("ALTER TABLE tbl_shop_details ADD COLUMN is_reviewed TEXT");
            // The default "N" is written first and the "Y" marks second; in the reverse order the
            // blanket update would overwrite the "Y" rows.
            insertDefaultReviewedeFlag(db);
            updatedReviewedFlag(db);

            // Same add-then-fill pattern for tbl_deal_master: the column is added, then every row
            // gets "0".
            db.execSQL("ALTER TABLE tbl_deal_master ADD COLUMN deal_type_id TEXT");

            insertDefaultDealTypeId(db);
            // Sets a session key to "N" once the column is filled; updateDealMasterLastUpdate
            // later sets the same key to "".
            ShopApp.set_session(ShopApp.SESSION_DEAL_TYPE_MASTER_DEAL_TYPE_ID, "N");

            // tbl_top_deals gets the same column and default; updateTopDealsLastUpdate later sets
            // the big-deals session key below to "".
            db.execSQL("ALTER TABLE tbl_top_deals ADD COLUMN deal_type_id TEXT");

            insertCurrentBigDealsDefaultDealTypeId(db);
            ShopApp.set_session(ShopApp.SESSION_BIG_DEALS_DEAL_TYPE_ID, "N");

        }

    }

    /**
     * A null whereClause makes SQLiteDatabase.update touch every row, and the returned count is
     * logged; on a table with 12 rows, updatedRows is 12.
     */
    private void insertCurrentBigDealsDefaultDealTypeId(SQLiteDatabase db) {
        // set deal_type_id=0 on all existing rows of tbl_top_deals
        ShopApp.log("Database", "In insertCurrentBigDealsDefaultDealTypeId");
        ContentValues cv = new ContentValues();
        cv.put(COL_DEAL_TYPE_ID, "0");
        long updatedRows = db.update(TABLE_TOP_DEALS, cv, null, null);
        ShopApp.log("Database", "updated TABLE_TOP_DEALS rows are " + updatedRows);
    }


    /**
     * Same default as for top deals, applied to tbl_deal_master: every existing row gets
     * deal_type_id "0".
     */
    private void insertDefaultDealTypeId(SQLiteDatabase db) {
        // set deal_type_id=0 on all existing rows of tbl_deal_master
        ShopApp.log("Database", "In insertDefaultDealTypeId");
        ContentValues cv = new ContentValues();
        cv.put(COL_DEAL_TYPE_ID, "0");
        long updatedRows = db.update(TABLE_DEAL_MASTER, cv, null, null);
        ShopApp.log("Database", "updated deal master rows are " + updatedRows);
    }

    /**
     * Marks the shops the current user has already reviewed. The user id is read from the session
     * during the upgrade; when no review row carries that id, nothing is marked.
     */
    private void updatedReviewedFlag(SQLiteDatabase db) {
        String sql = "SELECT DISTINCT retailerId FROM " + TABLE_REVIEWS + " WHERE userId=?";
        Cursor c = db.rawQuery(sql, new String[]{ShopApp.get_session(ShopApp.SESSION_USER_ID)});

        // getCount is checked first because moveToFirst on an empty cursor returns false and the
        // do-while would then read from an invalid position.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String retailer_id = c.getString(c.getColumnIndexOrThrow("retailerId"));

                ShopApp.log("Database", "Retailer id to update is_reviewed flag is " + retailer_id);
                ContentValues cv = new ContentValues();
                cv.put(COL_IS_REVIEWED, "Y");

                // The update matches retailerId in every city, so each shop_details row of that
                // retailer gets "Y".
                long numRows = db.update(TABLE_SHOP_DETAILS, cv, COL_RETAILER_ID + "=?",
                        new String[]{retailer_id});

                ShopApp.log("Database", "Updated row id is " + numRows);

            } while (c.moveToNext());
        }
        c.close();

    }

    /**
     * Fills is_reviewed with "N" on every shop row present at upgrade time, so those rows carry no
     * NULL in the new column.
     */
    private void insertDefaultReviewedeFlag(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(COL_IS_REVIEWED, "N");
        long updatedRows = db.update(TABLE_SHOP_DETAILS, cv, null, null);
        ShopApp.log("Database", "updated rows are " + updatedRows);
    }


    /**
     * Returns true when the session city has no segment rows and false when it has at least one;
     * despite the name, no count is returned.
     */
    public boolean getCategoryCount() {

        boolean empty = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlCategory = "SELECT * FROM " + TABLE_SEGMENT + " WHERE " + COL_CITY + " =?";
        Cursor c = db.rawQuery(sqlCategory,
                new String[]{ShopApp.get_session(ShopApp.SESSION_CITY)});

        if (c.getCount() > 0) {
            c.close();
        } else {
            c.close();
            empty = true;
        }
        return empty;
    }

    /**
     * Same emptiness test for tbl_city without any city filter: true means no city has been stored
     * yet.
     */
    public boolean getCityCount() {
        boolean empty;
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlCity = "SELECT * FROM " + TABLE_CITY;
        Cursor c = db.rawQuery(sqlCity, null);
        if (c.getCount() > 0) {
            c.close();
            empty = false;
        } else {
            c.close();
            empty = true;
        }
        return empty;
    }

    /**
     * Upserts one segment for the session city: a row with the same segmentCode and city is
     * overwritten with all five values, otherwise a row is added. Calling it twice with code "3"
     * in the same city leaves one row; in two different cities it leaves two.
     */
    public void insert_segment(String str_segment_code, String str_segment_name,
                               String str_icon_location, String str_is_deleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_SEGMENT_CODE, str_segment_code);
        cv.put(COL_SEGMENT_NAME, str_segment_name);
        cv.put(COL_ICON_LOCATION, str_icon_location);
        cv.put(COL_IS_DELETED, str_is_deleted);
        // The city always comes from the session, not from an argument, so SESSION_CITY must be
        // set before segments are stored.
        cv.put(COL_CITY, ShopApp.get_session(ShopApp.SESSION_CITY));

        String sqlSeg = "SELECT * FROM " + TABLE_SEGMENT + " WHERE " + COL_SEGMENT_CODE +
                "=? AND " + COL_CITY + " =?";
        Cursor c = db.rawQuery(sqlSeg, new String[]{str_segment_code,
                ShopApp.get_session(ShopApp.SESSION_CITY)});

        if (c.getCount() > 0) {
            int numRows = db.update(TABLE_SEGMENT, cv, COL_SEGMENT_CODE + "=? AND " + COL_CITY + "=?",
                    new String[]{str_segment_code, ShopApp.get_session(ShopApp.SESSION_CITY)});
            Log.i("SegmentrowId", "Update:" + numRows);
        } else {
            long rowId = db.insert(TABLE_SEGMENT, null, cv);
            Log.i("SegmentrowId", "Insert:" + rowId);
        }
        c.close();
    }

    /**
     * Removes only the session city's segments; other cities' rows and the NULL-city rows from
     * insertSegmentsHC stay, since city=? never matches NULL.
     */
    public void delete_segment() {
        SQLiteDatabase db = this.getWritableDatabase();
        int numRows = db.delete(TABLE_SEGMENT, COL_CITY + "=?",
                new String[]{ShopApp.get_session(ShopApp.SESSION_CITY)});
        Log.i("RemoFrmWishlist:", "NumRows:" + numRows + "_City:" + ShopApp.get_session(ShopApp.SESSION_CITY));
    }



	/**
	 * Same city-scoped delete for sub segments.
	 */
	public void delete_sub_segment() {
		SQLiteDatabase db = this.getWritableDatabase();
		int NumRows = db.delete("tbl_sub_segment", "city=? ",new String[]{ShopApp.get_session(ShopApp.SESSION_CITY)});

		Log.i("RemoFrmWishlist:", "NumRows:" + NumRows+"_City:"+ShopApp.get_session(ShopApp.SESSION_CITY));
	}

	// Insert Sub Segment into SQLite DB
	public void insert_sub_segment(String str_segment_code, String str_sub_segment_code, String str_sub_segment_name,String str_is_deleted) {
		// Upsert keyed on segmentCode, subSegmentCode and the session city together, so one sub
		// segment code under two segments gives two rows.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("segmentCode", str_segment_code);
		cv.put("subSegmentCode", str_sub_segment_code);
		cv.put("subSegmentName", str_sub_segment_name);
		cv.put("is_deleted", str_is_deleted);
		cv.put("city", ShopApp.get_session(ShopApp.SESSION_CITY));
		String sqlSubSeg = "SELECT * FROM " + "tbl_sub_segment" + " WHERE segmentCode=? AND subSegmentCode=? AND city=?";
		Cursor c = db.rawQuery(sqlSubSeg, new String[] { str_segment_code, str_sub_segment_code ,ShopApp.get_session(ShopApp.SESSION_CITY)});
		Log.i("sqlCategory", "" + cv);
		if (c.getCount() > 0) {
			int numRows = db.update("tbl_sub_segment", cv, "segmentCode=? AND subSegmentCode=? AND city=?",new String[] { str_segment_code, str_sub_segment_code ,ShopApp.get_session(ShopApp.SESSION_CITY)});
			Log.i("SubSegmentrowId", "Update:" + numRows);
		} else {
			long row_id = db.insert("tbl_sub_segment", null, cv);
			Log.i("SubSegmentrowId", "Insert:" + row_id);
		}
		c.close();
	}

	// Update Sub Segment in SQLite DB
	public void update_sub_segment(String str_sub_segment_code, String str_sub_segment_name, String str_is_deleted) {
		// The match is on subSegmentCode alone, so every row with that code is changed across all
		// segments and cities; segmentCode and city keep their values.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("subSegmentCode", str_sub_segment_code);
		cv.put("subSegmentName", str_sub_segment_name);
		cv.put("is_deleted", str_is_deleted);

		int numRows = db.update("tbl_sub_segment", cv, "subSegmentCode=?", new String[] { str_sub_segment_code });
		Log.i("SubSegmentrowId", "Update:" + numRows);
		
	}

	/**
	 * Upsert of one banner. The existence check uses id and the session city; the update matches
	 * id, the table's primary key, so it touches at most one row.
	 */
	public void insert_banner(String id, String str_retailerId, String str_segmentCode, String str_subSegmentCode, String str_bannerImageLocation,String front,String inside,
			String str_lattitude, String str_longitude, String is_active, String is_deleted) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("retailerId", str_retailerId);
		cv.put("segmentCode", str_segmentCode);
		cv.put("subSegmentCode", str_subSegmentCode);
		cv.put("bannerImageLocation", str_bannerImageLocation);
		cv.put("latitude", str_lattitude);
		cv.put("longitude", str_longitude);
		cv.put("front", front);
		cv.put("inside", inside);
		cv.put("is_active", is_active);
		cv.put("is_deleted", is_deleted);
		cv.put("city", ShopApp.get_session(ShopApp.SESSION_CITY));
		// The check runs before the write so that a known id takes the update path; db.insert on
		// an existing id would return -1 and write nothing.
		String sqlBanner = "SELECT * FROM " + "tbl_banner" + " WHERE id =? AND city=?";
		Cursor c = db.rawQuery(sqlBanner, new String[] { id,ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			int numRows = db.update("tbl_banner", cv, "id =?", new String[] { id });
			Log.i("BannerrowId", "Update:" + numRows);
		} else {
			long row_id = db.insert("tbl_banner", null, cv);
			Log.i("BannerrowId", "Insert:" + row_id);
		}
		c.close();
	}

	// Get Drawer Category List
	public LinkedHashMap<String, String> getDrawerCategoryList() {
		// Builds the drawer's segment map, name to code, for segments of the session city that
		// have at least one sub segment with is_deleted "N" in the same city. LinkedHashMap keeps
		// the cursor's order, and two segments with the same name collapse into one entry holding
		// the later code.
		SQLiteDatabase db = this.getReadableDatabase();
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
		String sqlCategory = "SELECT * FROM "
				+ " tbl_segment where tbl_segment.city=? AND segmentCode IN(SELECT DISTINCT segmentCode FROM"+" tbl_sub_segment WHERE is_deleted =? AND city=?)";
		// The three values follow the placeholders in order: outer city, is_deleted flag, inner
		// city.
		Cursor c = db.rawQuery(sqlCategory, new String[] {ShopApp.get_session(ShopApp.SESSION_CITY),"N",ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				lhm.put(c.getString(c.getColumnIndexOrThrow("segmentName")),
						c.getString(c.getColumnIndexOrThrow("segmentCode")));
			} while (c.moveToNext());
		}
		c.close();
		return lhm;
	}

	// Get Drawer Sub Segment List
	public LinkedHashMap<String, String> getDrawerSubsegmentList(String str_segment_code) {
		// The map starts with "All" mapped to "", then adds sub segment names to codes for the
		// given segment in the session city, deleted ones included. getShopList treats the name
		// "All" as "no sub segment filter".
		SQLiteDatabase db = this.getReadableDatabase();
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
		lhm.put("All", "");
		String sqlCategory = "SELECT * FROM " + "tbl_sub_segment"+ " WHERE segmentCode =? AND city =?";
		Cursor c = db.rawQuery(sqlCategory, new String[] { str_segment_code,ShopApp.get_session(ShopApp.SESSION_CITY) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				lhm.put(c.getString(c.getColumnIndexOrThrow("subSegmentName")),
						c.getString(c.getColumnIndexOrThrow("subSegmentCode")));
			} while (c.moveToNext());
		}
		c.close();

		return lhm;
	}
	/**
	 * Builds the tab map: three fixed tabs with empty codes, then segment names to codes chosen by
	 * the same query as getDrawerCategoryList. When the session city has no matching segment, the
	 * map stays empty, without the fixed tabs.
	 */
	public LinkedHashMap<String, String> getSlidingCategoryList() {
		SQLiteDatabase db = this.getReadableDatabase();
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
		String sqlCategory = "SELECT * FROM "
				+ " tbl_segment where tbl_segment.city=? AND segmentCode IN(SELECT DISTINCT segmentCode FROM"+" tbl_sub_segment WHERE is_deleted =? AND city=?)";
		Log.i("sqlCategory", sqlCategory+"_"+ShopApp.get_session(ShopApp.SESSION_CITY));
		Cursor c = db.rawQuery(sqlCategory, new String[] {ShopApp.get_session(ShopApp.SESSION_CITY),"N",ShopApp.get_session(ShopApp.SESSION_CITY)});
		// bigText ends as the longest segment name; on a tie the first name seen stays because the
		// test is strictly less-than.
		String bigText="";
		if (c.getCount() > 0) {
			lhm.put("Top Deals", "");
			lhm.put("Brands", "");
			lhm.put("Jili Exclusive", "");
			c.moveToFirst();
			do {
				if(bigText.toString().length()<c.getString(c.getColumnIndexOrThrow("segmentName")).toString().length())
				{
					bigText = c.getString(c.getColumnIndexOrThrow("segmentName")).toString();
				}
				lhm.put(c.getString(c.getColumnIndexOrThrow("segmentName")),
						c.getString(c.getColumnIndexOrThrow("segmentCode")));
			} while (c.moveToNext());
		}
		ShopApp.log("BigText", bigText);
		// Stores the trimmed length of the longest name, as a string, under session key
		// "tabLength": segments "Men" and "Electronics" store "11", and no segments store "0".
		ShopApp.set_session("tabLength", bigText.trim().length()+"");
		
		c.close();
		return lhm;
	}

	// Get TopDealsCount
	public boolean getTopDealsCount() {
		// Returns true when the session city has no top deal rows at all, deleted ones included.
		boolean flag=false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlDeals = "SELECT * FROM " + "tbl_top_deals" + " WHERE city=?";
		Cursor c = db.rawQuery(sqlDeals, new String[] {ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			//do nothing
			c.close();
		} else {
			c.close();
			flag=true;
		}
		return flag;
	}

	// Insert Top Deals
	public void insert_top_deals(String id, String retailerId, String segmentCode, String cardSize,
			String imageUrl,  String dealText1, String dealText2, String dealText3, String dealText4,
			String latitude, String longitude, String expiryDate, String is_deleted,String notification_flag, String deal_type_id) {
		// Upsert of one top deal for the session city; the check uses id and city, the update
		// matches id alone. Every column is overwritten on update, notification_flag and
		// deal_type_id included.
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("retailerId", retailerId);
		cv.put("deal_type_id", deal_type_id);
		cv.put("segmentCode", segmentCode);
		cv.put("cardSize", cardSize);
		cv.put("imageUrl", imageUrl);
		cv.put("dealText1", dealText1);
		cv.put("dealText2", dealText2);
		cv.put("dealText3", dealText3);
		cv.put("dealText4", dealText4);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("expiryDate", expiryDate);
		cv.put("is_deleted", is_deleted);
		cv.put("notification_flag", notification_flag);
		cv.put("city", ShopApp.get_session(ShopApp.SESSION_CITY));
		ShopApp.log("Top deals cv cv is " + cv);
		// Check Deal Id already in DB or Not
		String sqlDeal = "SELECT * FROM " + "tbl_top_deals" + " WHERE id =? AND city=?";
		Cursor c = db.rawQuery(sqlDeal, new String[] { id,ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			int numRows = db.update("tbl_top_deals", cv, "id =?", new String[] { id });
			Log.i("RowIdTopDeals", "Updated:" + numRows);
		} else {
			long row_id = db.insert("tbl_top_deals", null, cv);
			Log.i("RowIdTopDeals", "InsertID:" + row_id);
		}
		c.close();
	}

	// Get ListOfTopDeals
	public ArrayList<LinkedHashMap<String, String>> getListOfTopDeals(String str_segment){
		// Builds the deal cards for one tab. "Top Deals" in any case takes every non-deleted deal
		// of the session city; any other value is a segment name whose code is looked up in
		// tbl_segment without a city filter. Each card gets the distance to the user, the shop
		// logo when a shop_details row exists, and a third line chosen by days to expiry; expired
		// deals are left out.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<LinkedHashMap<String, String>> menuItem = new ArrayList<LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> lhm;
		Cursor c;
		Log.i("SegmentName", str_segment);
		if(str_segment.toString().equalsIgnoreCase("Top Deals")){
			String sqlDeals = "SELECT * FROM "+ "tbl_top_deals"+" WHERE city=? AND is_deleted=?";
			c = db.rawQuery(sqlDeals,new String[] {ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
		}else{
			// Only the first matching segment row is used; when the name is unknown, "" is bound
			// instead, which matches only deals stored with an empty segmentCode.
			String sqlSegmentCode = "SELECT segmentCode FROM tbl_segment where segmentName =?";
			Cursor c1 = db.rawQuery(sqlSegmentCode, new String[] { str_segment });
			String sqlDeals = "SELECT * FROM " + "tbl_top_deals"+ " where segmentCode = ? AND city=? AND is_deleted=?";
			if (c1.getCount() > 0) {
				c1.moveToFirst();
				c = db.rawQuery(sqlDeals, new String[] {c1.getString(c1.getColumnIndexOrThrow("segmentCode")),ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
			}else{
				c = db.rawQuery(sqlDeals, new String[] {"",ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
			}
			c1.close();
		}
		Log.i("TopDealsCount", ""+c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				// All four coordinates start at 0.0. Parsing stops at the first value that throws,
				// such as a NULL or blank latitude, and every value after it keeps 0.0, so the
				// distance is then computed from partly zero coordinates.
				Double DRetailerLat = 0.0000,DRetailerLong = 0.0000,DUserLat = 0.0000,DUserLong = 0.0000;
				String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
				String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
				try {
					DRetailerLat = Double.parseDouble(latitude);
					DRetailerLong = Double.parseDouble(longitude);
					DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
					DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
				} catch(RuntimeException e) {}
				
			
				double dist1 = ShopApp.get_Distance(DRetailerLat,DRetailerLong,DUserLat,DUserLong);
				lhm = new LinkedHashMap<String, String>();
				// The logo is looked up by retailerId in any city, and the first row is used.
				String SQLshopLogo = "SELECT retailer_logo FROM tbl_shop_details WHERE retailerId =?";
				Cursor c2 = db.rawQuery(SQLshopLogo,new String[] {c.getString(c.getColumnIndexOrThrow("retailerId")) });
				if (c2.getCount() > 0) {
					c2.moveToFirst();
					lhm.put("text_line_1", c.getString(c.getColumnIndexOrThrow("dealText1")));
					lhm.put("text_line_2", c.getString(c.getColumnIndexOrThrow("dealText2")));
					try {
						// The compare_date result is read as days left: 5 gives "Hurry Up! Last 5
						// days left", 0 the "valid for today" text, 1 the singular text, above 7
						// the stored dealText3. A negative value, or an exception from
						// compare_date, leaves text_line_3 out of the map.
						int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")),ShopApp.get_today_date());
						String textLine3;
						if (days >= 0 && days <=7) {
							textLine3 = "Hurry Up! Last " + days + " days left";
							if(days==0){
								textLine3 = "Hurry Up! Offer is valid for today";
							}else if(days==1){
								textLine3 = "Hurry Up! Last 1 day left";
							}
							lhm.put("text_line_3", textLine3);
						} else if (days > 7) {
							textLine3 = c.getString(c.getColumnIndexOrThrow("dealText3"));
							lhm.put("text_line_3", textLine3);
						}
						
					} catch (Exception e) {
					}
					
					lhm.put("text_line_4", c.getString(c.getColumnIndexOrThrow("dealText4")));
					lhm.put("card_size", c.getString(c.getColumnIndexOrThrow("cardSize")));
					lhm.put("img_url", c.getString(c.getColumnIndexOrThrow("imageUrl")));
					lhm.put("retailer_id", c.getString(c.getColumnIndexOrThrow("retailerId")));
					lhm.put("distance", ""+dist1);
					lhm.put("retailer_logo", c2.getString(c2.getColumnIndexOrThrow("retailer_logo")));
					// Inclusion is decided apart from the text: only deals with days 0 or more are
					// added, so expired rows still in the table never reach the list.
					int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")),ShopApp.get_today_date());
					if(days>=0){
						menuItem.add(lhm);
					}

				} else {
					// Without a shop_details row the card is built the same way, with an empty
					// logo and the "Hurry Up!!!!" wording.
					lhm.put("text_line_1", c.getString(c.getColumnIndexOrThrow("dealText1")));
					lhm.put("text_line_2", c.getString(c.getColumnIndexOrThrow("dealText2")));
					try {
						int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")),ShopApp.get_today_date());
						String textLine3;
						if (days >= 0 && days <= 7) {
							textLine3 = "Hurry Up!!!! Last " + days + " days left";
							if(days==0){
								textLine3 = "Hurry Up!!!! Offer is valid for today";
							}else if(days==1){
								textLine3 = "Hurry Up!!!! Last 1 day left";
							}
							lhm.put("text_line_3", textLine3);
						} else if (days > 7) {
							textLine3 = c.getString(c.getColumnIndexOrThrow("dealText3"));
							lhm.put("text_line_3", textLine3);
						}
					} catch (Exception e) {
					}
					lhm.put("text_line_4", c.getString(c.getColumnIndexOrThrow("dealText4")));
					lhm.put("card_size", c.getString(c.getColumnIndexOrThrow("cardSize")));
					lhm.put("img_url", c.getString(c.getColumnIndexOrThrow("imageUrl")));
					lhm.put("retailer_id", c.getString(c.getColumnIndexOrThrow("retailerId")));
					lhm.put("distance", ""+dist1);
					lhm.put("retailer_logo", "");					
					int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")),ShopApp.get_today_date());
					if(days>=0){
						menuItem.add(lhm);
					}
				}
				c2.close();
			} while (c.moveToNext());

		}
		c.close();
		Log.i("ListofTopDeals",menuItem+"");
		return menuItem;
	}

	// Get ListOfTopDeals of a Retailer
	public ArrayList<LinkedHashMap<String, String>> getListOfTopDealsRetailer(String retailer_id){
		// Lists a retailer's non-deleted deals in the session city with dealText3 as stored;
		// unlike getListOfTopDeals there is no expiry filter and no distance, and the logo is "".
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<LinkedHashMap<String, String>> menuItem = new ArrayList<LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> lhm;
		Log.i("RetailerId", retailer_id);
		String sqlDeals = "SELECT * FROM "+ "tbl_top_deals"+" where retailerId = ? AND city=? AND is_deleted=?";
		Cursor c = db.rawQuery(sqlDeals,new String[] {retailer_id.toString(),ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
		Log.i("TopDealsCount", ""+c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				lhm = new LinkedHashMap<String, String>();
				lhm.put("text_line_1", c.getString(c.getColumnIndexOrThrow("dealText1")));
				lhm.put("text_line_2", c.getString(c.getColumnIndexOrThrow("dealText2")));
				lhm.put("text_line_3", c.getString(c.getColumnIndexOrThrow("dealText3")));
				lhm.put("text_line_4", c.getString(c.getColumnIndexOrThrow("dealText4")));
				lhm.put("card_size", c.getString(c.getColumnIndexOrThrow("cardSize")));
				lhm.put("img_url", c.getString(c.getColumnIndexOrThrow("imageUrl")));
				lhm.put("retailer_id", c.getString(c.getColumnIndexOrThrow("retailerId")));
				lhm.put("retailer_logo", "");
				menuItem.add(lhm);
			} while (c.moveToNext());

		}
		c.close();
		Log.i("ListofTopDeals",menuItem+"");
		return menuItem;
	}

	// Get List of Offers of a Retailer
	public ArrayList<DTOffer> getListOfOfferRetailer(String retailer_id){
		// Each deal becomes a DTOffer built from dealText2, dealText4 and dealText3, in that
		// argument order, using the same row filter as getListOfTopDealsRetailer.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<DTOffer> menuItem = new ArrayList<DTOffer>();
		DTOffer dto;
		Log.i("RetailerId", retailer_id);
		String sqlDeals = "SELECT * FROM "+ "tbl_top_deals"+" where retailerId = ? AND city=? AND is_deleted=?";
		Cursor c = db.rawQuery(sqlDeals,new String[] {retailer_id.toString(),ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
		Log.i("TopDealsCount", ""+c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				dto=new DTOffer(c.getString(c.getColumnIndexOrThrow("dealText2")),
						c.getString(c.getColumnIndexOrThrow("dealText4")),
						c.getString(c.getColumnIndexOrThrow("dealText3")));
				menuItem.add(dto);
			} while (c.moveToNext());

		}
		c.close();
		Log.i("ListofTopDeals",menuItem+"");
		return menuItem;
	}

	// Insert City
		public void insert_city(String cityName) {
			// Adds the city name only when no row holds it yet, so repeated calls leave one row
			// per name; an existing name is never rewritten.
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("city", cityName);
			
			String sqlCity = "SELECT city FROM " + "tbl_city" + " WHERE city=?";
			Cursor c = db.rawQuery(sqlCity, new String[] { cityName });
			if (c.getCount() == 0) {
				long row_id = db.insert("tbl_city", null, cv);
				Log.i("CityRowId", String.valueOf(row_id));
			} 
			c.close();
		}
		/**
		 * Returns every stored city name in the order SQLite hands them back, since the query has
		 * no ORDER BY; the list is empty when none is stored.
		 */
		public ArrayList<String> getCityList() {
			ArrayList<String> cityList = new ArrayList<String>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c;
			String sqlCity = "SELECT city FROM "+ "tbl_city" ;
			c = db.rawQuery(sqlCity,null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					cityList.add(c.getString(c.getColumnIndexOrThrow("city")));
				} while (c.moveToNext());
			}
			c.close();
		
			return cityList;
		}


	/**
	 * Appends a row on every call with no existence check; getUserDetails only ever reads the
	 * first row returned.
	 */
	public void insert_user(String strName, String strEmail,
			String strMobile, String strCity, String strUserId) {

		SQLiteDatabase db = this.getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("name", strName);
		cv.put("emailId", strEmail);
		cv.put("mobileNo", strMobile);
		cv.put("city", strCity);
		cv.put("userId", strUserId);

		Log.i("com.myapps", "Value inserted in table User is " + cv.toString());

		long rowId = db.insert("tbl_user", null, cv);

		Log.i("UserRowId", rowId + "");
	}

	/**
	 * Returns name, email_id, mobile_no and city of the first user row, or those four keys mapped
	 * to "" when the table is empty; userId is not included.
	 */
	public LinkedHashMap<String, String> getUserDetails() {
		SQLiteDatabase db = this.getReadableDatabase();

		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();

		String sqlUserDetails = "SELECT * FROM tbl_user";

		Cursor c = db.rawQuery(sqlUserDetails, null);

		Log.i("com.myapps.material",
				"User details from local database is " + c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();

			lhm.put("email_id",
					c.getString(c.getColumnIndexOrThrow("emailId")));
			lhm.put("name", c.getString(c.getColumnIndexOrThrow("name")));
			lhm.put("mobile_no",
					c.getString(c.getColumnIndexOrThrow("mobileNo")));
			lhm.put("city", c.getString(c.getColumnIndexOrThrow("city")));
			Log.i("com.myapps", "lhm Value is " + lhm);

		} else {
			lhm.put("name", "");
			lhm.put("email_id", "");
			lhm.put("mobile_no", "");
			lhm.put("city", "");
			Log.i("com.myapps", "lhm Value is " + lhm);

		}
		c.close();
		return lhm;
	}

	/**
	 * Rewrites all five columns of the rows whose userId equals strUserId; when none matches,
	 * nothing is added.
	 */
	public void update_user(String strName, String strEmail,
			String strMobile, String strCity, String strUserId) {

		SQLiteDatabase db = this.getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("name", strName);
		cv.put("emailId", strEmail);
		cv.put("mobileNo", strMobile);
		cv.put("city", strCity);
		cv.put("userId", strUserId);

		long numRows = db.update("tbl_user", cv, "userId=?",
				new String[] { String.valueOf(strUserId) });

		Log.i("UserRowId", numRows + "");
	}

	/**
	 * true when the session city has no shop_details rows.
	 */
	public boolean getShopListCount() {
		boolean flag = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlCity = "SELECT id FROM tbl_shop_details WHERE city=?";
		Cursor c = db.rawQuery(sqlCity,
				new String[] { ShopApp.get_session(ShopApp.SESSION_CITY) });
		if (c.getCount() > 0) {
			c.close();
		} else {
			c.close();
			flag = true;
		}
		return flag;
	}

	/**
	 * true when no active, non-deleted shop of the session city has searchKeywords containing the
	 * text. The pattern is "%" + search + "%", so "shoe" matches "shoes, sandals"; SQLite's LIKE
	 * ignores case for ASCII letters, and % or _ typed into search act as wildcards.
	 */
	public boolean getSearchCount(String search) {
		boolean flag = false;

		SQLiteDatabase db = this.getReadableDatabase();
		String sqlList = "SELECT DISTINCT retailerId,branchName,addressInShort,branchArea,tieup,schemesInShort,retailer_logo,latitude,longitude FROM tbl_shop_details where city=? AND is_active =? AND is_deleted =? AND searchKeywords LIKE ?";

		Cursor c = db.rawQuery(
				sqlList,
				new String[] { ShopApp.get_session(ShopApp.SESSION_CITY), "Y",
						"N", "%" + search + "%" });

		Log.i("Database", "Search shop count is " + c.getCount());

		if (c.getCount() > 0) {
			c.close();
		} else {
			c.close();
			flag = true;
		}
		return flag;
	}

	/**
	 * Plain insert into tbl_retailer with no duplicate check, so each call adds a row even for a
	 * retailer, segment and sub segment already stored.
	 */
	public void insert_retailer_detail(String retailerId, String segmentCode,
			String subSegmentCode, String retailerType, String branchCode,
			String branchName, String branchAddress, String addressInShort,
			String branchArea, String branchCity, String searchKeywords,
			String thumbnailLocation, String imageLocation, String tieup,
			String productsInShort, String schemesInShort, String latitude,
			String longitude) {

		SQLiteDatabase db = this.getReadableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("retailerId", retailerId);
		cv.put("segmentCode", segmentCode);
		cv.put("subSegmentCode", subSegmentCode);
		cv.put("retailerType", retailerType);
		cv.put("branchCode", branchCode);
		cv.put("branchName", branchName);
		cv.put("branchAddress", branchAddress);
		cv.put("addressInShort", addressInShort);
		cv.put("branchArea", branchArea);
		cv.put("branchCity", branchCity);
		cv.put("tieup", tieup);
		cv.put("productsInShort", productsInShort);
		cv.put("schemesInShort", schemesInShort);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("searchKeywords", searchKeywords);
		cv.put("thumbnailLocation", thumbnailLocation);
		cv.put("imageLocation", imageLocation);

		long rowId = db.insert("tbl_retailer", null, cv);

		Log.i("RetailerRowId", rowId + "");
	}

	/**
	 * Lists active, non-deleted shops of the session city for a segment name and a sub segment
	 * name. The segment name resolves to the code of its first row in any city; "All" skips the
	 * sub segment, any other name resolves under that code. Shops are matched through
	 * tbl_retailer_segment rows with is_deleted "N". An unknown segment or sub segment name gives
	 * an empty list.
	 */
	public ArrayList<DTORetailer> getShopList(String segmentName,
			String subSegmentName) {

		SQLiteDatabase db = this.getReadableDatabase();
		DTORetailer rm;
		ArrayList<DTORetailer> menuList = new ArrayList<DTORetailer>();
		String strSegmentCode;
		String sqlSegmentCode = "SELECT * FROM tbl_segment WHERE segmentName=?";
		Cursor cSegmenetCode = db.rawQuery(sqlSegmentCode,
				new String[] { segmentName });
		if (cSegmenetCode.getCount() > 0) {
			cSegmenetCode.moveToFirst();
			strSegmentCode = cSegmenetCode.getString(cSegmenetCode
					.getColumnIndexOrThrow("segmentCode"));
			if (!subSegmentName.equals("All")) {
				String strSubSegmentCode;
				String sqlSubSegmentCode = "SELECT * FROM tbl_sub_segment WHERE segmentCode=? and subSegmentName=?";
				Cursor csubSegmenetCode = db.rawQuery(sqlSubSegmentCode,
						new String[] { strSegmentCode, subSegmentName });
				if (csubSegmenetCode.getCount() > 0) {
					csubSegmenetCode.moveToFirst();
					strSubSegmentCode = csubSegmenetCode
							.getString(csubSegmenetCode
									.getColumnIndexOrThrow("subSegmentCode"));

					if (cSegmenetCode.getCount() > 0) {
						cSegmenetCode.moveToFirst();
						// Six values are bound in placeholder order: city, shop is_deleted "N",
						// is_active "Y", segment code, link is_deleted "N", sub segment code.
						String sqlList = "SELECT * FROM tbl_shop_details where city=? AND is_deleted=? AND is_active=? AND retailerId IN(SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and is_deleted=? and subSegmentCode=? )";

						Cursor c = db.rawQuery(sqlList, new String[] {
								ShopApp.get_session(ShopApp.SESSION_CITY), "N",
								"Y", strSegmentCode, "N", strSubSegmentCode });

						if (c.getCount() > 0) {
							c.moveToFirst();
							do {

								// Same parsing as in getListOfTopDeals: a value that fails to
								// parse and every value after it stay 0.0.
								Double DRetailerLat = 0.0;
								Double DRetailerLong = 0.0;
								Double DUserLat = 0.0;
								Double DUserLong = 0.0;

								String latitude = c.getString(c
										.getColumnIndexOrThrow("latitude"));
								String longitude = c.getString(c
										.getColumnIndexOrThrow("longitude"));

								try {
									DRetailerLat = Double
											.parseDouble(latitude);
									DRetailerLong = Double
											.parseDouble(longitude);
									DUserLat = Double.parseDouble(ShopApp
											.get_session("latitude"));
									DUserLong = Double.parseDouble(ShopApp
											.get_session("longitude"));
								} catch (RuntimeException ex) {

								}

								double dist1 = ShopApp.get_Distance(
										DRetailerLat, DRetailerLong, DUserLat,
										DUserLong);

								// Get speciality

								String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=? ";
								String speciality;

								Cursor cDeals = db
										.rawQuery(
												dealSql,
												new String[] {
														c.getString(c
																.getColumnIndexOrThrow("retailerId")),
														"N" });

								// speciality starts as schemesInShort. Each non-deleted deal whose
								// valid_till gives 0 or more days replaces it with that deal's
								// final_text, and from the second such deal on " & more..." is
								// appended. Deals A valid, B expired, C valid give "C & more...";
								// if no deal is still valid, schemesInShort is restored.
								speciality = c.getString(c
										.getColumnIndexOrThrow("schemesInShort"));

								if (cDeals.getCount() > 0) {
									cDeals.moveToFirst();
									int count = 0;
									do {
										int date = ShopApp.compare_date(
												cDeals.getString(cDeals
														.getColumnIndexOrThrow("valid_till")),
												ShopApp.get_today_date());

										if (date >= 0) {
											count++;
											ShopApp.log("Count is ", "" + count);
											speciality = cDeals
													.getString(cDeals
															.getColumnIndexOrThrow("final_text"));
										}
										if (date >= 0 && count > 1) {
											speciality += " & more...";
										}
									} while (cDeals.moveToNext());
									if (count == 0) {
										speciality = c
												.getString(c
														.getColumnIndexOrThrow("schemesInShort"));
									}
								}
								cDeals.close();

								ShopApp.log(
										"SchemesInShort",
										c.getString(c
												.getColumnIndexOrThrow("schemesInShort")));
								// The two trailing DTORetailer arguments are passed as "" here.
								rm = new DTORetailer(
										c.getString(c
												.getColumnIndexOrThrow("branchName")),
										c.getString(c
												.getColumnIndexOrThrow("branchArea")),
										speciality,
										dist1,
										c.getString(c
												.getColumnIndexOrThrow("retailer_logo")),
										c.getString(c
												.getColumnIndexOrThrow("retailerId")),
										c.getString(c
												.getColumnIndexOrThrow("tieup")),
										"", "");
								menuList.add(rm);

							} while (c.moveToNext());

						}
						c.close();
					}

				}
				csubSegmenetCode.close();

			} else {
				// "All" case: same query without the subSegmentCode condition, and the same
				// per-shop distance and speciality.
				String sqlList = "SELECT * FROM tbl_shop_details where city=? AND is_deleted=? AND is_active=? AND retailerId IN(SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and is_deleted=? )";

				Cursor c = db.rawQuery(sqlList, new String[] {
						ShopApp.get_session(ShopApp.SESSION_CITY), "N", "Y",
						strSegmentCode, "N" });

				if (c.getCount() > 0) {
					c.moveToFirst();
					do {

						Double DRetailerLat = 0.0;
						Double DRetailerLong = 0.0;
						Double DUserLat = 0.0;
						Double DUserLong = 0.0;

						String latitude = c.getString(c
								.getColumnIndexOrThrow("latitude"));
						String longitude = c.getString(c
								.getColumnIndexOrThrow("longitude"));

						try {
							DRetailerLat = Double.parseDouble(latitude);
							DRetailerLong = Double.parseDouble(longitude);
							DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
							DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
						} catch (RuntimeException ex) {

						}

						double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);

						// Get speciality

						String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=?";
						String speciality;

						Cursor cDeals = db.rawQuery(
								dealSql,
								new String[] {
										c.getString(c
												.getColumnIndexOrThrow("retailerId")),
										"N" });

						speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						if (cDeals.getCount() > 0) {
							cDeals.moveToFirst();
							int count = 0;
							do {
								int date = ShopApp.compare_date(
										cDeals.getString(cDeals
												.getColumnIndexOrThrow("valid_till")),
										ShopApp.get_today_date());

								if (date >= 0) {
									count++;
									ShopApp.log("Count is ", "" + count);
									speciality = cDeals.getString(cDeals
											.getColumnIndexOrThrow("final_text"));
								}
								if (date >= 0 && count > 1) {
									speciality += " & more...";
								}
							} while (cDeals.moveToNext());
							if (count == 0) {
								speciality = c
										.getString(c
												.getColumnIndexOrThrow("schemesInShort"));
							}
						}
						cDeals.close();

						ShopApp.log(
								"SchemesInShort",
								c.getString(c
										.getColumnIndexOrThrow("schemesInShort")));
						rm = new DTORetailer(c.getString(c
								.getColumnIndexOrThrow("branchName")), c
								.getString(c.getColumnIndexOrThrow("branchArea")),
								speciality, dist1, c.getString(c
										.getColumnIndexOrThrow("retailer_logo")),
								c.getString(c
										.getColumnIndexOrThrow("retailerId")), c
								.getString(c.getColumnIndexOrThrow("tieup")), "",
								"");
						menuList.add(rm);

					} while (c.moveToNext());

				}
				c.close();
			}
		}
		cSegmenetCode.close();
		return menuList;
	}

	/**
	 * Lists wishlisted shops: active, non-deleted shops of the session city whose retailerId has a
	 * wishlist row with is_deleted "N". Each entry carries the distance, the speciality chosen as
	 * in getShopList, and the alert flag read from that retailer's first wishlist row.
	 */
	public ArrayList<RowModelRetailer> getWishList() {

		SQLiteDatabase db = this.getReadableDatabase();
		RowModelRetailer rm;
		ArrayList<RowModelRetailer> menuList = new ArrayList<RowModelRetailer>();

		// retailerId is selected twice; DISTINCT applies to the whole column list, so two shop
		// rows of one retailer with different names or areas both appear.
		String sqlList = "SELECT DISTINCT retailerId,branchName,branchArea,addressInShort,schemesInShort,retailer_logo,retailerId,latitude,longitude FROM tbl_shop_details WHERE city=? AND is_deleted='N' AND is_active='Y' AND retailerId IN(SELECT DISTINCT retailerId FROM tbl_wishlist WHERE is_deleted='N')";

		Cursor c = db.rawQuery(sqlList,
				new String[] { ShopApp.get_session(ShopApp.SESSION_CITY) });

		if (c.getCount() > 0) {
			c.moveToFirst();
			// flag lives outside the loop and changes only for "Y" or "N", so a retailer whose
			// is_alert holds any other value keeps the previous retailer's flag.
			Boolean flag = false;

			do {
				// This lookup has no is_deleted filter, so a soft-deleted wishlist row can supply
				// the flag when it comes first.
				String sqlAlertList = "SELECT is_alert FROM tbl_wishlist WHERE retailerId = ?";

				Cursor c1 = db.rawQuery(sqlAlertList, new String[] {
						c.getString(c.getColumnIndexOrThrow("retailerId")) });
				if (c1.getCount() > 0) {
					c1.moveToFirst();
					if ((c1.getString(c1.getColumnIndexOrThrow("is_alert"))
							.equals("Y"))) {
						flag = true;
					} else if ((c1.getString(c1
							.getColumnIndexOrThrow("is_alert")).equals("N"))) {
						flag = false;
					}
				}

				Double DRetailerLat = 0.0;
				Double DRetailerLong = 0.0;
				Double DUserLat = 0.0;
				Double DUserLong = 0.0;

				String latitude = c.getString(c
						.getColumnIndexOrThrow("latitude"));
				String longitude = c.getString(c
						.getColumnIndexOrThrow("longitude"));

				try {
					DRetailerLat = Double.parseDouble(latitude);
					DRetailerLong = Double.parseDouble(longitude);
					DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
					DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
				} catch (RuntimeException ex) {

				}

				double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);

				// Get speciality

				String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=?";
				String speciality;

				Cursor cDeals = db.rawQuery(dealSql, new String[] {
						c.getString(c.getColumnIndexOrThrow("retailerId")), "N" });

				speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

				if (cDeals.getCount() > 0) {
					cDeals.moveToFirst();
					int count = 0;
					do {
						int date = ShopApp.compare_date(
								cDeals.getString(cDeals
										.getColumnIndexOrThrow("valid_till")),
								ShopApp.get_today_date());

						if (date >= 0) {
							count++;
							ShopApp.log("Count is ", "" + count);
							speciality = cDeals.getString(cDeals.getColumnIndexOrThrow("final_text"));
						}
						if (date >= 0 && count > 1) {
							speciality += " & more...";
						}
					} while (cDeals.moveToNext());
					if (count == 0) {
						speciality = c.getString(c
								.getColumnIndexOrThrow("schemesInShort"));
					}
				}
				cDeals.close();
				c1.close();

				rm = new RowModelRetailer(
						c.getString(c.getColumnIndexOrThrow("branchName")),
						c.getString(c.getColumnIndexOrThrow("branchArea")),
						speciality,
						dist1,
						c.getString(c
								.getColumnIndexOrThrow("retailer_logo")),
						c.getString(c.getColumnIndexOrThrow("retailerId")),
						flag

				);
				menuList.add(rm);

			} while (c.moveToNext());

		}
		c.close();
		return menuList;
	}

	public ArrayList<DTORetailer> getFilterShopList(String str_search) {

		SQLiteDatabase db = this.getReadableDatabase();
		DTORetailer rm;
		ArrayList<DTORetailer> menuList = new ArrayList<DTORetailer>();
		// Same filter as getSearchCount, so this list is empty exactly when getSearchCount returns
		// true for the same text.
		String sqlList = "SELECT DISTINCT retailerId,branchName,addressInShort,branchArea,tieup,schemesInShort,retailer_logo,latitude,longitude FROM tbl_shop_details where city=? AND is_active =? AND is_deleted =? AND searchKeywords LIKE ?";

		Cursor c = db.rawQuery(sqlList,
				new String[] { ShopApp.get_session(ShopApp.SESSION_CITY), "Y",
						"N", "%" + str_search + "%" });

		Log.i("Database","Search shop count is "+c.getCount());
		
		if (c.getCount() > 0) {
			c.moveToFirst();

			Double DRetailerLat;
			Double DRetailerLong;
			Double DUserLat;
			Double DUserLong;

			do {

				DRetailerLat = 0.0;
				DRetailerLong = 0.0;
				DUserLat = 0.0;
				DUserLong = 0.0;

				String latitude = c.getString(c
						.getColumnIndexOrThrow("latitude"));
				String longitude = c.getString(c
						.getColumnIndexOrThrow("longitude"));

				try {
					DRetailerLat = Double.parseDouble(latitude);
					DRetailerLong = Double.parseDouble(longitude);
					DUserLat = Double
							.parseDouble(ShopApp.get_session("latitude"));
					DUserLong = Double.parseDouble(ShopApp
							.get_session("longitude"));
				} catch (RuntimeException ex) {

				}

				double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);

				// Get speciality

				String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=?";
				String speciality;

				Cursor cDeals = db.rawQuery(dealSql, new String[] {
						c.getString(c.getColumnIndexOrThrow("retailerId")), "N" });

				speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

				if (cDeals.getCount() > 0) {
					cDeals.moveToFirst();
					int count = 0;
					do {
						int date = ShopApp.compare_date(
								cDeals.getString(cDeals
										.getColumnIndexOrThrow("valid_till")),
								ShopApp.get_today_date());

						if (date >= 0) {
							count++;
							ShopApp.log("Count is ", "" + count);
							speciality = cDeals.getString(cDeals.getColumnIndexOrThrow("final_text"));
						}
						if (date >= 0 && count > 1) {
							speciality += " & more...";
						}
					} while (cDeals.moveToNext());
					if (count == 0) {
						speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					}
				}
				
				Log.i("Database",
						"Data added to DTORetailer is "
								+ c.getString(c.getColumnIndexOrThrow("branchName"))
								+" "+c.getString(c.getColumnIndexOrThrow("addressInShort"))
								+" "+speciality+" "+"1"
								+" "+c.getString(c.getColumnIndexOrThrow("retailer_logo"))
								+" "+c.getString(c.getColumnIndexOrThrow("retailerId"))
								+" "+c.getString(c.getColumnIndexOrThrow("tieup"))
								); 

				// Distance and speciality follow the same rules as in getShopList; the two
				// trailing DTORetailer arguments are "".
				rm = new DTORetailer(
						c.getString(c.getColumnIndexOrThrow("branchName")),
						c.getString(c.getColumnIndexOrThrow("branchArea")),
						speciality,
						dist1,
						c.getString(c.getColumnIndexOrThrow("retailer_logo")),
						c.getString(c.getColumnIndexOrThrow("retailerId")),
						c.getString(c.getColumnIndexOrThrow("tieup")),"","");

				menuList.add(rm);

				// Here cDeals is closed after the DTORetailer is built. The other list methods close
				// it before that point.
				cDeals.close();

			} while (c.moveToNext());
		}
		c.close();
		return menuList;
	}


	/**
	 * Maps retailerId to banner image for the session city's front banners; a retailer with two
	 * front banners keeps only the later row's image, since the key repeats.
	 */
	public LinkedHashMap<String, String> getFrontBanner() {
		int i = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlList = "SELECT * FROM tbl_banner WHERE front=? AND is_active=? AND is_deleted=? AND city=?";
		LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
		Cursor c = db.rawQuery(sqlList, new String[]{"Y", "Y", "N", ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				lhm.put(c.getString(c.getColumnIndexOrThrow("retailerId")), c.getString(c.getColumnIndexOrThrow("bannerImageLocation")));
				i++;
			} while (c.moveToNext());
		}
		c.close();
		ShopApp.log("getFrontBannerlhm", lhm+"");
		return lhm;
	}




	/**
	 * Same map for inside banners, with the same one-image-per-retailer result.
	 */
	public LinkedHashMap<String, String> getInsideBanner() {
		int i = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlList = "SELECT * FROM tbl_banner WHERE inside=? AND is_active=? AND is_deleted=? AND city=?";
		LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
		Cursor c = db.rawQuery(sqlList, new String[]{"Y", "Y", "N", ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				lhm.put(c.getString(c.getColumnIndexOrThrow("retailerId")), c.getString(c.getColumnIndexOrThrow("bannerImageLocation")));
				i++;
			} while (c.moveToNext());
		}
		c.close();
		ShopApp.log("getInsideBannerlhm",lhm+"");

		return lhm;
	}



	/**
	 * Keys are "0", "1", ... in cursor order, so every active banner of the retailer is kept,
	 * unlike getFrontBanner.
	 */
	public LinkedHashMap<String, String> getShopBanner(String retailerId) {
		int i = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlList = "SELECT * FROM tbl_banner WHERE retailerId=? AND is_active=? AND is_deleted=? AND city=?";
		LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
		Cursor c = db.rawQuery(sqlList, new String[]{retailerId,"Y","N",ShopApp.get_session(ShopApp.SESSION_CITY)});
		if(c.getCount()>0){
			c.moveToFirst();
			do{
				lhm.put(""+i ,c.getString(c.getColumnIndexOrThrow("bannerImageLocation")));
				i++;
			}while(c.moveToNext());
		}
		c.close();
		return lhm;
	}



    /**
     * Maps segment name to sub segment name for each tbl_retailer row of the retailer, both names
     * looked up without a city filter. A repeated segment overwrites its earlier entry: rows
     * Men/Shirts then Men/Jeans leave only Men mapped to Jeans. A code with no name row
     * contributes "".
     */
    public LinkedHashMap<String, String> getListOfProductsRetailer(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlList = "SELECT segmentCode, subSegmentCode FROM tbl_retailer WHERE retailerId=? ORDER BY segmentCode";
        LinkedHashMap<String, String> lhm = new LinkedHashMap<>();

        Cursor c = db.rawQuery(sqlList, new String[]{retailer_id});
        Log.i("com.myapps", "Segment and sub segment code is " + c.getCount());
        String strSegmentName = "";
        String strSubSegmentName = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                strSegmentName = "";
                strSubSegmentName = "";
                String sqlSeg = "SELECT segmentName FROM tbl_segment WHERE segmentCode=?";
                Cursor cSeg = db.rawQuery(sqlSeg, new String[]{c.getString(c.getColumnIndexOrThrow("segmentCode"))});
                if (cSeg.getCount() > 0) {
                    cSeg.moveToFirst();
                    strSegmentName = cSeg.getString(cSeg.getColumnIndexOrThrow("segmentName"));
                    Log.i("com.myapps", "Segment name is " + strSegmentName.toString());
                }
                cSeg.close();
                String sqlSubSeg = "SELECT subSegmentName FROM tbl_sub_segment WHERE subSegmentCode=?";
                Cursor cSubSeg = db.rawQuery(sqlSubSeg, new String[]{c.getString(c.getColumnIndexOrThrow("subSegmentCode"))});
                if (cSubSeg.getCount() > 0) {
                    cSubSeg.moveToFirst();
                    strSubSegmentName = cSubSeg.getString(cSubSeg.getColumnIndexOrThrow("subSegmentName"));
					Log.i("com.myapps", "Sub segment name is " + strSubSegmentName.toString());

                }
                cSubSeg.close();
                lhm.put(strSegmentName, strSubSegmentName);
            } while (c.moveToNext());
        }
        c.close();
        return lhm;
    }


    /**
     * Produces one RowItemModelProduct per tbl_retailer row, grouped under each distinct segment
     * code. A segment code without a tbl_segment name is skipped together with all its rows; a sub
     * segment code without a name gets "".
     */
    public ArrayList<RowItemModelProduct> getListOfProductsRetailer1(String retailer_id) {
        ArrayList<RowItemModelProduct> productList = new ArrayList<>();
        ArrayList<String> subsegment = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlList = "SELECT DISTINCT(segmentCode) FROM tbl_retailer WHERE retailerId=? ORDER BY segmentCode";


        Cursor c = db.rawQuery(sqlList, new String[]{retailer_id});
        Log.i("com.myapps", "Segment and sub segment code is " + c.getCount());
        String strSegmentName = "";
        String strSubSegmentName = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String strSegmentCode = c.getString(c.getColumnIndexOrThrow("segmentCode"));
                String sqlSeg = "SELECT segmentName FROM tbl_segment WHERE segmentCode=?";
                Cursor cSeg = db.rawQuery(sqlSeg, new String[]{c.getString(c.getColumnIndexOrThrow("segmentCode"))});
                if (cSeg.getCount() > 0) {
                    cSeg.moveToFirst();
                    strSegmentName = cSeg.getString(cSeg.getColumnIndexOrThrow("segmentName"));

                    Log.i("com.myapps", "Segment name is " + strSegmentName.toString());

                    String sqlSubSegmentCcode = "SELECT subSegmentCode FROM tbl_retailer WHERE retailerId=? AND segmentCode =? ";
                    Cursor cSubSegCode = db.rawQuery(sqlSubSegmentCcode, new String[]{retailer_id, strSegmentCode});
                    Log.i("com.myapps", "Sub Segment Code is " + cSubSegCode.getCount());


                    if (cSubSegCode.getCount() > 0) {
                        cSubSegCode.moveToFirst();
                        do {
                            String sqlSubSeg = "SELECT subSegmentName FROM tbl_sub_segment WHERE subSegmentCode=?";
                            Cursor cSubSeg = db.rawQuery(sqlSubSeg, new String[]{cSubSegCode.getString(cSubSegCode.getColumnIndexOrThrow("subSegmentCode"))});
                            strSubSegmentName = "";
                            if (cSubSeg.getCount() > 0) {
                                cSubSeg.moveToFirst();
                                strSubSegmentName = cSubSeg.getString(cSubSeg.getColumnIndexOrThrow("subSegmentName"));
                                Log.i("com.myapps", "Sub segment name is " + strSubSegmentName.toString());

                            }
                            cSubSeg.close();
                            subsegment.add(strSubSegmentName.toString());
                            RowItemModelProduct rowItemModelProduct = new RowItemModelProduct(strSegmentName, strSubSegmentName);
                            productList.add(rowItemModelProduct);
                            Log.i("com.myapp", "Value of rowmodel lhm is " + productList.toString());


                        } while (cSubSegCode.moveToNext());
                    }
                    cSubSegCode.close();
                }
                cSeg.close();
            } while (c.moveToNext());
        }
        c.close();
        return productList;
    }

	/**
	 * Returns true when the retailer has no shop_details row, or when its first row has
	 * online_status "N"; any other status gives false.
	 */
	public Boolean getShopDetailsCount(String retailer_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM tbl_shop_details WHERE retailerId =? ";
		Cursor c = db.rawQuery(sql, new String[]{retailer_id});
		ShopApp.log("getShopDetailsCount", c.getCount()+"");
		Boolean b;
		if (c.getCount() > 0) {
			c.moveToFirst();
			if (c.getString(c.getColumnIndexOrThrow("online_status")).equals("N")) {
				c.close();
				b = true;
			} else {
				c.close();
				b = false;
			}
		} else {
			b = true;
			c.close();
		}
		return b;
	}




    /**
     * Upserts a shop's contact and detail columns for retailerId and city and marks the row
     * online_status "Y". On update the listing columns such as branchName and is_active keep their
     * values. On insert they are set to "", so the new row fails the is_active "Y" test of the
     * list queries until insert_new_retailer_detail or insert_search_new_retailer_detail updates
     * it.
     */
    public void insert_shopDetails(String retailer_id, String tagline, String contactEmail, String contactNo,
								   String contactMobile, String branch_address,
								   String speciality, String branchTiming, String paymentMode, String exchangeTiming,
								   String lattitude, String longitude, String averageRating, String city, String tieup, String is_reviewed) {

		ShopApp.log("In insert_shopDetails");

		SQLiteDatabase db = this.getWritableDatabase();


		ContentValues cv = new ContentValues();

		cv.put("retailerId", retailer_id);
		cv.put("tagline", tagline);
		cv.put("contactEmail", contactEmail);
		cv.put("contactNo", contactNo);
		cv.put("contactMobile", contactMobile);
		cv.put("speciality", speciality);
		cv.put("branchTiming", branchTiming);
		cv.put("paymentMode", paymentMode);
		cv.put("exchangeTiming", exchangeTiming);
		cv.put("latitude", lattitude);
		cv.put("longitude", longitude);
		cv.put("averageRating", averageRating);
		cv.put("branchAddress", branch_address);
		cv.put("city", city);
		cv.put("tieup", tieup); cv.put("is_reviewed",is_reviewed);cv.put("online_status", "Y");

		String sqlRet = "SELECT * FROM tbl_shop_details WHERE retailerId=? AND city =?";
		Cursor c = db.rawQuery(sqlRet, new String[]{retailer_id, city});
		ShopApp.log("sqlRet-> " + sqlRet);
		ShopApp.log("retailer_id,cit : "+retailer_id + "," +city);
		ShopApp.log("Count->"+c.getCount());
		if (c.getCount() > 0) {
			ShopApp.log( "cv->"+cv);
			int numRows = db.update("tbl_shop_details", cv, "retailerId=? AND city =?", new String[]{retailer_id, city});
			ShopApp.log( "ShopDetailsRowId updateRows:" + numRows);
		} else {

			// These listing columns are set only on the insert path so that an update does not
			// blank values written by the listing upserts.
			cv.put("retailerType","");
			cv.put("retailer_logo","");
			cv.put("branchName","");
			cv.put("addressInShort","");
			cv.put("branchArea","");
			cv.put("schemesInShort","");
			cv.put("searchKeywords","");
			cv.put("is_active","");
			cv.put("is_deleted","");
			cv.put("city",city);

			ShopApp.log( "cv->"+cv);
			long rowId = db.insert("tbl_shop_details", null, cv);
			ShopApp.log( "ShopDetailsRowId InsertID:" + rowId);
		}
		c.close();

	}




	/**
	 * Keeps one review per retailer and user: an existing pair is updated, otherwise a row is
	 * inserted. str_status is stored as online_status, so passing "N" leaves the review for
	 * get_offline_reviews to pick up.
	 */
	public void insert_reviews(
			String userId,
			String retailer_id,
			String userName,
			String reviewComment,
			String rating,
			String str_status) {

		SQLiteDatabase db = this.getWritableDatabase();
		SQLiteDatabase db1 = this.getReadableDatabase();

		String sqlList = "SELECT * FROM tbl_reviews WHERE retailerId =? AND userId =?";
		Cursor c = db1.rawQuery(sqlList, new String[]{retailer_id, userId});
		if (c.getCount() > 0) {
			c.moveToFirst();
			ContentValues cv = new ContentValues();

			cv.put("userId", userId);
			cv.put("retailerId", retailer_id);
			cv.put("name", userName);
			cv.put("review_comment", reviewComment);
			cv.put("rating", rating);
			cv.put("online_status", str_status);

			long numRows = db1.update("tbl_reviews", cv, "retailerId =? AND userId =?", new String[]{retailer_id, userId});
			Log.i("UserRowId", numRows + "_" + cv);
		} else {
			ContentValues cv = new ContentValues();

			cv.put("userId", userId);
			cv.put("retailerId", retailer_id);
			cv.put("name", userName);
			cv.put("review_comment", reviewComment);
			cv.put("rating", rating);
			cv.put("online_status", str_status);

			long rowId = db.insert("tbl_reviews", null, cv);
			Log.i("ReviewRowId ", rowId + "_" + cv);
		}
		c.close();
	}

	/**
	 * Reads the first shop_details row for the retailer in any city. Coordinates appear twice,
	 * under latitude/longitude and under lat/log. With no row, the map holds "" values, "0" for
	 * lat and log, and no latitude, longitude or averageRating keys.
	 */
	public LinkedHashMap<String, String> get_retailer_info(String retailer_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sqlInfo = "SELECT * FROM tbl_shop_details WHERE retailerId=?";
		Cursor cInfo = db.rawQuery(sqlInfo, new String[]{retailer_id});
		LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
		ShopApp.log("get_retailer_info", cInfo.getCount()+"");
		if (cInfo.getCount() > 0) {
			cInfo.moveToFirst();

			lhm.put("email", cInfo.getString(cInfo.getColumnIndexOrThrow("contactEmail")));
			lhm.put("contactNo", cInfo.getString(cInfo.getColumnIndexOrThrow("contactNo")));
			lhm.put("timing", cInfo.getString(cInfo.getColumnIndexOrThrow("branchTiming")));
			lhm.put("exchangetiming", cInfo.getString(cInfo.getColumnIndexOrThrow("exchangeTiming")));
			lhm.put("tagline", cInfo.getString(cInfo.getColumnIndexOrThrow("tagline")));
			lhm.put("speciality", cInfo.getString(cInfo.getColumnIndexOrThrow("speciality")));
			lhm.put("latitude", cInfo.getString(cInfo.getColumnIndexOrThrow("latitude")));
			lhm.put("longitude", cInfo.getString(cInfo.getColumnIndexOrThrow("longitude")));
			lhm.put("averageRating", cInfo.getString(cInfo.getColumnIndexOrThrow("averageRating")));
			lhm.put("lat", cInfo.getString(cInfo.getColumnIndexOrThrow("latitude")));
			lhm.put("log", cInfo.getString(cInfo.getColumnIndexOrThrow("longitude")));
			lhm.put("branchAddress", cInfo.getString(cInfo.getColumnIndexOrThrow("branchAddress")));
			lhm.put("branchName", cInfo.getString(cInfo.getColumnIndexOrThrow("branchName")));
			lhm.put("paymentMode", cInfo.getString(cInfo.getColumnIndexOrThrow("paymentMode")));
			lhm.put("tieup", cInfo.getString(cInfo.getColumnIndexOrThrow("tieup")));

		} else {
			lhm.put("email", "");
			lhm.put("contactNo", "");
			lhm.put("timing", "");
			lhm.put("exchangetiming", "");
			lhm.put("tagline", "");
			lhm.put("speciality", "");
			lhm.put("lat", "0");
			lhm.put("log", "0");
			lhm.put("branchAddress", "");
			lhm.put("branchName", "");
			lhm.put("paymentMode", "");
			lhm.put("tieup", "");
		}
		cInfo.close();

		ShopApp.log("get_retailer_info", lhm+"");
		return lhm;
	}

	/**
	 * rating is stored as TEXT; getDouble lets SQLite convert it, so "4.5" gives 4.5 and text that
	 * is not a number gives 0.0.
	 */
	public ArrayList<RowItemModelReview> getListOfReviews(String retailer_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<RowItemModelReview> reviews = new ArrayList<>();

		String sqlList = "SELECT name, review_comment, rating FROM tbl_reviews WHERE retailerId=? ";
        Cursor c = db.rawQuery(sqlList, new String[]{retailer_id});
        Log.i("com.myapps", "Segment and sub segment code is " + c.getCount());
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String strName = c.getString(c.getColumnIndexOrThrow("name"));
                String strReviewComment = c.getString(c.getColumnIndexOrThrow("review_comment"));
                double rating = c.getDouble(c.getColumnIndexOrThrow("rating"));
                RowItemModelReview rowItemModelReview = new RowItemModelReview(strName, strReviewComment, rating);
               reviews.add(rowItemModelReview);
            } while (c.moveToNext());
        }
        c.close();
        return reviews;
    }

    /**
     * Same rows as getListOfReviews with userId added, returned as DTOReview objects.
     */
    public ArrayList<DTOReview> getRetailerReviews(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DTOReview> reviews = new ArrayList<>();

        String sqlList = "SELECT userId,name, review_comment, rating FROM tbl_reviews WHERE retailerId=? ";
        Cursor c = db.rawQuery(sqlList, new String[]{retailer_id});
        Log.i("ReviewList", "ReviewCount " + c.getCount());
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String strUserId = c.getString(c.getColumnIndexOrThrow("userId"));
                String strName = c.getString(c.getColumnIndexOrThrow("name"));
                String strReviewComment = c.getString(c.getColumnIndexOrThrow("review_comment"));
                double rating = c.getDouble(c.getColumnIndexOrThrow("rating"));
                DTOReview review = new DTOReview(strUserId, strName, strReviewComment, rating);
                reviews.add(review);
                Log.i("ReviewList", strName + ": Review: " + strReviewComment);
            } while (c.moveToNext());
        }
        c.close();
        return reviews;
    }

    /**
     * Averages the retailer's ratings, which SQLite converts from text. An aggregate without GROUP
     * BY yields exactly one row, NULL when there are no reviews, so the getCount check always
     * passes. Ratings 4 and 5 give 4.5.
     */
    public double getAverageRating(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        double averageRating = 0;

        String sqlList1 = "SELECT AVG(rating) as rating FROM tbl_reviews WHERE retailerId=? ";
        Log.i("com.myapps", " sqlList value is " + sqlList1 + "=retailerId");

        Cursor c1 = db.rawQuery(sqlList1, new String[]{retailer_id});
        Log.i("Count", "" + c1.getCount());
        if (c1.getCount() > 0) {
            c1.moveToFirst();
            averageRating = c1.getDouble(c1.getColumnIndexOrThrow("rating"));
            Log.i("com.myapps", " ratingInt value is " + averageRating);
        }

        c1.close();
        return averageRating;}

	/**
	 * All segment names of every city, with "All" first only when at least one exists; a name
	 * stored for two cities appears twice.
	 */
	public ArrayList<String> getCategoryList() {
		ArrayList<String> categoryList = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlSegments = "SELECT segmentName FROM tbl_segment";
		Cursor c = db.rawQuery(sqlSegments, null);
		if (c.getCount() > 0) {
			categoryList.add("All");
			c.moveToFirst();
			do {
				categoryList.add(c.getString(c.getColumnIndexOrThrow("segmentName")));
			} while (c.moveToNext());
		}
		c.close();
		return categoryList;
	}


	/**
	 * Collects the retailer's non-empty imageLocation values in cursor order, then pads the list.
	 */
	public ArrayList<String> get_segment_icon(String retailer_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<String> images = new ArrayList<>();
		String sqlIcon = "SELECT imageLocation FROM tbl_product_images WHERE retailerId = ?";
		Log.i("sqlIcon", sqlIcon+"="+retailer_id);
		Cursor c = db.rawQuery(sqlIcon, new String[]{retailer_id});
        Log.i("sqlIconCount", "Count=" + c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				if(c.getString(c.getColumnIndexOrThrow("imageLocation")).length()>0)
				images.add(c.getString(c.getColumnIndexOrThrow("imageLocation")));
			} while (c.moveToNext());
		}
		c.close();


        // Pad the list to at least five entries with placeholder values
        if(images.size()<5){
            // The added entries are index strings: with two images found, "0", "1" and "2" are
            // added, giving five entries. A list of five or more is returned unchanged.
            int temp = 5-images.size();
            for(int i=0;i<temp;i++){
                images.add(i+"");
            }
        }
        Log.i("arrayList", images+"");
		return images;
	}


	
	
	/**
	 * Joins the final_text of the retailer's non-deleted deals, each preceded by a newline, so
	 * deals A and B give "\nA\nB" and no deals give "". Expired deals are included.
	 */
	public String getOffersList(String retailer_id) {
		String Offers = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlDeals1 = "SELECT * FROM tbl_deal_master WHERE retailerId = ? AND is_deleted=?";
		Cursor c1 = db.rawQuery(sqlDeals1, new String[] { retailer_id,"N" });
		if (c1.getCount() > 0) {
			c1.moveToFirst();
			do {
				Offers = Offers
						+ "\n"
						+ c1.getString(c1
								.getColumnIndexOrThrow("final_text"));
			} while (c1.moveToNext());
		}
		c1.close();
		return Offers;
	}
	
	
	/**
	 * Appends one tbl_product_images row per call with no duplicate check; delete_product_images
	 * removes a retailer's rows.
	 */
	public void insert_product_images(String retailer_id,
			String deleted, String last_update,
			String thumbnail_location, String image_location,
			String city) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("retailerId", retailer_id);
		cv.put("is_deleted", deleted);
		cv.put("last_update", last_update);
		cv.put("imageLocation", image_location);

		Log.i("CV inseterd is", "" + cv);

		String sqlRetSeg = "SELECT * FROM tbl_retailer_segment WHERE retailerId = ? AND city=? ";
		Cursor c = db.rawQuery(sqlRetSeg,
				new String[] { retailer_id, city });
		long rowId = db.insert("tbl_product_images", null, cv);
		Log.i("insert_product_images", "InsertRowId:" + rowId);
		c.close();

	}
	
	/**
	 * Sets averageRating on every shop_details row of the retailer, in every city.
	 */
	public void update_average_rating(String retailer_id,
			String averageRating) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("averageRating", averageRating);
		int numRows = db.update("tbl_shop_details", cv,
				 "retailerId=?",
				new String[] { retailer_id });

		Log.i("AveragRatingUpdate:", "" + numRows);
	}
	
/**
 * true when tbl_wishlist is empty; soft-deleted rows count as present.
 */
public boolean getWishListCount() {
	SQLiteDatabase db = this.getReadableDatabase();

	String sqlWishlist = "SELECT id FROM tbl_wishlist";
	Cursor c = db.rawQuery(sqlWishlist, null);

	// Returns true when the wishlist is empty
	if (c.getCount() > 0) {
		c.close();
		return false;
	} else {
		c.close();
		return true;
	}

}

	
	/**
	 * Upsert by retailerId that always sets is_deleted "N", so adding a retailer that was
	 * soft-removed brings its row back. online_status comes from the caller, and
	 * get_offline_wishlist picks up rows holding "N".
	 */
	public void insert_user_wishlist(String retailerId,
			String visitCount, String is_alert, String online_status) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("retailerId", retailerId);
		cv.put("visitCount", visitCount);
		cv.put("is_alert", is_alert);
		cv.put("is_deleted", "N");
		cv.put("online_status",online_status);

		String sqlRet = "SELECT * FROM tbl_wishlist WHERE retailerId=?";
		Cursor c = db.rawQuery(sqlRet,
				new String[] { retailerId });
		ShopApp.log("post_wishlist_data_to_server", "cv" + cv);
		if (c.getCount() == 0) {
			long rowId = db.insert("tbl_wishlist", null, cv);
			Log.i("WishlistID:" + rowId, "RetailerId:" + retailerId);

		} else {
			int numRows = db.update("tbl_wishlist", cv,
					"retailerId=?",
					new String[] { retailerId });
			Log.i("WishlistID:" + numRows, "RetailerId:" + retailerId);

		}
		c.close();

	}
	
	
/**
 * Sets is_alert on the retailer's tbl_wishlist row, inserting a row when none exists. A row
 * inserted here has no is_deleted value, so check_retailer_in_wishlist and getWishList, which
 * require is_deleted "N", do not count it.
 */
public void insert_user_alerts(String retailerId, String isAlert) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("retailerId",retailerId);
		cv.put("is_alert", isAlert);
		
		String sqlRet = "SELECT * FROM tbl_wishlist WHERE retailerId=?";
		Cursor c = db.rawQuery(
				sqlRet,
				new String[]{retailerId});
				
		
		if(c.getCount()==0) {
			long rowId = db.insert("tbl_wishlist", null, cv);
			Log.i("ALertID:"+rowId, "RetailerId:"+retailerId);
			
		} else {
			int numRows = db.update("tbl_wishlist", cv, "retailerId=?", new String[]{retailerId});

			
			Log.i("AveragRatingUpdate:",""+numRows);
		}
		c.close();
		
	}





/**
 * Deletes the retailer's wishlist rows outright; the overload below keeps the row and marks it
 * deleted.
 */
public void remove_user_wishlist(String retailerId) {
	SQLiteDatabase db = this.getReadableDatabase();
	int numRows = db.delete("tbl_wishlist", "retailerId=?",
			new String[] { retailerId });
	Log.i("RemoFrmWishlist:", "NumRows:" + numRows + "_RetailerId:"
			+ retailerId);
}


/**
 * Soft delete: is_deleted "Y" hides the row from getWishList and check_retailer_in_wishlist, while
 * a status of "N" lets get_offline_wishlist report the removal.
 */
public void remove_user_wishlist(String retailerId,String status) {
	SQLiteDatabase db = this.getReadableDatabase();
	ContentValues cv = new ContentValues();
	cv.put("is_deleted", "Y");
	cv.put("online_status",status);
	
	int numRows = db.update("tbl_wishlist", cv,
			"retailerId=?", new String[]{retailerId});
	Log.i("RemoFrmWishlist:", "NumRows:" + numRows + "_RetailerId:"
			+ retailerId);
}
	
	
	/**
	 * true when the retailer has a wishlist row with is_deleted "N".
	 */
	public boolean check_retailer_in_wishlist(String retailerId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlRet = "SELECT * FROM tbl_wishlist WHERE retailerId=? AND is_deleted=?";
		Cursor c = db.rawQuery(sqlRet,
				new String[] { retailerId ,"N"});
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}


	




	/**
	 * Upserts the table's row by id with online_status "N" and a fixed literal timestamp, so the
	 * table is listed by get_update_table afterwards whether the row existed or not.
	 */
	public void insert_update_master(String id, String table_name,
			String last_update) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("id", id);
		cv.put("table_name", table_name);
		cv.put("last_update", "2000-10-10 00:00:00");
		cv.put("online_status", "N");
		
		String sqlUpdateMaster = "SELECT * FROM tbl_update_master WHERE id = ? ";
		Cursor c = db.rawQuery(sqlUpdateMaster,
				new String[] { id });
		if (c.getCount() > 0) {
 
			int numRows = db.update("tbl_update_master", cv,
					"id=?",
					new String[] { id });

			Log.i("UpdateMasterUpdate:", "Updated Update_Master_Id: "
					+ numRows);
			c.close();

		} else {
			long rowId = db.insert("tbl_update_master", null, cv);
			Log.i("UpdateMasterId:" + rowId, "Inserted Update_Master_Id: " + id);
			c.close();
		}
	}
	/**
	 * Upserts a tbl_update_master row. For an existing row the stored last_update is compared with
	 * the passed one: an older stored time gives online_status "N", so get_update_table lists it;
	 * an equal or newer one gives "Y". A new row gets a fixed literal timestamp and "N". The
	 * stored last_update is left for update_master_field to write.
	 */
	public void update_update_master(String id, String table_name,
			String last_update) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("id", id);
		cv.put("table_name", table_name);
		
		
		String sqlUpdateMaster = "SELECT * FROM tbl_update_master WHERE id = ? ";
		Cursor c = db.rawQuery(sqlUpdateMaster,
				new String[] { id });
		if (c.getCount() > 0) {
			c.moveToFirst();
			
				// Both strings must follow this 24-hour pattern. A new SimpleDateFormat is built
				// on each call, so no instance is shared between threads.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String sql_last_update = c.getString(c.getColumnIndexOrThrow("last_update"));
			
			try
			{
				
				Date dateNew = dateFormat.parse(last_update);
				Date dateOld = dateFormat.parse(sql_last_update);
				
				Log.i("dateOld", ""+dateFormat.format(dateOld));
				Log.i("dateNew", ""+dateFormat.format(dateNew));
				Log.i("dateOld.dateNew", ""+dateOld.compareTo(dateNew));
				
				// Stored date older than the new one: mark as needing a sync
				if(dateOld.compareTo(dateNew)<0) {
					cv.put("online_status", "N");
				} else {
					cv.put("online_status", "Y");
				}
			}catch(ParseException e){
				// A parse failure leaves online_status out of cv, so the update below rewrites
				// only id and table_name and the row keeps its previous status.
				Log.i("update_update_master", "Exception:" + e.getMessage());
			}
			
			
int numRows = db.update("tbl_update_master", cv,
					"id=?", new String[] { id });

			Log.i("UpdateMasterUpdate:", "Updated Update_Master_Id: "
					+ numRows);
			c.close();

		} else {
			
			cv.put("last_update", "2000-10-10 00:00:00");
			cv.put("online_status", "N");
			long rowId = db.insert("tbl_update_master", null, cv);
			Log.i("UpdateMasterId:" + rowId, "Inserted Update_Master_Id: " + id);
			c.close();
		}
	}

	/**
	 * Marks a table as synced by writing the new last_update and online_status "Y" on the row with
	 * that id; nothing is inserted when the id is missing.
	 */
	public void update_master_field(String id, String last_update) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("online_status", "Y");
		cv.put("last_update", last_update);

		int numRows = db.update("tbl_update_master", cv,
				"id=?", new String[] { id });
		Log.i("update_master_field:", "numRows: " + numRows);
	}

	
	/**
	 * Full upsert of a shop's listing and detail columns keyed on retailerId and city, always with
	 * online_status "Y". On insert, tagline, contactEmail and contactMobile, which this method
	 * does not receive, are set to "".
	 */
	public void insert_new_retailer_detail(String retailerId,
			String retailerType, String logoImage, String branchName,
			String addressInShort,  String branchArea, String tieup, String schemesInShort, String searchKeywords, String active, String latitude,
			String longitude, String isDeleted, String city, String notification_flag,String products_in_short,
			String contactNo, String branch_address, String speciality, String exchangeTiming, String paymentMode,
			String averageRating, String branchTiming,String is_reviewed) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlRetaailer = "SELECT * FROM tbl_shop_details WHERE retailerId = ? AND city = ?";
		Cursor c = db.rawQuery(sqlRetaailer, new String[] { retailerId,city });

		ContentValues cv = new ContentValues();
		cv.put("retailerId", retailerId);
		cv.put("retailerType", retailerType);
		cv.put("retailer_logo", logoImage);
		cv.put("branchName", branchName);
		cv.put("addressInShort", addressInShort);
		cv.put("branchArea", branchArea);
		cv.put("tieup", tieup);
		cv.put("productsInShort", products_in_short);
		cv.put("schemesInShort", schemesInShort);
		cv.put("searchKeywords", searchKeywords);
		cv.put("is_active", active);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("is_deleted", isDeleted);
		cv.put("city", city);
		cv.put("notification_flag", notification_flag);
		cv.put("contactNo", contactNo);
		cv.put("branchAddress", branch_address);
		cv.put("speciality", speciality);
		cv.put("exchangeTiming", exchangeTiming);
		cv.put("paymentMode", paymentMode);
		cv.put("averageRating", averageRating);
		cv.put("branchTiming", branchTiming);
		cv.put("is_reviewed", is_reviewed);

		if (c.getCount() > 0) {
			cv.put("online_status", "Y");
			int numRows = db.update("tbl_shop_details", cv,
					"retailerId=? AND city=?",
					new String[] { retailerId, city });
			Log.d("new_retail_detail", "Updated:" + numRows);
		} else {
			cv.put("tagline", "");
			cv.put("contactEmail", "");
			cv.put("contactMobile", "");
			cv.put("online_status", "Y");
			cv.put("notification_flag", notification_flag);
			Log.d("new_retail_detail", "InsertCV:" + cv);
			long rowId = db.insert("tbl_shop_details", null, cv);
			Log.d("new_retail_detail", "Insert:" + rowId);
		}

		c.close();
	}
	
	/**
	 * Upserts the listing columns only and marks online_status "N"; on update the detail columns
	 * keep their values, on insert they are set to "". Rows left at "N" are what getDeals reports,
	 * and they make getShopDetailsCount return true.
	 */
	public void insert_search_new_retailer_detail(String retailerId,
			String retailerType, String logoImage, String branchName,
			String addressInShort,  String branchArea, String tieup, String schemesInShort, String searchKeywords, String active, String latitude,
			String longitude, String isDeleted, String city, String notification_flag,String products_in_short) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlRetaailer = "SELECT * FROM tbl_shop_details WHERE retailerId = ? AND city = ?";
		Cursor c = db.rawQuery(sqlRetaailer, new String[] { retailerId,city });

		ContentValues cv = new ContentValues();
		cv.put("retailerId", retailerId);
		cv.put("retailerType", retailerType);
		cv.put("retailer_logo", logoImage);
		cv.put("branchName", branchName);
		cv.put("addressInShort", addressInShort);
		cv.put("branchArea", branchArea);
		cv.put("tieup", tieup);
		cv.put("productsInShort", products_in_short);
		cv.put("schemesInShort", schemesInShort);
		cv.put("searchKeywords", searchKeywords);
		cv.put("is_active", active);
		cv.put("latitude", latitude);
		cv.put("longitude", longitude);
		cv.put("is_deleted", isDeleted);
		cv.put("city", city);
		cv.put("notification_flag", notification_flag);

		if (c.getCount() > 0) {
			cv.put("online_status", "N");
			int numRows = db.update("tbl_shop_details", cv,
					"retailerId=? AND city=?",
					new String[] { retailerId, city });
			Log.d("new_retail_detail", "Updated:" + numRows);
		} else {
			cv.put("tagline", "");
			cv.put("contactEmail", "");
			cv.put("contactNo", "");
			cv.put("branchAddress", "");
			cv.put("speciality", "");
			cv.put("exchangeTiming", "");
			cv.put("paymentMode", "");
			cv.put("averageRating", "");
			cv.put("branchTiming", "");
			cv.put("contactMobile", "");
			cv.put("online_status", "N");
			cv.put("notification_flag", notification_flag);
			Log.d("new_retail_detail", "InsertCV:" + cv);
			long rowId = db.insert("tbl_shop_details", null, cv);
			Log.d("new_retail_detail", "Insert:" + rowId);
		}

		c.close();
	}


	/**
	 * Upsert keyed on retailerId, city, segmentCode and subSegmentCode together; a new row also
	 * gets an empty imageLocation.
	 */
	public void insert_retailer_segmnet(String retailerId,
			String segment_code, String sub_segment_code, String is_active,
			String is_deleted, String city) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlRetSeg = "SELECT * FROM tbl_retailer_segment WHERE retailerId =? AND city=? AND segmentCode =? AND subSegmentCode=?";
		Cursor c = db.rawQuery(sqlRetSeg, new String[] { retailerId,
				city, segment_code, sub_segment_code });

		ContentValues cv = new ContentValues();
		cv.put("retailerId", retailerId);
		cv.put("segmentCode", segment_code);
		cv.put("subSegmentCode", sub_segment_code);
		cv.put("is_active", is_active);
		cv.put("is_deleted", is_deleted);
		cv.put("city", city);
		if (c.getCount() > 0) {
			long numRows = db.update("tbl_retailer_segment", cv,
					"retailerId =? AND city=? AND segmentCode =? AND subSegmentCode=?",
					new String[] { retailerId, city, segment_code,
							sub_segment_code });
			Log.d("new_retSeg_detail", "Updated:" + numRows);
		} else {
			cv.put("imageLocation", "");
			long rowId = db.insert("tbl_retailer_segment", null, cv);
			Log.d("new_retSeg_detail", "Insert:" + rowId);
		}

		c.close();
	}
	




	/**
	 * Builds the retailer list for the shop list screen. The session flags "Filter_Checked" and
	 * "Sort_Checked" select whether filters, sort order, both or neither are applied.
	 */
  	public ArrayList<DTORetailer> getFilteredShopList() {

		// The four if-blocks cover the four combinations of "Y" and "" in Filter_Checked and
		// Sort_Checked; any other value in either flag matches no block and the list comes back
		// empty. Each block resolves segment codes from the session names, builds its SQL, runs
		// it, then builds one DTORetailer per shop with distance and speciality.
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<DTORetailer> menuList = new ArrayList<DTORetailer>();
        String strDeals = "";

		if(ShopApp.get_session("Filter_Checked").equals("Y") && ShopApp.get_session("Sort_Checked").equals(""))
		{
			// Collect the retailers that have a currently valid deal of the chosen deal types
			if (!(ShopApp.get_session("dealtype").length() <= 0)) {
				// dealtype holds deal type ids joined by quote, comma, quote; each id is bound as
				// its own argument.
				String[] dealTypes = splitListValues(ShopApp.get_session("dealtype"));
				String sqlDealRetailers = "SELECT DISTINCT retailerId,valid_till,valid_from FROM tbl_deal_master WHERE is_deleted='N' AND deal_type_id IN(" + placeholders(dealTypes.length) + ") ORDER BY deal_type_id";
				ShopApp.log("Filter retailer id list sql is " + sqlDealRetailers);
				// Rows come in deal_type_id order; a retailer with several valid deals is appended
				// once per row, as in "12,15,12", which leaves the later IN test unchanged.
				Cursor cDealRetailers = db.rawQuery(sqlDealRetailers, dealTypes);
				if (cDealRetailers.getCount() > 0) {
					cDealRetailers.moveToFirst();
					do {
						int days = ShopApp.compare_date(cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
						int daysFrom = ShopApp.compare_date(cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("valid_from")), ShopApp.get_today_date());
						// A valid_till result of 0 or more means the deal has not ended, a
						// valid_from result of 0 or less means it has started; only deals inside
						// that window count.
						if (days >= 0 && daysFrom <= 0) {
							// strDeals is a comma list of retailer ids that is later placed into
							// the SQL text of an IN clause.
							if (strDeals.length() > 0) {
								strDeals = strDeals + "," + cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("retailerId"));
							} else {
								strDeals = strDeals + cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("retailerId"));
							}
						}

					} while (cDealRetailers.moveToNext());
				}
				cDealRetailers.close();
			}
			Log.i("Ratailer_List","Ratailer_List_to_filter_By_deals "+strDeals);

			String where = "";
			String segmentCode= "";
			String sqlSegmentCode;
			Cursor cSegmenetCode;
			String subSegmentCode= "";
			String sqlSubSegmentCode;
			Cursor csubSegmenetCode;


			// Segment and sub segment names come from the session. An unknown segment name leaves
			// both codes "", and the segment subquery then matches only rows stored with an empty
			// code.
			sqlSegmentCode="SELECT * FROM tbl_segment WHERE segmentName=?";
			cSegmenetCode = db.rawQuery(sqlSegmentCode, new String[]{ShopApp.get_session("segmentName")});
			if(cSegmenetCode.getCount()>0)
			{
				cSegmenetCode.moveToFirst();
				segmentCode=cSegmenetCode.getString(cSegmenetCode.getColumnIndexOrThrow("segmentCode"));
				sqlSubSegmentCode="SELECT * FROM tbl_sub_segment WHERE segmentCode=? and subSegmentName=?";
				csubSegmenetCode = db.rawQuery(sqlSubSegmentCode, new String[]{segmentCode,ShopApp.get_session("subSegmentName")});
				if(csubSegmenetCode.getCount() > 0)
				{
					csubSegmenetCode.moveToFirst();
					subSegmentCode=csubSegmenetCode.getString(csubSegmenetCode.getColumnIndexOrThrow("subSegmentCode"));
                    if(cSegmenetCode.getCount() > 0)
                    {
                        cSegmenetCode.moveToFirst();
                    }
				}
				csubSegmenetCode.close();

			}
			cSegmenetCode.close();


			// Filters are added in a fixed order, tieup, megastore, deals, area; each starts with
			// WHERE when it is the first and with AND otherwise.
			if (ShopApp.get_session("Tieup").equals("Y")) {

				if (where.length() > 0) {
					where = where + " AND tieup = 'Y' ";
				} else {
					where = where + "  WHERE tieup = 'Y' ";
				}
			}
			if (ShopApp.get_session("Megastore").equals("Y"))
			{
				if (where.length() > 0) {
					where = where + " AND retailerType = 'M' ";
				} else {
					where = where + "  WHERE retailerType = 'M' ";
				}
			}

			// With Deals "Y" but an empty dealtype, no deal condition is added, so the list is not
			// narrowed by deals. When no deal is currently valid, strDeals is empty and the clause
			// becomes IN (), which SQLite accepts and which matches no shop.
			if (ShopApp.get_session("Deals").equals("Y")) {
				if (where.length() > 0) {
					if (!(ShopApp.get_session("dealtype").length() <= 0)) {
						where = where + " AND retailerId IN ("+strDeals+")";
						}
				} else {
					if (!(ShopApp.get_session("dealtype").length() <= 0)) {
						where = where + "  WHERE retailerId IN ("+strDeals+")";
					}
				}

			}
			// areaArgs is bound ahead of the other arguments because branchArea IN(...) sits in
			// the WHERE text before city=? and the segment placeholders.
			String[] areaArgs = new String[0];
			if (ShopApp.get_session("Area").equals("Y")) {


				if (where.length() > 0) {


					// session key "ch" holds the picked areas joined by quote, comma, quote, split
					// into one bound value each.
					if (!(ShopApp.get_session("ch").length() <= 0)) {
						areaArgs = splitListValues(ShopApp.get_session("ch"));
						where = where + " AND branchArea IN( "+placeholders(areaArgs.length)+")";
					}
				} else {
					if (!(ShopApp.get_session("ch").length() <= 0)) {
						areaArgs = splitListValues(ShopApp.get_session("ch"));
						where = where + "  WHERE branchArea IN( "+placeholders(areaArgs.length)+")";
					}
				}


			}

			Log.i("Filter Status", "Filtered where string contains "+where);
			// The active and not-deleted tests are always appended, so a WHERE always exists and
			// the SQL below can continue with AND.
			if(where.length()>0)
			{
				where=where+" AND is_deleted='N' AND is_active='Y'";
			}
			else
			{
				where=" WHERE is_deleted='N' AND is_active='Y'";
			}

			String sqlList;
			Cursor c;
			// search "N" lists by segment; any other value runs the keyword search on session key
			// "text".
			if(ShopApp.get_session("search").equals("N"))
			{
				if(!ShopApp.get_session("subSegmentName").equals("All"))
				{
					sqlList = "SELECT * FROM tbl_shop_details" + where+" AND city =? AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and subSegmentCode=?)" ;
					Log.i("database", "sqlList is" + sqlList);
					// With areas A and B picked, the arguments become A, B, city, segmentCode,
					// subSegmentCode, matching the placeholder order of sqlList.
					c = db.rawQuery(sqlList, concatArgs(areaArgs, ShopApp.get_session(ShopApp.SESSION_CITY),segmentCode,subSegmentCode));
				}
				else
				{
					sqlList = "SELECT * FROM tbl_shop_details" + where+" AND city =? AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=?)" ;
					Log.i("database", "sqlList is" + sqlList);
					c = db.rawQuery(sqlList, concatArgs(areaArgs, ShopApp.get_session(ShopApp.SESSION_CITY),segmentCode));
				}
			}
			else
			{
				sqlList = "SELECT * FROM tbl_shop_details" + where + " AND city =? AND searchKeywords LIKE ?" ;
				Log.i("database", "sqlList is" + sqlList);
				// Keyword branch: area values first, then city and the LIKE pattern built from
				// session key "text".
				c = db.rawQuery(sqlList, concatArgs(areaArgs, ShopApp.get_session(ShopApp.SESSION_CITY), "%"+ShopApp.get_session("text")+"%"));
			}

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					Double DRetailerLat = 0.0;
					Double DRetailerLong = 0.0;
					Double DUserLat = 0.0;
					Double DUserLong = 0.0;
					String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
					String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
					try {
						DRetailerLat = Double.parseDouble(latitude);
						DRetailerLong = Double.parseDouble(longitude);
						DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
						DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
					} catch (RuntimeException e) {
					}
					double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);


					String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=?";
					Cursor cDeals = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")), "N"});
					// Speciality follows the same rule as in getShopList: the last still-valid
					// deal's final_text, with " & more..." from the second valid deal on, else
					// schemesInShort.
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					if (cDeals.getCount() > 0) {
						cDeals.moveToFirst();
						int count = 0;
						do {
							int days = ShopApp.compare_date(cDeals.getString(cDeals.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							if (days >= 0) {
								count++;
								ShopApp.log("Count is ", count+"");
								speciality = cDeals.getString(cDeals.getColumnIndexOrThrow("final_text"));

							}
							if (days >= 0 && count > 1) {
								speciality = speciality + " & more...";
							}

						}
						while (cDeals.moveToNext());
						if (count == 0) {
							speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						}
					}
					cDeals.close();
					ShopApp.log("SchemesInShort", c.getString(c.getColumnIndexOrThrow("schemesInShort")));
					// The two trailing DTORetailer arguments are "" in this block.
					DTORetailer rm = new DTORetailer (c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")),speciality,dist1,c.getString(c.getColumnIndexOrThrow("retailer_logo")),c.getString(c.getColumnIndexOrThrow("retailerId")),c.getString(c.getColumnIndexOrThrow("tieup")),"","");
					menuList.add(rm);

				}while(c.moveToNext());
			}
			c.close();
		}

		// Sort only: no WHERE filters beyond the session city, active and not deleted, followed by
		// the ORDER BY text.
		if (ShopApp.get_session("Filter_Checked").equals("") && ShopApp.get_session("Sort_Checked").equals("Y")) {

			String orderBy = "";
			String segmentCode= "";
			String sqlSegmentCode;
			Cursor cSegmenetCode;
			String subSegmentCode= "";
			String sqlSubSegmentCode;
			Cursor csubSegmenetCode;


			sqlSegmentCode="SELECT * FROM tbl_segment WHERE segmentName=?";
			cSegmenetCode = db.rawQuery(sqlSegmentCode, new String[]{ShopApp.get_session("segmentName")});
			if(cSegmenetCode.getCount()>0)
			{
				cSegmenetCode.moveToFirst();
				segmentCode=cSegmenetCode.getString(cSegmenetCode.getColumnIndexOrThrow("segmentCode"));
				sqlSubSegmentCode="SELECT * FROM tbl_sub_segment WHERE segmentCode=? and subSegmentName=?";
				csubSegmenetCode = db.rawQuery(sqlSubSegmentCode, new String[]{segmentCode,ShopApp.get_session("subSegmentName")});
				if(csubSegmenetCode.getCount() > 0)
				{
					csubSegmenetCode.moveToFirst();
					subSegmentCode=csubSegmenetCode.getString(csubSegmenetCode.getColumnIndexOrThrow("subSegmentCode"));
					if(cSegmenetCode.getCount() > 0)
					{
						cSegmenetCode.moveToFirst();
					}
				}
				csubSegmenetCode.close();

			}
			cSegmenetCode.close();

			// Radio_Tieup sorts by tieup descending and Radio_Megastore by retailerType
			// descending; with neither set, orderBy stays "" and SQLite's own order is kept.
			if (ShopApp.get_session("Radio_Tieup").equals("Y")) {
				orderBy = orderBy + " ORDER BY tieup DESC";
			}
			if (ShopApp.get_session("Radio_Megastore").equals("Y")) {
				orderBy = orderBy + " ORDER BY retailerType DESC";
			}
			String sqlList;
			Cursor c;
			if(ShopApp.get_session("search").equals("N"))
			{
				if(!ShopApp.get_session("subSegmentName").equals("All"))
				{
					sqlList = "SELECT * FROM tbl_shop_details WHERE city =? AND is_deleted='N' AND is_active='Y'" +" AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and subSegmentCode=?) " + orderBy;
					Log.i("database","sqlList is"+sqlList);
					c = db.rawQuery(sqlList, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),segmentCode,subSegmentCode});
				}
				else
				{
					sqlList = "SELECT * FROM tbl_shop_details WHERE city =? AND is_deleted='N' AND is_active='Y'" +" AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=?) "+orderBy ;
					Log.i("database","sqlList is"+sqlList);
					c = db.rawQuery(sqlList, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),segmentCode});
				}
			}
			else
			{
				sqlList = "SELECT * FROM tbl_shop_details WHERE city =? AND is_deleted='N' AND is_active='Y'" + " AND searchKeywords LIKE ?" + orderBy;
				Log.i("database","sqlList is"+sqlList);
				c = db.rawQuery(sqlList, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY), "%"+ShopApp.get_session("text")+"%"});
			}

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					Double DRetailerLat = 0.0;
					Double DRetailerLong = 0.0;
					Double DUserLat = 0.0;
					Double DUserLong = 0.0;
					String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
					String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
					try {
						DRetailerLat = Double.parseDouble(latitude);
						DRetailerLong = Double.parseDouble(longitude);
						DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
						DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
					} catch (RuntimeException e) {
					}
					double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);


					String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=?";
					Cursor cDeals = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")), "N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					if (cDeals.getCount() > 0) {
						cDeals.moveToFirst();
						int count = 0;
						do {
							int days = ShopApp.compare_date(cDeals.getString(cDeals.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							if (days >= 0) {
								count++;
								ShopApp.log("Count is ", count+"");
								speciality = cDeals.getString(cDeals.getColumnIndexOrThrow("final_text"));

							}
							if (days >= 0 && count > 1) {
								speciality = speciality + " & more...";
							}

						}
						while (cDeals.moveToNext());
						if (count == 0) {
							speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						}
					}
					cDeals.close();
					ShopApp.log("SchemesInShort", c.getString(c.getColumnIndexOrThrow("schemesInShort")));
					DTORetailer rm = new DTORetailer (c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")),speciality,dist1,c.getString(c.getColumnIndexOrThrow("retailer_logo")),c.getString(c.getColumnIndexOrThrow("retailerId")),c.getString(c.getColumnIndexOrThrow("tieup")),c.getString(c.getColumnIndexOrThrow("retailerType")),""); // the megastore sort reads the type
					menuList.add(rm);

				}while(c.moveToNext());
			}
			c.close();
		}

		// Neither flag set: the plain list for the segment and sub segment from the session, or
		// the keyword search.
		if (ShopApp.get_session("Filter_Checked").equals("") && ShopApp.get_session("Sort_Checked").equals("")) {
			String segmentCode= "";
			String sqlSegmentCode;
			Cursor cSegmenetCode;
			String subSegmentCode= "";
			String sqlSubSegmentCode;
			Cursor csubSegmenetCode;


			sqlSegmentCode="SELECT * FROM tbl_segment WHERE segmentName=?";
			cSegmenetCode = db.rawQuery(sqlSegmentCode, new String[]{ShopApp.get_session("segmentName")});
			if(cSegmenetCode.getCount()>0)
			{
				cSegmenetCode.moveToFirst();
				segmentCode=cSegmenetCode.getString(cSegmenetCode.getColumnIndexOrThrow("segmentCode"));
				sqlSubSegmentCode="SELECT * FROM tbl_sub_segment WHERE segmentCode=? and subSegmentName=?";
				csubSegmenetCode = db.rawQuery(sqlSubSegmentCode, new String[]{segmentCode,ShopApp.get_session("subSegmentName")});
				if(csubSegmenetCode.getCount() > 0)
				{
					csubSegmenetCode.moveToFirst();
					subSegmentCode=csubSegmenetCode.getString(csubSegmenetCode.getColumnIndexOrThrow("subSegmentCode"));
					if(cSegmenetCode.getCount() > 0)
					{
						cSegmenetCode.moveToFirst();
					}
				}
				csubSegmenetCode.close();

			}
			cSegmenetCode.close();

			String sqlList;
			Cursor c;
			if(ShopApp.get_session("search").equals("N"))
			{
				if(!ShopApp.get_session("subSegmentName").equals("All"))
				{
					sqlList = "SELECT * FROM tbl_shop_details WHERE city =? AND is_deleted='N' AND is_active='Y'"+" AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and subSegmentCode=?)" ;
					Log.i("database","sqlList is"+sqlList);
					c = db.rawQuery(sqlList, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),segmentCode,subSegmentCode});
				}
				else
				{
					sqlList = "SELECT * FROM tbl_shop_details WHERE city =? AND is_deleted='N' AND is_active='Y'"+" AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=?)" ;
					Log.i("database","sqlList is"+sqlList);
					c = db.rawQuery(sqlList, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),segmentCode});
				}
			}
			else
			{
				sqlList = "SELECT * FROM tbl_shop_details WHERE city =? AND is_deleted='N' AND is_active='Y'" + " AND searchKeywords LIKE ?";
				Log.i("database","sqlList is"+sqlList);
				c = db.rawQuery(sqlList, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY), "%"+ShopApp.get_session("text")+"%"});
			}

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					Double DRetailerLat = 0.0;
					Double DRetailerLong = 0.0;
					Double DUserLat = 0.0;
					Double DUserLong = 0.0;
					String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
					String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
					try {
						DRetailerLat = Double.parseDouble(latitude);
						DRetailerLong = Double.parseDouble(longitude);
						DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
						DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
					} catch (RuntimeException e) {
					}
					double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);


					String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=?";
					Cursor cDeals = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")), "N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					if (cDeals.getCount() > 0) {
						cDeals.moveToFirst();
						int count = 0;
						do {
							int days = ShopApp.compare_date(cDeals.getString(cDeals.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							if (days >= 0) {
								count++;
								ShopApp.log("Count is ", count+"");
								speciality = cDeals.getString(cDeals.getColumnIndexOrThrow("final_text"));

							}
							if (days >= 0 && count > 1) {
								speciality = speciality + " & more...";
							}

						}
						while (cDeals.moveToNext());
						if (count == 0) {
							speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						}
					}
					cDeals.close();
					ShopApp.log("SchemesInShort", c.getString(c.getColumnIndexOrThrow("schemesInShort")));
					DTORetailer rm = new DTORetailer(c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")), speciality,dist1,c.getString(c.getColumnIndexOrThrow("retailer_logo")),c.getString(c.getColumnIndexOrThrow("retailerId")),c.getString(c.getColumnIndexOrThrow("tieup")),"","");
					menuList.add(rm);

				}while(c.moveToNext());
			}
			c.close();
		}

		// Both flags set: the filter WHERE of the first block combined with the ORDER BY of the
		// second.
		if (ShopApp.get_session("Filter_Checked").equals("Y") && ShopApp.get_session("Sort_Checked").equals("Y")) {

			// Collect the retailers that have a currently valid deal of the chosen deal types
			if (!(ShopApp.get_session("dealtype").length() <= 0)) {
				String[] dealTypes = splitListValues(ShopApp.get_session("dealtype"));
				String sqlDealRetailers = "SELECT DISTINCT retailerId,valid_till,valid_from FROM tbl_deal_master WHERE is_deleted='N' AND deal_type_id IN(" + placeholders(dealTypes.length) + ") ORDER BY deal_type_id";
				ShopApp.log("Filter retailer id list sql is " + sqlDealRetailers);
				Cursor cDealRetailers = db.rawQuery(sqlDealRetailers, dealTypes);
				if (cDealRetailers.getCount() > 0) {
					cDealRetailers.moveToFirst();
					do {
						int days = ShopApp.compare_date(cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
						int daysFrom = ShopApp.compare_date(cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("valid_from")), ShopApp.get_today_date());
						if (days >= 0 && daysFrom <= 0) {
							if (strDeals.length() > 0) {
								strDeals = strDeals + "," + cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("retailerId"));
							} else {
								strDeals = strDeals + cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("retailerId"));
							}
						}

					} while (cDealRetailers.moveToNext());
				}
				cDealRetailers.close();
			}
			Log.i("Ratailer_List","Ratailer_List_to_filter_By_deals "+strDeals);
			String segmentCode= "";
			String sqlSegmentCode;
			Cursor cSegmenetCode;
			String subSegmentCode= "";
			String sqlSubSegmentCode;
			Cursor csubSegmenetCode;


			sqlSegmentCode="SELECT * FROM tbl_segment WHERE segmentName=?";
			cSegmenetCode = db.rawQuery(sqlSegmentCode, new String[]{ShopApp.get_session("segmentName")});
			if(cSegmenetCode.getCount()>0)
			{
				cSegmenetCode.moveToFirst();
				segmentCode=cSegmenetCode.getString(cSegmenetCode.getColumnIndexOrThrow("segmentCode"));
				sqlSubSegmentCode="SELECT * FROM tbl_sub_segment WHERE segmentCode=? and subSegmentName=?";
				csubSegmenetCode = db.rawQuery(sqlSubSegmentCode, new String[]{segmentCode,ShopApp.get_session("subSegmentName")});
				if(csubSegmenetCode.getCount() > 0)
				{
					csubSegmenetCode.moveToFirst();
					subSegmentCode=csubSegmenetCode.getString(csubSegmenetCode.getColumnIndexOrThrow("subSegmentCode"));
					if(cSegmenetCode.getCount() > 0)
					{
						cSegmenetCode.moveToFirst();
					}
				}
				csubSegmenetCode.close();

			}
			cSegmenetCode.close();

			// orderBy is appended after the segment subquery or the LIKE test, so it is the last
			// part of the SQL.
			String orderBy = "";
			if (ShopApp.get_session("Radio_Tieup").equals("Y")) {
				orderBy = orderBy + " ORDER BY tieup DESC";
			}
			if (ShopApp.get_session("Radio_Megastore").equals("Y")) {
				orderBy = orderBy + " ORDER BY retailerType DESC";
			}
			String where = "";
			if (ShopApp.get_session("Tieup").equals("Y")) {

				if (where.length() > 0) {
					where = where + " AND tieup = 'Y' ";
				} else {
					where = where + "  WHERE tieup = 'Y' ";
				}
			}
			if (ShopApp.get_session("Megastore").equals("Y"))
			{
				if (where.length() > 0) {
					where = where + " AND retailerType = 'M' ";
				} else {
					where = where + "  WHERE retailerType = 'M' ";
				}
			}
			if (ShopApp.get_session("Deals").equals("Y")) {
				if (where.length() > 0) {
					if (!(ShopApp.get_session("dealtype").length() <= 0)) {
						where = where + " AND retailerId IN ("+strDeals+")";
					}
				} else {
					if (!(ShopApp.get_session("dealtype").length() <= 0)) {
						where = where + "  WHERE retailerId IN ("+strDeals+")";
					}
				}

			}
			// Area values are collected after the other filters but still bound first, since their
			// placeholders are the first ones in the final SQL.
			String[] areaArgs = new String[0];
			if (ShopApp.get_session("Area").equals("Y")) {
				if (where.length() > 0) {
					if (!(ShopApp.get_session("ch").length() <= 0)) {
						areaArgs = splitListValues(ShopApp.get_session("ch"));
						where = where + " AND branchArea IN( "+placeholders(areaArgs.length)+")";
					}
				} else {
					if (!(ShopApp.get_session("ch").length() <= 0)) {
						areaArgs = splitListValues(ShopApp.get_session("ch"));
						where = where + "  WHERE branchArea IN( "+placeholders(areaArgs.length)+")";
					}
				}
			}

			Log.i("Filter Status", "Filtered where string contains "+where);
			if(where.length()>0)
			{
				where=where+" AND is_deleted='N' AND is_active='Y'";
			}
			else
			{
				where=" WHERE is_deleted='N' AND is_active='Y'";
			}
			String sqlList;
			Cursor c;

			if(ShopApp.get_session("search").equals("N"))
			{
				if(!ShopApp.get_session("subSegmentName").equals("All"))
				{
					// Arguments again run area values, city, segment code and sub segment code, in
					// placeholder order.
					sqlList = "SELECT * FROM tbl_shop_details" + where+" AND city =? AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and subSegmentCode=?) "+orderBy ;
					Log.i("database","sqlList is"+sqlList);
					c = db.rawQuery(sqlList, concatArgs(areaArgs, ShopApp.get_session(ShopApp.SESSION_CITY),segmentCode,subSegmentCode));
				}
				else
				{
					sqlList = "SELECT * FROM tbl_shop_details" + where+" AND city =? AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=?) "+orderBy ;
					Log.i("database","sqlList is"+sqlList);
					c = db.rawQuery(sqlList, concatArgs(areaArgs, ShopApp.get_session(ShopApp.SESSION_CITY),segmentCode));
				}
			}
			else
			{
				sqlList = "SELECT * FROM tbl_shop_details" + where+" AND city =? AND is_deleted='N' AND is_active='Y' AND searchKeywords LIKE ?" + orderBy;
				Log.i("database","sqlList is"+sqlList);
				c = db.rawQuery(sqlList, concatArgs(areaArgs, ShopApp.get_session(ShopApp.SESSION_CITY), "%"+ShopApp.get_session("text")+"%"));
			}

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					Double DRetailerLat = 0.0;
					Double DRetailerLong = 0.0;
					Double DUserLat = 0.0;
					Double DUserLong = 0.0;
					String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
					String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
					try {
						DRetailerLat = Double.parseDouble(latitude);
						DRetailerLong = Double.parseDouble(longitude);
						DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
						DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
					} catch (RuntimeException e) {
					}
					double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);


					String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=?";
					Cursor cDeals = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")), "N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					if (cDeals.getCount() > 0) {
						cDeals.moveToFirst();
						int count = 0;
						do {
							int days = ShopApp.compare_date(cDeals.getString(cDeals.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							if (days >= 0) {
								count++;
								ShopApp.log("Count is ", count+"");
								speciality = cDeals.getString(cDeals.getColumnIndexOrThrow("final_text"));

							}
							if (days >= 0 && count > 1) {
								speciality = speciality + " & more...";
							}

						}
						while (cDeals.moveToNext());
						if (count == 0) {
							speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						}
					}
					cDeals.close();
					ShopApp.log("SchemesInShort", c.getString(c.getColumnIndexOrThrow("schemesInShort")));
					// This block and the sort-only block pass the retailerType column to the DTO (the
					// megastore sort reads it). The other two blocks pass "" in its place.
					DTORetailer rm = new DTORetailer(c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")), speciality,dist1,c.getString(c.getColumnIndexOrThrow("retailer_logo")),c.getString(c.getColumnIndexOrThrow("retailerId")),c.getString(c.getColumnIndexOrThrow("tieup")),c.getString(c.getColumnIndexOrThrow("retailerType")),"");
					menuList.add(rm);

				}while(c.moveToNext());
			}
			c.close();
		}

		// Records in SESSION_SORT whether sorting was asked for, "Y" or "", after the list is
		// built, whichever block ran.
		if (ShopApp.get_session("Sort_Checked").equals("Y")) {

			ShopApp.set_session(ShopApp.SESSION_SORT,"Y");

		}
		else
		{
			ShopApp.set_session(ShopApp.SESSION_SORT,"");
		}

		return menuList;
	}

	/**
	 * Splits a session list whose entries are joined by quote, comma, quote into its entries.
	 */
	private static String[] splitListValues(String value) {
		// The limit -1 keeps trailing empty entries: "A','B" gives [A, B], "A','" gives [A, ""],
		// and a value without the separator gives one entry. The array always has at least one
		// element, so the callers never pass 0 to placeholders.
		return value.split("','", -1);
	}

	/**
	 * Builds a comma-separated run of ? markers for an IN list: 3 gives "?,?,?", 1 gives "?", 0
	 * gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Copies first and then rest into one new array so that IN-list values are bound ahead of the
	 * fixed arguments: {"A","B"} plus "X","Y" gives {"A","B","X","Y"}.
	 */
	private static String[] concatArgs(String[] first, String... rest) {
		String[] all = new String[first.length + rest.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}



    /**
     * Lists the tbl_update_master rows still marked online_status "N" as DTOCall objects holding
     * id, table name and last_update.
     */
    public ArrayList<DTOCall> get_update_table()
    {

        SQLiteDatabase db = getReadableDatabase();
        ArrayList<DTOCall> menuList = new ArrayList<DTOCall>();

        String sql_call = "SELECT * FROM tbl_update_master WHERE online_status=?";
        Cursor c = db.rawQuery(sql_call, new String[]{ "N" });
        int num = c.getCount();
        Log.i("get_update_table", "Count:" + num);
        if (num > 0) {
            c.moveToFirst();

            do {
                String str_id = c.getString(c.getColumnIndexOrThrow("id"));
                String str_table_name = c.getString(c.getColumnIndexOrThrow("table_name"));
                String str_last_date = c.getString(c.getColumnIndexOrThrow("last_update"));

                DTOCall dto = new DTOCall(str_id, str_table_name, str_last_date);
                menuList.add(dto);

                        Log.i("str_id", str_id);
                        Log.i("str_table_name", str_table_name);
                        Log.i("str_last_date", str_last_date);

            } while (c.moveToNext());
        }

        c.close();
        return menuList;

    }


    /**
     * Same DTOCall list for every row, whatever its online_status.
     */
    public ArrayList<DTOCall> get_update_table_Sync()
    {

        SQLiteDatabase db = getReadableDatabase();
        ArrayList<DTOCall> menuList = new ArrayList<DTOCall>();

        String sql_call = "SELECT * FROM tbl_update_master";
        Cursor c = db.rawQuery(sql_call, new String[]{  });
        int num = c.getCount();
        Log.i("get_update_table_Sync", "Count:" + num);
        if (num > 0) {
            c.moveToFirst();

            do {
                String str_id = c.getString(c.getColumnIndexOrThrow("id"));
                String str_table_name = c.getString(c.getColumnIndexOrThrow("table_name"));
                String str_last_date = c.getString(c.getColumnIndexOrThrow("last_update"));

                DTOCall dto = new DTOCall(str_id, str_table_name, str_last_date);
                menuList.add(dto);

                Log.i("str_id", str_id);
                Log.i("str_table_name", str_table_name);
                Log.i("str_last_date", str_last_date);

            } while (c.moveToNext());
        }
        c.close();
        return menuList;
    }



    //OFFline Cache deals
    public void insert_retailer_deals(String retailer_id, String deal_id, String final_text, String valid_from, String valid_till, String is_deleted, String notification_flag, String deal_type_id)
    {

        // Upsert of one deal. Existence is checked by deal_id alone while the update matches
        // retailerId and deal_id, so a deal_id already stored under another retailer is neither
        // updated nor inserted again.
        SQLiteDatabase db = getReadableDatabase();
        String sql_deal = "SELECT * FROM tbl_deal_master WHERE deal_id =? ";
        Cursor c = db.rawQuery(sql_deal, new String[]{deal_id});

        ContentValues cv = new ContentValues();
        cv.put("retailerId", retailer_id);
        cv.put("deal_id", deal_id);
        cv.put("final_text", final_text);
        cv.put("valid_from", valid_from);
        cv.put("valid_till", valid_till);
        cv.put("is_deleted", is_deleted);
        cv.put("deal_type_id", deal_type_id);
        cv.put("notification_flag", notification_flag);

        if (c.getCount() > 0) {
            long numRows = db.update("tbl_deal_master", cv, "retailerId =? AND deal_id=? ", new String[]{retailer_id, deal_id});
            Log.d("new_deal_id", "Deal_Id_Updated:" + numRows);
        } else {

            long deal_id_inserted = db.insert("tbl_deal_master", null, cv);
            Log.d("new_deal_id", "Deal_Id_Insert:" + deal_id_inserted);
        }

        c.close();

    }


    /**
     * Marks every shop_details row of the retailer online_status "N", which getDeals then reports
     * and getShopDetailsCount treats as needing details.
     */
    public void update_online_status(String retailer_id) {

        SQLiteDatabase db = getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("online_status", "N");
        int numRows = db.update("tbl_shop_details", cv, "retailerId =? ", new String[]{retailer_id});
        Log.d("update_online_status", "Deal_Id_Updated:" + numRows);

    }


    /**
     * true when the table has no rows; for the five tables named in the test, only rows of the
     * session city count. The table name is placed into the SQL text, so it has to be one of this
     * class's table names.
     */
    public boolean check_table_record_count(String str_table_name)
    {
        boolean result=false;
        SQLiteDatabase db=getReadableDatabase();

        String sql_ret_seg;

        if(str_table_name.equals("tbl_top_deals") || str_table_name.equals("tbl_banner") ||
                str_table_name.equals("tbl_sub_segment") || str_table_name.equals("tbl_segment")
                || str_table_name.equals("tbl_retailer_segment") ) {

            sql_ret_seg = "SELECT * FROM " + str_table_name + " WHERE city=?";
            Cursor c = db.rawQuery(sql_ret_seg, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY)});

            int num = c.getCount();
            ShopApp.log("Database", "Table:"+str_table_name+"_Count:" + num);
            c.close();

            if(num<=0)
                result=true;

        }
        else
        {
            sql_ret_seg = "SELECT * FROM " + str_table_name;
            Cursor c = db.rawQuery(sql_ret_seg, null);
            int num = c.getCount();
            ShopApp.log("Database", "Table:"+str_table_name+"_Count:" + num);
            c.close();

            if(num<=0)
                result=true;
        }


        return result;

    }

    /**
     * Returns name, comment and rating from the review rows of this retailer and user; with
     * several rows the last one read wins, with none the map is empty.
     */
    public LinkedHashMap<String,String> get_user_retailer_rating(String user_id, String retailer_id)
    {
        SQLiteDatabase db = getReadableDatabase();

        LinkedHashMap<String,String> lhm=new LinkedHashMap<String,String>();
        String sql = "SELECT * FROM tbl_reviews WHERE retailerId =? AND userId = ?";
        Cursor c = db.rawQuery(sql, new String[]{retailer_id, user_id});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {


                lhm.put("name",c.getString(c.getColumnIndexOrThrow("name")));
                lhm.put("comment",c.getString(c.getColumnIndexOrThrow("review_comment")));
                lhm.put("rating",c.getString(c.getColumnIndexOrThrow("rating")));


            } while (c.moveToNext());

        }
        c.close();

        ShopApp.log("get_user_retailer_rating",lhm+"");
        return lhm;
    }




    /**
     * One entry per distinct non-empty branchArea among active, non-deleted shops of the session
     * city. GROUP BY keeps one row per area, so the retailerId shown comes from one of that area's
     * rows.
     */
    public ArrayList<RowModelFilterArea> getFilterArea()
    {

        SQLiteDatabase db=getReadableDatabase();
        ArrayList<RowModelFilterArea> menuList=new ArrayList<>();

        String SQl_List="SELECT DISTINCT branchArea,retailerId FROM tbl_shop_details where city=? AND branchArea !=? AND is_active =? AND is_deleted =? group by branchArea";
        Cursor c=db.rawQuery(SQl_List,new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),"","Y","N"});
        if(c.getCount()>0){

            c.moveToFirst();
            do {
                RowModelFilterArea rm = new RowModelFilterArea(c.getString(c.getColumnIndexOrThrow("branchArea")), c.getString(c.getColumnIndexOrThrow("retailerId")), "", false);
                menuList.add(rm);

            } while (c.moveToNext());
        }
        c.close();
        return menuList;
    }


    /**
     * Same list narrowed to areas whose name contains the typed text anywhere.
     */
    public List<RowModelFilterArea> getFilterAreaBySearch(CharSequence constraint)
    {

        SQLiteDatabase db=getReadableDatabase();
        ArrayList<RowModelFilterArea> menuList=new ArrayList<>();

        String SQl_List="SELECT DISTINCT branchArea,retailerId FROM tbl_shop_details where city =? AND branchArea !=? AND is_active =? AND is_deleted =?" +
                " AND branchArea LIKE ? group by branchArea";
        Cursor c=db.rawQuery(SQl_List,new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),"","Y","N","%"+constraint+"%"});
        if(c.getCount()>0){

            c.moveToFirst();
            do {
                RowModelFilterArea rm = new RowModelFilterArea(c.getString(c.getColumnIndexOrThrow("branchArea")), c.getString(c.getColumnIndexOrThrow("retailerId")), "", false);
                menuList.add(rm);

            } while (c.moveToNext());
        }
        c.close();
        return menuList;
    }

    /**
     * Turns a retailer's non-deleted deals into DTOffers with a validity line. A deal ending
     * within 7 days gets "Offer starts in N day(s)" when it has not started, otherwise the
     * countdown text. A deal ending later is added only once started, with "Last N days left".
     * Expired deals are skipped.
     */
    public ArrayList<DTOffer>getListOfDealsRetailer(String Retailer_id)
    {
        SQLiteDatabase db=getReadableDatabase();
        ArrayList<DTOffer>menuItem=new ArrayList<>();
        Log.i("RetailerId",Retailer_id);
        String SQl_Deals="SELECT * FROM tbl_deal_master where retailerId = ? AND is_deleted =?";
        Cursor c=db.rawQuery(SQl_Deals,new String[]{Retailer_id.toString(),"N"});
        Log.i("TopDealsCount",""+c.getCount());
        if(c.getCount()>0)
        {
            c.moveToFirst();
            do {
                String validityText="";

                int days=ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("valid_till")),ShopApp.get_today_date());
                int days_from=ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("valid_from")),ShopApp.get_today_date());

                if(days>=0 && days<=7) {


                    // days 5 with days_from 2 gives "Offer starts in 2 days"; days 5 with
                    // days_from 0 gives "Hurry Up! Last 5 days left"; days 0 gives the "valid only
                    // today" text.
                    if(days_from>0) {
                        if (days_from > 1)
                            validityText = "Offer starts in "+days_from+" days";
                        else
                            validityText = "Offer starts in "+days_from+" day";
                    }
                    else
                    {
                        validityText = "Hurry Up! Last " + days + " days left";
                        if (days == 0)
                            validityText = "Hurry Up! Offer is valid only today";
                        else if (days == 1)
                            validityText = "Hurry Up! Last 1 day left";
                    }

                    DTOffer dto=new DTOffer((c.getString(c.getColumnIndexOrThrow("final_text"))),
                            (validityText),
                            ("Valid Till : "+ShopApp.get_date_format(c.getString(c.getColumnIndexOrThrow("valid_till")))));
                    menuItem.add(dto);

                }
                else if(days>7)
                {

                    // A deal ending in more than 7 days that starts in the future gets its text
                    // set here but is not added to the list.
                    if(days_from>0) {
                        if (days_from > 1)
                            validityText = "Offer starts in "+days_from+" days";
                        else
                            validityText = "Offer starts in "+days_from+" day";
                    }
                    else
                    {
                        validityText = "Last " + days + " days left";

                        DTOffer dto=new DTOffer((c.getString(c.getColumnIndexOrThrow("final_text"))),
                                (validityText),
                                ("Valid Till : "+ShopApp.get_date_format(c.getString(c.getColumnIndexOrThrow("valid_till")))));
                        menuItem.add(dto);
                    }
                }
            }
            while (c.moveToNext());
        }
        c.close();
        Log.i("ListofDeals",""+menuItem);
        return menuItem;

    }

    /**
     * Returns the session city's past searches containing the typed text, newest first by id;
     * DISTINCT drops repeated texts. The cursor contents are also written to the verbose log.
     */
    public List<RowModelSearchText> getSearchText(CharSequence constraint)
    {
        SQLiteDatabase db=getReadableDatabase();
        ArrayList<RowModelSearchText> menuList=new ArrayList<>();

        String SQl_List="SELECT DISTINCT search_text FROM tbl_search where city =? AND search_text LIKE ? order by id DESC";
        Cursor c=db.rawQuery(SQl_List,new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),"%"+constraint+"%"});


        c.moveToFirst();
        Log.v("Cursor Object", DatabaseUtils.dumpCursorToString(c));
        if(c.getCount()>0){

            c.moveToFirst();
            do {
                RowModelSearchText rm = new RowModelSearchText(c.getString(c.getColumnIndexOrThrow("search_text")));
                menuList.add(rm);
                Log.i("Search Text","Search Text to send is "+c.getString(c.getColumnIndexOrThrow("search_text")));

            } while (c.moveToNext());
        }
        c.close();
        return menuList;
    }

    /**
     * A repeated search is deleted and inserted again so it gets a new, higher id and moves to the
     * top of getSearchText's id DESC order; AUTOINCREMENT keeps old ids from being reused.
     */
    public void insert_search_text(String search_text)
    {

        SQLiteDatabase db = getReadableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("search_text", search_text);
        cv.put("city", ShopApp.get_session(ShopApp.SESSION_CITY));

        String sql_search = "SELECT * FROM tbl_search WHERE search_text =? AND city =?";
        Cursor c = db.rawQuery(sql_search, new String[]{search_text, ShopApp.get_session(ShopApp.SESSION_CITY)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            long numRows = db.delete("tbl_search", "search_text=? AND city=?", new String[]{search_text, ShopApp.get_session(ShopApp.SESSION_CITY)});
            Log.d("old_search_id", "Search_Id_Deleted:" + numRows);
            Log.d("old_search_keyword", "Search_Keyword_Deleted:" + search_text);

            long search_id_inserted = db.insert("tbl_search", null, cv);
            Log.d("new_search_id", "Search_Id_Insert:" + search_id_inserted);
            Log.d("new_search_keyword", "Search_Keyword_Inserted:" + search_text);
        } else {

            long search_id_inserted = db.insert("tbl_search", null, cv);
            Log.d("new_search_id", "Search_Id_Insert:" + search_id_inserted);
            Log.d("new_search_keyword", "Search_Keyword_Inserted:" + search_text);
        }

        c.close();

    }


    /**
     * One DTODeals per retailer with deals whose notification_flag is "Y". With SELECT * and GROUP
     * BY retailerId, the other columns come from one row of each group, and retailer_count is the
     * number of flagged deals for that retailer.
     */
    public ArrayList<DTODeals>getRetailerDeals()
    {
        ArrayList<DTODeals> dto_deals_arrayList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        String SQL_big_deals = "SELECT *, count(retailerId) as retailer_count FROM tbl_deal_master WHERE notification_flag=? GROUP BY retailerId";
        Cursor c = db.rawQuery(SQL_big_deals, new String[]{"Y"});

        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String text_1 = "";

                String deal_id = (c.getString(c.getColumnIndexOrThrow("id")));
                String retailer_id = (c.getString(c.getColumnIndexOrThrow("retailerId")));
                String card_size = "";

                String text_2 = (c.getString(c.getColumnIndexOrThrow("final_text")));
                String text_3 = "Valid from " + (c.getString(c.getColumnIndexOrThrow("valid_from"))) + " to " + (c.getString(c.getColumnIndexOrThrow("valid_till")));
                String text_4 = "";

                String image_url = "";
                String is_deleted = (c.getString(c.getColumnIndexOrThrow("is_deleted")));
                String retailer_count = (c.getString(c.getColumnIndexOrThrow("retailer_count")));

                // text_1 becomes "branchName, branchArea" from the first shop row of the retailer,
                // or stays "" when none is stored.
                String SQL_retailer_name = "SELECT branchName, branchArea FROM tbl_shop_details WHERE retailerId=?";
                Cursor c1 = db.rawQuery(SQL_retailer_name, new String[]{retailer_id});
                if (c1.getCount() > 0) {
                    c1.moveToFirst();
                    text_1 = (c1.getString(c1.getColumnIndexOrThrow("branchName")) + ", " + c1.getString(c1.getColumnIndexOrThrow("branchArea")));
                }
                c1.close();

                Log.i("database", "Deal data send to constructor is");
                Log.i("database", "Deal id " + deal_id);
                Log.i("database", "Retailer id " + retailer_id);
                Log.i("database", "Card Size " + card_size);
                Log.i("database", "Text 1 " + text_1);
                Log.i("database", "Text 2 " + text_2);
                Log.i("database", "Text 3 " + text_3);
                Log.i("database", "Text 4 " + text_4);
                Log.i("database", "Image url " + image_url);
                Log.i("database", "Is Deleted " + is_deleted);
                Log.i("database", "Retailer Count " + retailer_count);

                DTODeals dd = new DTODeals(deal_id, retailer_id, card_size, text_1, text_2, text_3, text_4, image_url, is_deleted, retailer_count);
                dto_deals_arrayList.add(dd);

            } while (c.moveToNext());

        }
        c.close();
        return dto_deals_arrayList;

    }

    /**
     * One DTODeals per shop of the session city with online_status "N"; the shop row's id fills
     * the deal id field and the remaining texts are fixed.
     */
    public ArrayList<DTODeals>getDeals()
    {
        ArrayList<DTODeals> dto_deals_arrayList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        String SQL_shops = "SELECT * FROM tbl_shop_details WHERE online_status=? AND city=?";
        Cursor c = db.rawQuery(SQL_shops, new String[]{"N", ShopApp.get_session(ShopApp.SESSION_CITY)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            do {

                String deal_id = (c.getString(c.getColumnIndexOrThrow("id")));
                String retailer_id = (c.getString(c.getColumnIndexOrThrow("retailerId")));
                String card_size = "";

                String text_1 = (c.getString(c.getColumnIndexOrThrow("branchName"))+","+(c.getString(c.getColumnIndexOrThrow("branchArea"))));
                String text_2 = "There are some updations ";
                String text_3 = "";
                String text_4 = "";

                String image_url = "";
                String is_deleted = "";
                DTODeals dd = new DTODeals(deal_id, retailer_id, card_size, text_1, text_2, text_3, text_4,image_url,is_deleted,"");
                dto_deals_arrayList.add(dd);

            } while (c.moveToNext());

        }
        c.close();
        return dto_deals_arrayList;

    }


    /**
     * Clears notification_flag on the single top deal with that id.
     */
    public void updateBigDealNotificationStatus(String id)
    {


        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("notification_flag","N");
        long i = db.update("tbl_top_deals",cv,"id=? ",new String[]{id});
        Log.d("Database", "bigDeal_Id_Updated:" + i);


    }


    /**
     * Clears notification_flag on every deal of the retailer, so getRetailerDeals no longer
     * returns that retailer.
     */
    public void updateBigDealNotificationStatusRetailerWise(String retailerId)
    {


        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("notification_flag","N");
        long i = db.update("tbl_deal_master",cv,"retailerId=? ",new String[]{retailerId});
        Log.d("Database", "bigDeal_Id_Updated:" + i);


    }

    /**
     * Lists shops with notification_flag "Y" in every city as maps of row id, retailer id, shop
     * name and is_deleted; updateRetailerNotificationStatus clears the flag by that row id.
     */
    public ArrayList<LinkedHashMap<String, String>> getLatestRetailerList()
    {
        ArrayList<LinkedHashMap<String, String>> map_arraylist = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        String SQL_shops = "SELECT * FROM tbl_shop_details WHERE notification_flag=?";
        Cursor c = db.rawQuery(SQL_shops, new String[]{"Y"});

        if (c.getCount() > 0) {
            c.moveToFirst();
            do {


                LinkedHashMap<String,String> lhm_shop_isdeleted_shopName =new   LinkedHashMap<String,String>() ;
                lhm_shop_isdeleted_shopName.put("id", c.getString(c.getColumnIndexOrThrow("id")));
                lhm_shop_isdeleted_shopName.put("retailer_id",c.getString(c.getColumnIndexOrThrow("retailerId")));
                lhm_shop_isdeleted_shopName.put("shop_name",c.getString(c.getColumnIndexOrThrow("branchName")));
                lhm_shop_isdeleted_shopName.put("is_deleted",c.getString(c.getColumnIndexOrThrow("is_deleted")));

                map_arraylist.add(lhm_shop_isdeleted_shopName);

            } while (c.moveToNext());

        }
        c.close();
        return map_arraylist;


    }


    /**
     * Matches on the row id from getLatestRetailerList, not on retailerId, so only that one shop
     * row is cleared.
     */
    public void updateRetailerNotificationStatus(String id)
    {


        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("notification_flag","N");
        long i = db.update("tbl_shop_details",cv,"id=? ",new String[]{id});
        Log.d("Database", "Retailer_Id_Updated:" + i);


    }

    /**
     * true when any wishlist row of the retailer has is_alert "Y", soft-deleted rows included.
     */
    public boolean getAlertIdforWishlist(String retailerid)
    {
        boolean value=false;
        SQLiteDatabase db = getWritableDatabase();
        String Sql="SELECT * FROM tbl_wishlist WHERE retailerId=? AND is_alert=?";
        Cursor c=db.rawQuery(Sql,new String[]{retailerid,"Y"});
        if(c.getCount()>0)
        {
              value=true;
              c.close();
        }else{
            c.close();
            value=false;
        }
        return value;
    }



    /**
     * Upsert of the retailer's alert flag in tbl_alert, keyed on retailerId.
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
     * Deletes every tbl_alert row of the retailer.
     */
    public void remove_user_ALert(String retailerId) {
        SQLiteDatabase db = this.getReadableDatabase();

        int numRows = db.delete("tbl_alert", "retailerId=?", new String[]{retailerId});
        Log.i("RemoFrmAlert:", "NumRows:" + numRows + "_RetailerId:" + retailerId);

    }

    public void insert_user_searchKeywords(String searchKeywords) {
    }

    /**
     * Removes every product image row of the retailer, whatever city it was stored for.
     */
    public void delete_product_images(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        int numRows = db.delete("tbl_product_images", "retailerId=?", new String[]{retailer_id});
        Log.i("RemoveFrmertailer_seg:", "NumRows:" + numRows + "_RetailerId:" + retailer_id);

    }

    /**
     * Upsert of one deal type's label keyed on deal_type_id.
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
     * Keeps one row per deal type and retailer pair; the update path writes the same two values
     * back.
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

    /**
     * Clears all deal type links of the retailer.
     */
    public void delete_retailer_deal_type(String retailer_id) {

        SQLiteDatabase db = this.getReadableDatabase();

        int numRows = db.delete("tbl_retailer_deal_id_master", "retailerId=?", new String[]{retailer_id});
        Log.i("Removerrd:", "NumRows:" + numRows + "_RetailerId:" + retailer_id);
    }

    /**
     * Every deal type as an unselected RowModelFilterArea, with the label first and the type id
     * second.
     */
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
     * Same list narrowed to labels containing the typed text anywhere.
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
     * Returns retailer_type, latitude and longitude of the first active, non-deleted shop row of
     * the retailer, or an empty map when none matches.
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
     * Reviews not yet sent, online_status "N", as maps of retailer id, comment and rating; user id
     * and name are not included.
     */
    public ArrayList<LinkedHashMap<String, String>> get_offline_reviews() {
        ArrayList<LinkedHashMap<String, String>> offlineReviews = new ArrayList<>();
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

                offlineReviews.add(hm);

            } while (c.moveToNext());

        }
        c.close();
        return offlineReviews;
    }

    /**
     * Stores the new average on all the retailer's shop rows, then marks all the retailer's
     * reviews, from every user, as sent.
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

    /**
     * Wishlist rows not yet sent, each with retailer id, the is_deleted value under "delete", and
     * is_alert.
     */
    public ArrayList<LinkedHashMap<String, String>> get_offline_wishlist() {
        ArrayList<LinkedHashMap<String, String>> offlineWishlist = new ArrayList<>();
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

                offlineWishlist.add(hm);

            } while (c.moveToNext());

        }
        c.close();

        return offlineWishlist;
    }

    /**
     * Builds a text of each active segment of the retailer followed by its sub segment names, for
     * example "Men : Shirts, Jeans\n\nWomen : Tops". Segments without a name row, or without
     * active sub segment rows, are left out.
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
                                segmentName = segmentName + c4.getString(c4.getColumnIndexOrThrow("subSegmentName")) + ", ";
                            }
                            c4.close();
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
        // Removes the final "\n\n" separator; a string of two characters or fewer is returned as
        // it is.
        if (segments.length() > 2) {
            segments = segments.substring(0, segments.length() - 2);
        }

        Log.i("Database", "Segments String is " + segments);
        return segments;
    }

    /**
     * Returns productsInShort of the first shop row, or "" when there is no row or the value is
     * empty or NULL; TextUtils.isEmpty treats null as empty.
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
     * Marks every unsent wishlist row as sent in one update.
     */
    public void update_wish_list_status() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("online_status", "Y");
        int records = db.update("tbl_wishlist", cv, "online_status=?", new String[]{"N"});
        ShopApp.log("WishlistRecords:" + records);

    }

    /**
     * Deletes the session city's top deals for which compare_date of expiryDate against today is
     * negative. Each delete names the city, expiryDate and id of the current cursor row.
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
                    int numRows = db.delete("tbl_top_deals", "city=? AND expiryDate=? AND id=?", new String[]{ShopApp.get_session(ShopApp.SESSION_CITY), c.getString(c.getColumnIndexOrThrow("expiryDate")), c.getString(c.getColumnIndexOrThrow("id"))});
                    Log.i("RemoFrmTopDeals:", "NumRows:" + numRows + "_City:" + ShopApp.get_session(ShopApp.SESSION_CITY));
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Same expiry rule as delete_expired_big_deals, but scoped to one retailer and using
     * valid_till. Each delete is limited to the current row's deal_id.
     */
    public void delete_expired_deals(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlDeals = "SELECT * FROM tbl_deal_master WHERE retailerId=? ";
        Cursor c = db.rawQuery(sqlDeals, new String[]{retailer_id});
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                // Only a negative result deletes; 0 is kept, matching the days >= 0 test the list
                // builders use to show deals.
                int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
                if (days < 0) {
                    int numRows = db.delete("tbl_deal_master", "retailerId=? AND valid_till=? AND deal_id=?", new String[]{retailer_id, c.getString(c.getColumnIndexOrThrow("valid_till")), c.getString(c.getColumnIndexOrThrow("deal_id"))});
                    Log.i("RemoFrmDeals:", "NumRows:" + numRows + "_retailer_id:" + retailer_id);
                }
            } while (c.moveToNext());
        }
        c.close();
    }



	//Get the list of top deals or of shops for the given segment
	public ArrayList<RowItemModel> getListOfTopDealsNew(String str_segment)
	{
		// Builds the main screen cards. "Top Deals" lists non-deleted deals of the session city,
		// joined with shop rows when area or deal type filters apply. Any other value lists shops
		// with their current deal line: retailerType "B" shops, tieup "Y" shops, or a segment's
		// shops. An unknown segment name leaves c null and gives an empty list.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<RowItemModel> menuItem = new ArrayList<RowItemModel>();
		Cursor c = null;
		
		ShopApp.log(str_segment,"InDB getListOfTopDealsNew ");
		
		if(str_segment.toString().equalsIgnoreCase("Top Deals"))
		{
			String where = "";
			// The picked areas are bound: main_area holds them joined by "', '".
			String[] areaArgs = new String[0];
			
			if(ShopApp.get_session("Area_Main").equals("Y"))
			{
				if(where.length() >0)
				{
					if(ShopApp.get_session("main_area").length() > 0)
					{
						// main_area holds area names joined by quote, comma, space, quote, each
						// becoming one bound argument: "A', 'B" gives [A, B].
						areaArgs = ShopApp.get_session("main_area").split("', '", -1);
						where = where +" AND branchArea IN( "+placeholders(areaArgs.length)+")";
					}
				}
				else
				{
					if(ShopApp.get_session("main_area").length() > 0)
					{
						areaArgs = ShopApp.get_session("main_area").split("', '", -1);
						where = where +"  WHERE branchArea IN( "+placeholders(areaArgs.length)+")";
					}
				}
			}
			
			// main_dealTypes is placed into the SQL text between quotes, so it uses the same
			// joined form: "1', '3" yields IN('1', '3').
			if(ShopApp.get_session("Deals_Main").equals("Y"))
			{
				if(where.length() >0)
				{
					if(ShopApp.get_session("main_dealTypes").length() > 0)
					{
						where = where +" AND deal_type_id IN('"+ShopApp.get_session("main_dealTypes")+"')";
					}
				}
				else
				{
					if(ShopApp.get_session("main_dealTypes").length() > 0)
					{
						where = where +"  WHERE deal_type_id IN('"+ShopApp.get_session("main_dealTypes")+"')";
					}
				}
			}
			
			String sqlDeals = "";
			if(where.length() > 0)
			{
				// The comma join pairs each deal with the shop rows of the same retailerId in any
				// city, so a retailer stored for two cities yields its deal twice. Area values are
				// bound first, then city and "N".
				sqlDeals = "SELECT * FROM tbl_top_deals,tbl_shop_details "+where+" AND tbl_top_deals.city=? AND tbl_top_deals.is_deleted=? AND tbl_top_deals.retailerId = tbl_shop_details.retailerId";
				c = db.rawQuery(sqlDeals, concatArgs(areaArgs, ShopApp.get_session(ShopApp.SESSION_CITY),"N"));
				ShopApp.log("Filter Top deals id sql is "+sqlDeals);
			}
			else
			{
				sqlDeals = "SELECT * FROM tbl_top_deals WHERE city=? AND is_deleted=?";
				c = db.rawQuery(sqlDeals, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
				ShopApp.log("Filter Top deals id sql is "+sqlDeals);
			}
			
			if(c.getCount() >0)
			{
				
				c.moveToFirst();
				do
				{
					//Retailer address and user address lat long
					Double DRetailerLat = 0.0;
					Double DRetailerLong = 0.0;

					Double DUserLat = 0.0;
					Double DUserLong = 0.0;

					String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
					String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));

					try
					{
						DRetailerLat = Double.parseDouble(latitude);
						DRetailerLong = Double.parseDouble(longitude);

						DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
						DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
					}
					catch(RuntimeException e)
					{

					}

					double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);

					String SQLshopLogo = "SELECT retailer_logo FROM tbl_shop_details WHERE retailerId =?";
					Cursor c2 = db.rawQuery(SQLshopLogo, new String[]{
							c.getString(c.getColumnIndexOrThrow("retailerId")),
					});

					// Same card rules as getListOfTopDeals: "Hurry Up!" wording with a logo,
					// "Hurry Up!!!!" without, and only deals with days 0 or more are added.
					if (c2.getCount() > 0)
					{
						
						c2.moveToFirst();
						
						String textLine3 = "";
						
						try {
							int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")), ShopApp.get_today_date());
							if(days >= 0 && days <= 7)
							{
								textLine3 = "Hurry Up! Last "+days+" days left";
								if(days == 0)
								{
									textLine3 = "Hurry Up! Offer is valid for today";
								}
								else if(days == 1)
								{
									textLine3 = "Hurry Up! Last 1 day left";
								}
							}
							else if(days > 7)
							{
								textLine3 = c.getString(c.getColumnIndexOrThrow("dealText3"));
							}
						}
						catch(Exception e)
						{
							
						}
						
						RowItemModel menu = new RowItemModel(c.getString(c.getColumnIndexOrThrow("dealText1")), c.getString(c.getColumnIndexOrThrow("dealText2")), textLine3, c.getString(c.getColumnIndexOrThrow("dealText4")), c2.getString(c2.getColumnIndexOrThrow("retailer_logo")), c.getString(c.getColumnIndexOrThrow("cardSize")), c.getString(c.getColumnIndexOrThrow("retailerId")), dist1, c.getString(c.getColumnIndexOrThrow("imageUrl")));
						
						int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")), ShopApp.get_today_date());
						
						if(days >= 0)
						{
							menuItem.add(menu);
						}
						
					}
					else
					{
						String textLine3 = "";
						int days;
						
						try {
							days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")), ShopApp.get_today_date());
							if(days >= 0 && days <= 7)
							{
								textLine3 = "Hurry Up!!!! Last "+days+" days left";
								if(days == 0)
								{
									textLine3 = "Hurry Up!!!! Offer is valid for today";
								}
								else if(days == 1)
								{
									textLine3 = "Hurry Up!!!! Last 1 day left";
								}
							}
							else if(days > 7)
							{
								textLine3 = c.getString(c.getColumnIndexOrThrow("dealText3"));
							}
						}
						catch(Exception e)
						{
						}
						
						RowItemModel menu = new RowItemModel(c.getString(c.getColumnIndexOrThrow("dealText1")), c.getString(c.getColumnIndexOrThrow("dealText2")), textLine3, c.getString(c.getColumnIndexOrThrow("dealText4")), "", c.getString(c.getColumnIndexOrThrow("cardSize")), c.getString(c.getColumnIndexOrThrow("retailerId")), dist1, c.getString(c.getColumnIndexOrThrow("imageUrl")));

						days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")), ShopApp.get_today_date());
						
						if(days >= 0)
						{
							menuItem.add(menu);
						}
					}
					
					c2.close();
				}
				while(c.moveToNext());
			}
			
			c.close();
		}
		else
		{
			String strDeals = "",where = "";
			String[] areaArgs = new String[0];

			// Deal and area filters apply only when from_Filter_Main is "Y" in any case; otherwise
			// the shop queries use just the active and not-deleted tests.
			if(ShopApp.get_session("from_Filter_Main").equalsIgnoreCase("Y"))
			{
				if(ShopApp.get_session("sort_deals").equalsIgnoreCase("Y"))
				{
					// sort_deals "Y" sets SESSION_SORT_MAIN to "Y"; this method never clears it.
					ShopApp.set_session(ShopApp.SESSION_SORT_MAIN, "Y");
				}

				if(ShopApp.get_session("main_dealTypes").length() > 0)
				{
					String sqlDealRetailers = "SELECT DISTINCT retailerId,valid_till,valid_from FROM tbl_deal_master WHERE is_deleted='N' AND deal_type_id IN('"+ShopApp.get_session("main_dealTypes")+"') ORDER BY deal_type_id";

					ShopApp.log( "Filter retailer id list sql is "+sqlDealRetailers);

					Cursor cDealRetailers = db.rawQuery(sqlDealRetailers, new String[]{});
					
					if(cDealRetailers.getCount() > 0)
					{
						cDealRetailers.moveToFirst();
						do
						{
							int days = ShopApp.compare_date(cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							int days_from = ShopApp.compare_date(cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("valid_from")), ShopApp.get_today_date());
							
							// Same validity window as in getFilteredShopList: started and not yet
							// ended.
							if(days >= 0 && days_from <= 0)
							{
								if(strDeals.length()>0)
								{
									strDeals = strDeals+","+cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("retailerId"));
								}
								else
								{
									strDeals = strDeals+cDealRetailers.getString(cDealRetailers.getColumnIndexOrThrow("retailerId"));
								}
							}
						}
						while(cDealRetailers.moveToNext());
					}
					cDealRetailers.close();
				}
				
				if(ShopApp.get_session("Deals_Main").equals("Y"))
				{
					if(where.length() >0)
					{
						if(ShopApp.get_session("main_dealTypes").length() > 0)
						{
							where = where +" AND retailerId IN ("+strDeals+")";
						}
					}
					else
					{
						if(ShopApp.get_session("main_dealTypes").length() > 0)
						{
							where = where +"  WHERE retailerId IN ("+strDeals+")";
						}
					}
				}
				
				if(ShopApp.get_session("Area_Main").equals("Y"))
				{
					if(where.length() >0)
					{
						if(ShopApp.get_session("main_area").length() > 0)
						{
							areaArgs = ShopApp.get_session("main_area").split("', '", -1);
							where = where +" AND branchArea IN( "+placeholders(areaArgs.length)+")";
						}
					}
					else
					{
						if(ShopApp.get_session("main_area").length() > 0)
						{
							areaArgs = ShopApp.get_session("main_area").split("', '", -1);
							where = where +"  WHERE branchArea IN( "+placeholders(areaArgs.length)+")";
						}
					}
				}
			}
			
			if(where.length() >0)
			{
				where = where +" AND is_deleted='N' AND is_active='Y'";
			}
			else
			{
				where = " WHERE is_deleted='N' AND is_active='Y'";
			}
			
			// The Brands tab lists shops with retailerType "B"; the next tab lists shops with
			// tieup "Y"; any other name is resolved to a segment code.
			if(str_segment.toString().equalsIgnoreCase("Brands"))
			{
				//retailerType = "B"
				String sqlList = "SELECT * FROM tbl_shop_details"+where+" AND city=? AND retailerType=?";
				c = db.rawQuery(sqlList, concatArgs(areaArgs,
						ShopApp.get_session(ShopApp.SESSION_CITY),"B"
				));
			}
			else if(str_segment.toString().equalsIgnoreCase("Jili Exclusive"))
			{
				//tieup = "Y"
				String sqlList = "SELECT * FROM tbl_shop_details"+where+" AND city=? AND tieup=?";
				c = db.rawQuery(sqlList, concatArgs(areaArgs,
						ShopApp.get_session(ShopApp.SESSION_CITY),"Y"
				));
			}
			else
			{
				//Get particular segment code and retrieve data
				String sqlSegmentCode = "SELECT * FROM tbl_segment WHERE segmentName=?";
				Cursor cSegmenetCode = db.rawQuery(sqlSegmentCode, new String[]{str_segment});
				if(cSegmenetCode.getCount() > 0)
				{
					cSegmenetCode.moveToFirst();
					String strSegmentCode = cSegmenetCode.getString(cSegmenetCode.getColumnIndexOrThrow("segmentCode"));
					
					// Arguments follow the placeholders: area values, city, segment code, then "N"
					// for the link row's is_deleted.
					String sqlList = "SELECT * FROM tbl_shop_details"+where+" AND city=? AND retailerId IN(SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and is_deleted=? )";
					
					ShopApp.log("Shop list sql is "+sqlList);
					
					c = db.rawQuery(sqlList, concatArgs(areaArgs, ShopApp.get_session(ShopApp.SESSION_CITY),strSegmentCode,"N"));
				}
				cSegmenetCode.close();
			}
			
			if(c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				do
				{
					//Details for shop: retailer id, branch name, branch area, distance and current deal text

					Double DRetailerLat = 0.0;
					Double DRetailerLong = 0.0;

					Double DUserLat = 0.0;
					Double DUserLong = 0.0;

					String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
					String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));

					try
					{
						DRetailerLat = Double.parseDouble(latitude);
						DRetailerLong = Double.parseDouble(longitude);

						DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
						DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
					}

					catch(RuntimeException e)
					{

					}
					double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);

					String dealSql;

					// When deal types were picked, only deals of those types count toward the
					// speciality line.
					if(ShopApp.get_session("main_dealTypes").length() > 0)
					{
						dealSql =  "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=? AND deal_type_id IN('"+ShopApp.get_session("main_dealTypes")+"') ORDER BY deal_type_id";
					}
					else
					{
						dealSql =  "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=? ";
					}

					ShopApp.log( "get textline 3 sql is "+dealSql);

					Cursor cDeals = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")),"N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

					if(cDeals.getCount() > 0)
					{
						cDeals.moveToFirst();
						int count = 0;

						do
						{
							int days = ShopApp.compare_date(cDeals.getString(cDeals.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());

							if(days >=0)
							{
								count++;
								ShopApp.log("Count is ", count + "");
								speciality = cDeals.getString(cDeals.getColumnIndexOrThrow("final_text"));
							}

							if(days >= 0 && count > 1)
							{
								speciality = speciality+" & more...";
							}
						}
						while(cDeals.moveToNext());

						// Unlike the other list builders, a shop with no valid deal gets "No
						// current deals" rather than schemesInShort.
						if(count == 0)
						{
							speciality = "No current deals";
						}
					}
					else
					{
						speciality = "No current deals";
					}

					cDeals.close();

					// Arguments are branchName, branchArea, the speciality, the distance as text,
					// the logo, "M", the retailer id, the distance as a number, and the logo
					// again.
					RowItemModel menu = new RowItemModel(c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")), speciality,  ""+dist1, c.getString(c.getColumnIndexOrThrow("retailer_logo")), "M", c.getString(c.getColumnIndexOrThrow("retailerId")), dist1, c.getString(c.getColumnIndexOrThrow("retailer_logo")));

					menuItem.add(menu);
				}
				while(c.moveToNext());
			}
		}
		
		// c is null here when the segment name was not found, so the check avoids calling close on
		// a cursor that was never opened.
		if(c != null)
		{
			c.close();
		}
		
		ShopApp.log(str_segment,"DBMenuItemSize->"+menuItem.size());
		
		return menuItem;
 	}
	
	//Get the front banners for the current city
	public ArrayList<DTOBanner> getFrontBannerLocationwise()
	{
		// One DTOBanner per front banner of the session city, holding retailer id, image and the
		// distance computed from the banner's own latitude and longitude.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<DTOBanner> dtoBanners = new ArrayList<DTOBanner>();

		//Get banner image and retailer id for front banner for current city
		String sqlList = "SELECT * FROM tbl_banner WHERE front=? AND is_active=? AND is_deleted=? AND city=?";
		Cursor c = db.rawQuery(sqlList, new String[]{"Y","Y","N",ShopApp.get_session(ShopApp.SESSION_CITY)});

		if(c.getCount() > 0)
		{
			c.moveToFirst();
			do
			{
				String retailer_id = c.getString(c.getColumnIndexOrThrow("retailerId"));
				String img_url = c.getString(c.getColumnIndexOrThrow("bannerImageLocation"));

				Double DRetailerLat = 0.0;
				Double DRetailerLong = 0.0;

				Double DUserLat = 0.0;
				Double DUserLong = 0.0;

				String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
				String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));

				try
				{
					DRetailerLat = Double.parseDouble(latitude);
					DRetailerLong = Double.parseDouble(longitude);

					DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
					DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
				}

				catch(RuntimeException e)
				{

				}

				double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);

				DTOBanner dtoBanner = new DTOBanner(retailer_id, img_url, dist1);
				dtoBanners.add(dtoBanner);
			}
			while(c.moveToNext());
		}
		
		c.close();
		
		return dtoBanners;
	}
	
	//Get the inside banners for the current city
	public List<DTOBanner> getInsideBannerLocationwise()
	{
		// Same list for inside banners.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<DTOBanner> dtoBanners = new ArrayList<DTOBanner>();

		String sqlList = "SELECT * FROM tbl_banner WHERE inside=? AND is_active=? AND is_deleted=? AND city=?";
		Cursor c = db.rawQuery(sqlList, new String[]{"Y","Y","N",ShopApp.get_session(ShopApp.SESSION_CITY)});
		
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			do
			{
				String retailer_id = c.getString(c.getColumnIndexOrThrow("retailerId"));
				String img_url = c.getString(c.getColumnIndexOrThrow("bannerImageLocation"));

				Double DRetailerLat = 0.0;
				Double DRetailerLong = 0.0;

				Double DUserLat = 0.0;
				Double DUserLong = 0.0;

				String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
				String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));

				try
				{
					DRetailerLat = Double.parseDouble(latitude);
					DRetailerLong = Double.parseDouble(longitude);

					DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
					DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
				}

				catch(RuntimeException e)
				{

				}

				double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);

				DTOBanner dtoBanner = new DTOBanner(retailer_id, img_url, dist1);
				dtoBanners.add(dtoBanner);
			}
			while(c.moveToNext());
		}
		
		c.close();
		
		return dtoBanners;
	}
	
	//Retailer is reviewed update
	public void update_retailer_is_reviewed(String retailer_id, String is_reviewed)
	{
		// Sets is_reviewed on every shop row of the retailer, in every city, and only when at
		// least one such row exists.
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "SELECT branchName FROM tbl_shop_details WHERE retailerId=?";
		Cursor c = db.rawQuery(sql, new String[]{
			retailer_id
		});
		ShopApp.log( "Cursor count in update is_reviewed is " + c.getCount());
		if(c.getCount() > 0)
		{
			ContentValues cv = new ContentValues();
			cv.put("is_reviewed", is_reviewed);
			long numRows = db.update("tbl_shop_details", cv, "retailerId=?", new String[]{retailer_id});
			ShopApp.log( "Updated id for is_reviewed is " + numRows);
		}	
		
		c.close();
	}
	
	//Reviews status
	public boolean getReviewStatus(String retailer_id) {
		// true means the retailer is not marked reviewed: no shop row, or a first row whose
		// is_reviewed is not "Y" in any case; "Y" gives false.
		boolean flag = true;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT is_reviewed FROM tbl_shop_details WHERE retailerId=?";
		Cursor c = db.rawQuery(sql, new String[]{retailer_id});
		if(c.getCount() > 0)
		{
			c.moveToFirst();
			if(c.getString(c.getColumnIndexOrThrow("is_reviewed")).equalsIgnoreCase("Y"))
			{
				flag = false;
			}
		}
		
		c.close();
		
		ShopApp.log("is_reviewed flag is "+flag);
		
		return flag;
	}
	
	//Update deal master last update
	public void updateDealMasterLastUpdate()
	{
		// Row 1 is the deal_master row from insertUpdateMasterHC. Its last_update is set to a
		// fixed literal timestamp while online_status is left as it is, and the session key
		// onUpgrade set to "N" is cleared to "".
		ShopApp.log("Database", "In updateDealMasterLastUpdate");
		//Reset the last update time of row 1 in tbl_update_master
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "SELECT table_name FROM tbl_update_master WHERE id=1";
		Cursor c = db.rawQuery(sql, null);
		
		if(c.getCount() > 0)
		{
			ContentValues cv = new ContentValues();
			cv.put("last_update", "2010-01-01 00:00:00");
			long numRows = db.update("tbl_update_master", cv, "id=?", new String[]{"1"});
			
			ShopApp.log("Database", " updated row is "+numRows);
			ShopApp.set_session(ShopApp.SESSION_DEAL_TYPE_MASTER_DEAL_TYPE_ID, "");
		}
		c.close();
	}
	
	//Update top deal last update
	public void updateTopDealsLastUpdate()
	{
		// Same reset for row 6, the current_big_deals row, clearing the big-deals session key that
		// onUpgrade set to "N".
		ShopApp.log("Database", "In updateTopDealsLastUpdate");
		//Reset the last update time of row 6 in tbl_update_master
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "SELECT table_name FROM tbl_update_master WHERE id=6";
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() > 0)
		{
			
			ContentValues cv = new ContentValues();
			cv.put("last_update", "2010-01-01 00:00:00");
			long numRows = db.update("tbl_update_master", cv, "id=?", new String[]{"6"});
			
			ShopApp.log("Database", " updated row is "+numRows);
			ShopApp.set_session(ShopApp.SESSION_BIG_DEALS_DEAL_TYPE_ID, "");
		}
		c.close();
	}

}
