package com.drarerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite helper for the app's local data: column and table name constants,
 * table creation, seed data inserts, the version 1 to 2 upgrade steps, and
 * segment lookup and update helpers.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the version stored in the file.
     * onUpgrade acts only when that is 1, so each later version needs its own branch. A file whose
     * stored version is higher than this makes the default onDowngrade throw.
     */
    static final int DATABASE_VERSION = 2;
    static final String DATABASE_NAME = "ShoppingHawk.db";
    // table name, colum name
    private static final String COL_TABLE_NAME = "table_name",
            COL_LAST_UPDATE = "last_update";
    private static final String COL_ID = "id";
    private static final String TABLE_UPDATE_MASTER = "tbl_update_master";

    private static final String TABLE_USER = "tbl_user";
    private static final String COL_NAME = "name", COL_EMAIL_ID = "emailId", COL_MOBILE_NUMBER = "mobileNo",
            COL_USER_ID = "userId", COL_CITY = "city";
    private static final String TABLE_CITY = "tbl_city";
    private static final String TABLE_SEGMENT = "tbl_segment";
    private static final String COL_SEGMENT_NAME = "segmentName", COL_SEGMENT_CODE = "segmentCode", COL_ICON_LOCATION = "iconLocation";
    private static final String TABLE_SUB_SEGMENT = "tbl_sub_segment";
    private static final String COL_SUB_SEGMENT_NAME = "subSegmentName",
            COL_SUB_SEGMENT_CODE = "subSegmentCode";
    private static final String TABLE_BANNER = "tbl_banner";
    private static final String COL_RETAILER_ID = "retailerId",
            COL_BANNER_IMAGE_LOCATION = "bannerImageLocation",
            COL_FRONT_BANNER = "front", COL_INSIDE_BANNER = "inside",
            COL_LATITUDE = "latitude", COL_LONGITUDE = "longitude",
            COL_IS_ACTIVE = "is_active";

    private static final String TABLE_TOP_DEALS = "tbl_top_deals";
    private static final String COL_CARD_SIZE = "cardSize",
            COL_IMAGE_URL = "imageUrl",
            COL_DEAL_TEXT_1 = "dealText1",
            COL_DEAL_TEXT_2 = "dealText2",
            COL_DEAL_TEXT_3 = "dealText3",
            COL_DEAL_TEXT_4 = "dealText4",
            COL_EXPIRY_DATE = "expiryDate";


    private static final String TABLE_RETAILER = "tbl_retailer";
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
    private static final String COL_REVIEW_COMMENT = "review_comment",
            COL_RATING = "rating",
            COL_NOTIFICATION_FLAG = "notification_flag",
            COL_ONLINE_STATUS = "online_status";

    private static final String TABLE_WISHLIST = "tbl_wishlist";
    private static final String COL_VISIT_COUNT = "visitCount",
            COL_IS_ALERT = "is_alert";
    private static final String COL_IS_DELETED = "is_deleted",
            COL_IS_REVIEWED = "is_reviewed";

    private static final String TABLE_RETAILER_SEGMENT = "tbl_retailer_segment";

    private static final String TABLE_ALERT = "tbl_alert";

    private static final String COL_BANNER_TYPE = "bannerType";

    private static final String TABLE_SEARCH = "tbl_search";
    private static final String COL_SEARCH_TEXT = "search_text";

    private static final String TABLE_PRODUCT_IMAGES = "tbl_product_images";
    private static final String COL_LOCAL_STATUS = "localStatus",
            COL_SERVER_STATUS = "serverStatus", COL_WISHLIST_ID = "wishlistId";

    private static final String TABLE_DEAL_MASTER = "tbl_deal_master";
    private static final String COL_DEAL_ID = "deal_id", COL_DEAL_TYPE_ID = "deal_type_id",
            COL_FINAL_TEXT = "final_text",
            COL_VALID_FROM = "valid_from",
            COL_VALID_TILL = "valid_till";

    private static final String TABLE_DEAL_TYPE_MASTER = "tbl_deal_type_master";
    private static final String COL_DEAL_TEXT = "deal_text";

    private static final String TABLE_RETAILER_DEAL_ID_MASTER = "tbl_retailer_deal_id_master";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * onCreate runs only when the file has no schema yet, and it already builds the version 2
     * columns: is_reviewed on tbl_shop_details and deal_type_id on tbl_deal_master and
     * tbl_top_deals. onUpgrade adds the same columns to version 1 files, so a column added here
     * must also be added there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column in every table is TEXT, so comparison and ORDER BY are lexical. For
        // example, "10" sorts before "9", while zero-padded "yyyy-MM-dd HH:mm:ss" stamps still
        // sort in time order.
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

        // Tables keyed by a TEXT id (banner, top deals, update master, deal master, alert) take
        // their ids from the caller instead of generating them. Inserting an id that is already
        // present fails on the primary key.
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

        String sqlUpdateMaster = "CREATE TABLE IF NOT EXISTS "
                + TABLE_UPDATE_MASTER + " (" + COL_ID + " TEXT PRIMARY KEY,"
                + COL_TABLE_NAME + " TEXT,"
                + COL_LAST_UPDATE + " TEXT,"
                + COL_ONLINE_STATUS + " TEXT"
                + ");";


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


        // Each CREATE uses IF NOT EXISTS and no table references another, so this order carries no
        // dependency and existing tables are left as they are.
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
        SQLiteDatabase db = this.getWritableDatabase();
        // These rows set no city, so their city is NULL. "city = ?" never matches NULL, so
        // getCategoryCount, insert_segment and delete_segment never see, update or remove them.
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
        SQLiteDatabase db = this.getWritableDatabase();
        // last_update values are zero-padded "yyyy-MM-dd HH:mm:ss" text, so they compare as
        // strings in time order.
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

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // schema changes from version 1: new columns with default values
        if (oldVersion == 1) {
            // ADD COLUMN leaves every existing row NULL in the new column. The next call replaces
            // those NULLs with "N".
            db.execSQL("ALTER TABLE tbl_shop_details ADD COLUMN is_reviewed TEXT");
            // The blanket "N" must come before updatedReviewedFlag. In the other order it would
            // overwrite the "Y" values just set.
            insertDefaultReviewedeFlag(db);
            updatedReviewedFlag(db);

            // The existing deals then get "0" as their deal_type_id, the same way shop details get
            // "N".
            db.execSQL("ALTER TABLE tbl_deal_master ADD COLUMN deal_type_id TEXT");

            insertDefaultDealTypeId(db);
            ShopApp.set_session(ShopApp.SESSION_DEAL_TYPE_MASTER_DEAL_TYPE_ID, "N");

            db.execSQL("ALTER TABLE tbl_top_deals ADD COLUMN deal_type_id TEXT");

            insertCurrentBigDealsDefaultDealTypeId(db);
            ShopApp.set_session(ShopApp.SESSION_BIG_DEALS_DEAL_TYPE_ID, "N");

        }

    }

    private void insertCurrentBigDealsDefaultDealTypeId(SQLiteDatabase db) {
        // set deal_type_id=0 on all existing rows of tbl_top_deals
        ShopApp.log("Database", "In insertCurrentBigDealsDefaultDealTypeId");
        ContentValues cv = new ContentValues();
        cv.put(COL_DEAL_TYPE_ID, "0");
        // With a null where clause every row is updated. The count is 0 when the table is empty,
        // which is not an error.
        long updatedRows = db.update(TABLE_TOP_DEALS, cv, null, null);
        ShopApp.log("Database", "updated TABLE_TOP_DEALS rows are " + updatedRows);
    }


    private void insertDefaultDealTypeId(SQLiteDatabase db) {
        // set deal_type_id=0 on all existing rows of tbl_deal_master
        ShopApp.log("Database", "In insertDefaultDealTypeId");
        ContentValues cv = new ContentValues();
        cv.put(COL_DEAL_TYPE_ID, "0");
        long updatedRows = db.update(TABLE_DEAL_MASTER, cv, null, null);
        ShopApp.log("Database", "updated deal master rows are " + updatedRows);
    }

    /**
     * Sets is_reviewed to "Y" on every tbl_shop_details row whose retailerId has at least one
     * review by the session user. It uses the db passed in from onUpgrade, because calling
     * getWritableDatabase while the helper is still opening the database throws.
     */
    private void updatedReviewedFlag(SQLiteDatabase db) {
        String sql = "SELECT DISTINCT retailerId FROM " + TABLE_REVIEWS + " WHERE userId=?";
        // The user id is bound as a string argument. If the session returns null, rawQuery throws
        // IllegalArgumentException and the upgrade transaction rolls back.
        Cursor c = db.rawQuery(sql, new String[]{ShopApp.get_session(ShopApp.SESSION_USER_ID)});

        // Without this guard, the do-while would read from an empty cursor. With no reviews,
        // nothing is set to "Y" and every row keeps "N".
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String retailer_id = c.getString(c.getColumnIndexOrThrow("retailerId"));

                ShopApp.log("Database", "Retailer id to update is_reviewed flag is " + retailer_id);
                ContentValues cv = new ContentValues();
                cv.put(COL_IS_REVIEWED, "Y");

                // retailerId is not unique in tbl_shop_details, so all rows for this retailer get
                // the flag.
                long colId = db.update(TABLE_SHOP_DETAILS, cv, COL_RETAILER_ID + "=?",
                        new String[]{retailer_id});

                // update returns the number of rows changed, so this logs a count and not a row
                // id. A retailer with reviews but no shop-details row logs 0.
                ShopApp.log("Database", "Updated row id is " + colId);

            } while (c.moveToNext());
        }
        c.close();

    }

    private void insertDefaultReviewedeFlag(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(COL_IS_REVIEWED, "N");
        long updatedRows = db.update(TABLE_SHOP_DETAILS, cv, null, null);
        ShopApp.log("Database", "updated rows are " + updatedRows);
    }


    /**
     * Returns true when the session city has no segment rows, and false otherwise. The result is
     * an emptiness flag, not a count. Rows with a NULL city are never counted. A null session city
     * makes rawQuery throw.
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
     * Returns true when tbl_city has no rows at all, with no city filter. As with
     * getCategoryCount, true means empty.
     */
    public boolean getCityCount() {
        boolean empty;
        SQLiteDatabase db = this.getReadableDatabase();
        String sqlCategory = "SELECT * FROM " + TABLE_CITY;
        Cursor c = db.rawQuery(sqlCategory, null);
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
     * Insert-or-update keyed on the pair (segmentCode, session city). The same code in another
     * city is a separate row, and rows with a NULL city never match. The session city must be
     * non-null, because the lookup binds it as a string argument.
     */
    public void insert_segment(String str_segment_code, String str_segment_name,
                               String str_icon_location, String str_is_deleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COL_SEGMENT_CODE, str_segment_code);
        cv.put(COL_SEGMENT_NAME, str_segment_name);
        cv.put(COL_ICON_LOCATION, str_icon_location);
        cv.put(COL_IS_DELETED, str_is_deleted);
        cv.put(COL_CITY, ShopApp.get_session(ShopApp.SESSION_CITY));

        String sqlSeg = "SELECT * FROM " + TABLE_SEGMENT + " WHERE " + COL_SEGMENT_CODE +
                "=? AND " + COL_CITY + " =?";
        Cursor c = db.rawQuery(sqlSeg, new String[]{str_segment_code,
                ShopApp.get_session(ShopApp.SESSION_CITY)});

        if (c.getCount() > 0) {
            // Every row matching the code and city gets these values, so duplicates for one pair
            // are all overwritten together rather than merged.
            int numRows = db.update(TABLE_SEGMENT, cv, COL_SEGMENT_CODE + "=? AND " + COL_CITY + "=?",
                    new String[]{str_segment_code, ShopApp.get_session(ShopApp.SESSION_CITY)});
            Log.i("SegmentrowId", "Update:" + numRows);
        } else {
            // insert returns -1 on failure instead of throwing, and that value is only logged.
            long rowId = db.insert(TABLE_SEGMENT, null, cv);
            Log.i("SegmentrowId", "Insert:" + rowId);
        }
        c.close();
    }

    /**
     * Only the session city's segments are removed. Other cities keep theirs, and so do the
     * NULL-city rows from insertSegmentsHC. A null session city makes delete throw when the
     * argument is bound.
     */
    public void delete_segment() {
        SQLiteDatabase db = this.getWritableDatabase();
        int numRows = db.delete(TABLE_SEGMENT, COL_CITY + "=?",
                new String[]{ShopApp.get_session(ShopApp.SESSION_CITY)});
        Log.i("RemoFrmWishlist:", "NumRows:" + numRows + "_City:" + ShopApp.get_session(ShopApp.SESSION_CITY));
    }

}
