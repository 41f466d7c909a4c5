package com.drarerex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Database extends SQLiteOpenHelper {

    /**
     * Returns one DTOCall per tbl_update_master row whose online_status is "N", in cursor order.
     * No match gives an empty list, never null.
     */
    public ArrayList<DTOCall> get_update_table()
    {

        SQLiteDatabase db = getReadableDatabase();
        ArrayList<DTOCall> menuList = new ArrayList<DTOCall>();

        String sql_call = "SELECT * FROM tbl_update_master WHERE online_status=?";
        Cursor c = db.rawQuery(sql_call, new String[]{ "N" });
        int num = c.getCount();
        Log.i("get_update_table", "Count:" + num);
        // The count is checked before moveToFirst so the do/while never reads from an empty
        // cursor.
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
     * Same mapping as get_update_table, but over every row whatever its online_status. The empty
     * argument array matches a query with no placeholders.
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

        // A row is looked up by deal_id alone. If one exists, the rows matching both retailerId
        // and deal_id get all eight columns rewritten; otherwise a new row is inserted.
        SQLiteDatabase db = getReadableDatabase();
        String sql_ret_seg = "SELECT * FROM tbl_deal_master WHERE deal_id =? ";
        Cursor c = db.rawQuery(sql_ret_seg, new String[]{deal_id});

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
            // update returns the number of rows changed, not a row id. insert below returns the
            // new rowid, or -1 when the insert fails.
            long id = db.update("tbl_deal_master", cv, "retailerId =? AND deal_id=? ", new String[]{retailer_id, deal_id});
            Log.d("new_deal_id", "Deal_Id_Updated:" + id);
        } else {

            long deal_id_inserted = db.insert("tbl_deal_master", null, cv);
            Log.d("new_deal_id", "Deal_Id_Insert:" + deal_id_inserted);
        }

        c.close();

    }


    /**
     * Sets online_status to "N" on every shop row of this retailer. The logged value is the number
     * of rows changed, 0 when the retailer has none.
     */
    public void update_online_status(String retailer_id) {

        SQLiteDatabase db = getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("online_status", "N");
        int id = db.update("tbl_shop_details", cv, "retailerId =? ", new String[]{retailer_id});
        Log.d("update_online_status", "Deal_Id_Updated:" + id);

    }


    /**
     * Returns true when the table holds no usable rows. For the five city-scoped tables only rows
     * for the session city count, so a table filled for another city still gives true.
     */
    public boolean check_table_record_count(String str_table_name)
    {
        boolean result=false;
        SQLiteDatabase db=getReadableDatabase();

        String sql_ret_seg;

        if(str_table_name.equals("tbl_top_deals") || str_table_name.equals("tbl_banner") ||
                str_table_name.equals("tbl_sub_segment") || str_table_name.equals("tbl_segment")
                || str_table_name.equals("tbl_retailer_segment") ) {

            // The table name is concatenated into the SQL because identifiers cannot be bound as ?
            // parameters. Only an existing table name works; an unknown one makes rawQuery throw.
            sql_ret_seg = "SELECT * FROM " + str_table_name + " WHERE city=?";
            Cursor c = db.rawQuery(sql_ret_seg, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY)});

            int num = c.getCount();
            ShopApp.log("Database", "Table:"+str_table_name+"_Count:" + num);

            if(num<=0)
                result=true;

        }
        else
        {
            sql_ret_seg = "SELECT * FROM " + str_table_name;
            Cursor c = db.rawQuery(sql_ret_seg, null);
            int num = c.getCount();
            ShopApp.log("Database", "Table:"+str_table_name+"_Count:" + num);

            if(num<=0)
                result=true;
        }


        return result;

    }

    /**
     * If several reviews match, each pass overwrites the same three keys, so the map ends up
     * holding only the last row read. With no match the map is empty, never null.
     */
    public LinkedHashMap<String,String> get_user_retailer_rating(String user_id, String retailer_id)
    {
        SQLiteDatabase db = getReadableDatabase();

        LinkedHashMap<String,String> lhm=new LinkedHashMap<String,String>();
        String sql = "SELECT * FROM tbl_reviews WHERE retailerId =? AND userId = ?";
        Cursor c = db.rawQuery(sql, new String[]{retailer_id, user_id});
        int cnt = c.getCount();
        if (cnt > 0) {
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




    public ArrayList<RowModelFilterArea> getFilterArea()
    {

        SQLiteDatabase db=getReadableDatabase();
        ArrayList<RowModelFilterArea> menuList=new ArrayList<>();

        // GROUP BY branchArea keeps one row per area, so the retailerId paired with it is
        // whichever row SQLite picks for that group. Blank areas are excluded through the ""
        // argument.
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


    public List<RowModelFilterArea> getFilterAreaBySearch(CharSequence constraint)
    {

        SQLiteDatabase db=getReadableDatabase();
        ArrayList<RowModelFilterArea> menuList=new ArrayList<>();

        // The constraint is wrapped in %, so "ban" matches any area containing it. A % or _ typed
        // by the user acts as a wildcard, and a null constraint searches for the text "null".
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
     * Builds offer cards for a retailer's non-deleted deals. days and days_from are compare_date
     * results for valid_till and valid_from against today. Deals with a negative days value are
     * never listed.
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
                String str_1="";

                int days=ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("valid_till")),ShopApp.get_today_date());
                int days_from=ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("valid_from")),ShopApp.get_today_date());

                // Deals within a week of valid_till get urgency text, unless days_from is
                // positive, in which case they get a start notice instead.
                if(days>=0 && days<=7) {


                    if(days_from>0) {
                        if (days_from > 1)
                            str_1 = "Offer starts in "+days_from+" days";
                        else
                            str_1 = "Offer starts in "+days_from+" day";
                    }
                    else
                    {
                        // The plural text is set first and then replaced for 0 and 1. For example,
                        // days 3 gives "Last 3 days left", days 1 gives "Last 1 day left" and days
                        // 0 gives "valid only today".
                        str_1 = "Hurry Up! Last " + days + " days left";
                        if (days == 0)
                            str_1 = "Hurry Up! Offer is valid only today";
                        else if (days == 1)
                            str_1 = "Hurry Up! Last 1 day left";
                    }

                    DTOffer dto=new DTOffer((c.getString(c.getColumnIndexOrThrow("final_text"))),
                            (str_1),
                            ("Valid Till : "+ShopApp.get_date_format(c.getString(c.getColumnIndexOrThrow("valid_till")))));
                    menuItem.add(dto);

                }
                else if(days>7)
                {

                    // Beyond seven days, a deal is added only when days_from is 0 or less.
                    if(days_from>0) {
                        if (days_from > 1)
                            str_1 = "Offer starts in "+days_from+" days";
                        else
                            str_1 = "Offer starts in "+days_from+" day";
                    }
                    else
                    {
                        str_1 = "Last " + days + " days left";

                        DTOffer dto=new DTOffer((c.getString(c.getColumnIndexOrThrow("final_text"))),
                                (str_1),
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

    public List<RowModelSearchText> getSearchText(CharSequence constraint)
    {
        SQLiteDatabase db=getReadableDatabase();
        ArrayList<RowModelSearchText> menuList=new ArrayList<>();

        // Returns distinct past searches for the session city that contain the constraint. As in
        // the area search, % and _ in the constraint act as wildcards.
        String SQl_List="SELECT DISTINCT search_text FROM tbl_search where city =? AND search_text LIKE ? order by id DESC";
        Cursor c=db.rawQuery(SQl_List,new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),"%"+constraint+"%"});


        c.moveToFirst();
        // The dump walks the cursor, so moveToFirst is called again before rows are read.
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
     * Keeps a single entry per search text. An existing entry is deleted and the text re-inserted,
     * so it normally gets a higher id and getSearchText, which orders by id descending, lists it
     * first.
     */
    public void insert_search_text(String search_text)
    {

        SQLiteDatabase db = getReadableDatabase();


        ContentValues cv = new ContentValues();
        cv.put("search_text", search_text);
        cv.put("city", ShopApp.get_session(ShopApp.SESSION_CITY));

        String sql_ret_seg = "SELECT * FROM tbl_search WHERE search_text =? AND city =?";
        Cursor c = db.rawQuery(sql_ret_seg, new String[]{search_text, ShopApp.get_session(ShopApp.SESSION_CITY)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            long id = db.delete("tbl_search", "search_text=? ", new String[]{search_text});
            Log.d("old_search_id", "Search_Id_Deleted:" + id);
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
     * Builds one DTODeals per retailer that has deals flagged "Y". GROUP BY retailerId makes
     * retailer_count that retailer's number of flagged deals, while id, final_text and the dates
     * come from whichever row SQLite picks for the group.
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

                String SQL_retailer_name = "SELECT branchName, branchArea FROM tbl_shop_details WHERE retailerId=?";
                // text_1 comes from the first matching shop row as "branchName, branchArea". It
                // stays empty when the retailer has no row in tbl_shop_details.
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
        return dto_deals_arrayList;

    }

    public ArrayList<DTODeals>getDeals()
    {
        ArrayList<DTODeals> dto_deals_arrayList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        // One card per shop in the session city with online_status "N". text_1 joins branchName
        // and branchArea with "," and no space.
        String SQL_big_deals = "SELECT * FROM tbl_shop_details WHERE online_status=? AND city=?";
        Cursor c = db.rawQuery(SQL_big_deals, new String[]{"N", ShopApp.get_session(ShopApp.SESSION_CITY)});

        if (c.getCount() > 0) {
            c.moveToFirst();
            do {

                String deal_id = (c.getString(c.getColumnIndexOrThrow("id")));
                String retailer_id = (c.getString(c.getColumnIndexOrThrow("id")));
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
     * Clears notification_flag on the single tbl_top_deals row with this id. An unknown id changes
     * nothing.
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
     * Clears the flag on all of the retailer's deals, so getRetailerDeals stops returning that
     * retailer.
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
     * Returns shops still flagged "Y". Each map keeps the keys id, retailer_id, shop_name and
     * is_deleted in insertion order.
     */
    public ArrayList<LinkedHashMap<String, String>> getLatestRetailerList()
    {
        ArrayList<LinkedHashMap<String, String>> map_arraylist = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        String SQL_big_deals = "SELECT * FROM tbl_shop_details WHERE notification_flag=?";
        Cursor c = db.rawQuery(SQL_big_deals, new String[]{"Y"});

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
     * Matches on the row id, the "id" value from getLatestRetailerList, not on retailerId.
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
     * True when the wishlist holds at least one alerting row for this retailer. Both branches
     * close the cursor before returning.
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

}
