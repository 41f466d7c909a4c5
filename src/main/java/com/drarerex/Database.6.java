package com.drarerex;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

	/**
	 * Builds the retailer list for the shop list screen. The session flags "Filter_Checked" and
	 * "Sort_Checked" select whether filters, sort order, both or neither are applied.
	 */
  	public ArrayList<DTORetailer> getFilteredShopList() {

		SQLiteDatabase db = getReadableDatabase();
		ArrayList<DTORetailer> menuList = new ArrayList<DTORetailer>();
        String strDeals = "";

		// The four blocks each handle one combination of Filter_Checked and Sort_Checked being "Y"
		// or "". If either flag holds any other value, no block matches and the method returns an
		// empty list.
		if(ShopApp.get_session("Filter_Checked").equals("Y") && ShopApp.get_session("Sort_Checked").equals(""))
		{
			// Collect the retailers that have a currently valid deal of the chosen deal types
			if (!(ShopApp.get_session("dealtype").length() <= 0)) {
				String[] dealTypes = splitListValues(ShopApp.get_session("dealtype"));
				// One bound mark per deal type, so each entry from the session list is passed as
				// its own argument.
				String sql2 = "SELECT DISTINCT retailerId,valid_till,valid_from FROM tbl_deal_master WHERE is_deleted='N' AND deal_type_id IN(" + placeholders(dealTypes.length) + ") ORDER BY deal_type_id";
				ShopApp.log("Filter retailer id list sql is " + sql2);
				Cursor c123 = db.rawQuery(sql2, dealTypes);
				if (c123.getCount() > 0) {
					c123.moveToFirst();
					do {
						int days = ShopApp.compare_date(c123.getString(c123.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
						int daysFrom = ShopApp.compare_date(c123.getString(c123.getColumnIndexOrThrow("valid_from")), ShopApp.get_today_date());
						// A deal is kept only when compare_date gives 0 or more for valid_till and
						// 0 or less for valid_from, both against today's date.
						if (days >= 0 && daysFrom <= 0) {
							// Ids are joined with commas for the IN list. The query is DISTINCT on
							// the id and both dates together, so one retailer can appear more than
							// once; repeats inside IN do not change which rows match.
							if (strDeals.length() > 0) {
								strDeals = strDeals + "," + c123.getString(c123.getColumnIndexOrThrow("retailerId"));
							} else {
								strDeals = strDeals + c123.getString(c123.getColumnIndexOrThrow("retailerId"));
							}
						}

					} while (c123.moveToNext());
				}
				c123.close();
			}
			Log.i("Ratailer_List","Ratailer_List_to_filter_By_deals "+strDeals);

			String where = "";
			String segmentCode= "";
			String sqlSegmentCode;
			Cursor cSegmenetCode;
			String subSegmentCode= "";
			String sqlSubSegmentCode;
			Cursor csubSegmenetCode;


			sqlSegmentCode="SELECT * FROM tbl_segment WHERE segmentName=?";
			// If no segment has this name, segmentCode and subSegmentCode stay "" and the list
			// query binds "" for them. The sub-segment is looked up only inside the segment found
			// here.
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

			}


			if (ShopApp.get_session("Tieup").equals("Y")) {

				// Each condition opens the clause with WHERE when nothing precedes it and joins
				// with AND otherwise, so the filters combine in any order or subset.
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

			// The retailer ids go into the SQL as comma-separated text, not as bound values. The
			// clause is added only when a dealtype list exists. SQLite treats an empty IN () as
			// matching no row, so if no deal qualified, no shop is returned.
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
			String[] areaArgs = new String[0];
			// The area values are split like the deal types and bound rather than inlined. They
			// become the first arguments of the list query.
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
			// After this step where is never empty and always starts with WHERE. The queries below
			// rely on that when they append " AND city =?".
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
			// Any value other than "N" runs the keyword search instead of the segment listing, and
			// the segment codes are then not used.
			if(ShopApp.get_session("search").equals("N"))
			{
				// "All" drops the sub-segment condition and matches every retailer in the segment.
				if(!ShopApp.get_session("subSegmentName").equals("All"))
				{
					sqlList = "SELECT * FROM tbl_shop_details" + where+" AND city =? AND retailerId IN( SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and subSegmentCode=?)" ;
					Log.i("database", "sqlList is" + sqlList);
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
				// The search text is wrapped in % for a substring match. A % or _ typed by the
				// user also acts as a LIKE wildcard.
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
					// All four parses share one try block. The first failure, a null column or
					// session value or non-numeric text, leaves that value and every later one at
					// 0.0 when the distance is computed.
					try {
						DRetailerLat = Double.parseDouble(latitude);
						DRetailerLong = Double.parseDouble(longitude);
						DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
						DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
					} catch (RuntimeException e) {
					}
					double dist1 = ShopApp.get_Distance(DRetailerLat, DRetailerLong, DUserLat, DUserLong);


					// Deals are read with one query per shop row, and only deals with is_deleted
					// 'N' are considered.
					String dealSql = "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=?";
					Cursor c11 = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")), "N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					// The text starts as schemesInShort. Each deal that passes the valid_till
					// check replaces it with that deal's final_text, so the last passing row in
					// cursor order wins. From the second passing row on, " & more..." is appended.
					// Example: passing deals "A" then "B" give "B & more...". With no passing deal
					// the schemesInShort text stays.
					if (c11.getCount() > 0) {
						c11.moveToFirst();
						int count = 0;
						do {
							int days = ShopApp.compare_date(c11.getString(c11.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							if (days >= 0) {
								count++;
								ShopApp.log("Count is ", count+"");
								speciality = c11.getString(c11.getColumnIndexOrThrow("final_text"));

							}
							if (count > 1) {
								speciality = speciality + " & more...";
							}

						}
						while (c11.moveToNext());
						if (count == 0) {
							speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						}
					}
					c11.close();
					ShopApp.log("SchemesInShort", c.getString(c.getColumnIndexOrThrow("schemesInShort")));
					DTORetailer rm = new DTORetailer (c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")),speciality,dist1,c.getString(c.getColumnIndexOrThrow("retailer_logo")),c.getString(c.getColumnIndexOrThrow("retailerId")),c.getString(c.getColumnIndexOrThrow("tieup")),"","");
					menuList.add(rm);

				}while(c.moveToNext());
			}
		}

		// Sort only: no filter conditions are built, and orderBy is appended to the segment or
		// keyword query.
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

			}

			// The order comes from the Radio_ flags. With neither set, orderBy stays "" and rows
			// come back in the query's natural order.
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
					Cursor c11 = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")), "N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					if (c11.getCount() > 0) {
						c11.moveToFirst();
						int count = 0;
						do {
							int days = ShopApp.compare_date(c11.getString(c11.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							if (days >= 0) {
								count++;
								ShopApp.log("Count is ", count+"");
								speciality = c11.getString(c11.getColumnIndexOrThrow("final_text"));

							}
							if (count > 1) {
								speciality = speciality + " & more...";
							}

						}
						while (c11.moveToNext());
						if (count == 0) {
							speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						}
					}
					c11.close();
					ShopApp.log("SchemesInShort", c.getString(c.getColumnIndexOrThrow("schemesInShort")));
					DTORetailer rm = new DTORetailer (c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")),speciality,dist1,c.getString(c.getColumnIndexOrThrow("retailer_logo")),c.getString(c.getColumnIndexOrThrow("retailerId")),c.getString(c.getColumnIndexOrThrow("tieup")),"","");
					menuList.add(rm);

				}while(c.moveToNext());
			}
		}

		// Neither flag set: a plain segment or keyword listing with no filters and no ordering.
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

			}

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
					Cursor c11 = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")), "N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					if (c11.getCount() > 0) {
						c11.moveToFirst();
						int count = 0;
						do {
							int days = ShopApp.compare_date(c11.getString(c11.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							if (days >= 0) {
								count++;
								ShopApp.log("Count is ", count+"");
								speciality = c11.getString(c11.getColumnIndexOrThrow("final_text"));

							}
							if (count > 1) {
								speciality = speciality + " & more...";
							}

						}
						while (c11.moveToNext());
						if (count == 0) {
							speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						}
					}
					c11.close();
					ShopApp.log("SchemesInShort", c.getString(c.getColumnIndexOrThrow("schemesInShort")));
					DTORetailer rm = new DTORetailer(c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")), speciality,dist1,c.getString(c.getColumnIndexOrThrow("retailer_logo")),c.getString(c.getColumnIndexOrThrow("retailerId")),c.getString(c.getColumnIndexOrThrow("tieup")),"","");
					menuList.add(rm);

				}while(c.moveToNext());
			}
		}

		// Filter and sort together: the same conditions as the filter-only block, with orderBy
		// appended to every query.
		if (ShopApp.get_session("Filter_Checked").equals("Y") && ShopApp.get_session("Sort_Checked").equals("Y")) {

			// Collect the retailers that have a currently valid deal of the chosen deal types
			if (!(ShopApp.get_session("dealtype").length() <= 0)) {
				String[] dealTypes = splitListValues(ShopApp.get_session("dealtype"));
				String sql2 = "SELECT DISTINCT retailerId,valid_till,valid_from FROM tbl_deal_master WHERE is_deleted='N' AND deal_type_id IN(" + placeholders(dealTypes.length) + ") ORDER BY deal_type_id";
				ShopApp.log("Filter retailer id list sql is " + sql2);
				Cursor c123 = db.rawQuery(sql2, dealTypes);
				if (c123.getCount() > 0) {
					c123.moveToFirst();
					do {
						int days = ShopApp.compare_date(c123.getString(c123.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
						int daysFrom = ShopApp.compare_date(c123.getString(c123.getColumnIndexOrThrow("valid_from")), ShopApp.get_today_date());
						if (days >= 0 && daysFrom <= 0) {
							if (strDeals.length() > 0) {
								strDeals = strDeals + "," + c123.getString(c123.getColumnIndexOrThrow("retailerId"));
							} else {
								strDeals = strDeals + c123.getString(c123.getColumnIndexOrThrow("retailerId"));
							}
						}

					} while (c123.moveToNext());
				}
				c123.close();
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

			}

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
					Cursor c11 = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")), "N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));
					if (c11.getCount() > 0) {
						c11.moveToFirst();
						int count = 0;
						do {
							int days = ShopApp.compare_date(c11.getString(c11.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							if (days >= 0) {
								count++;
								ShopApp.log("Count is ", count+"");
								speciality = c11.getString(c11.getColumnIndexOrThrow("final_text"));

							}
							if (count > 1) {
								speciality = speciality + " & more...";
							}

						}
						while (c11.moveToNext());
						if (count == 0) {
							speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						}
					}
					c11.close();
					ShopApp.log("SchemesInShort", c.getString(c.getColumnIndexOrThrow("schemesInShort")));
					// Only this block passes the retailerType column to the DTO. The other three
					// blocks pass "" in its place.
					DTORetailer rm = new DTORetailer(c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")), speciality,dist1,c.getString(c.getColumnIndexOrThrow("retailer_logo")),c.getString(c.getColumnIndexOrThrow("retailerId")),c.getString(c.getColumnIndexOrThrow("tieup")),c.getString(c.getColumnIndexOrThrow("retailerType")),"");
					menuList.add(rm);

				}while(c.moveToNext());
			}
		}

		// SESSION_SORT is "Y" only when Sort_Checked is "Y". Any other value clears it to "".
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
		// The -1 limit keeps trailing empty entries, so the result length matches the entries in
		// the session string and therefore the placeholder count. Example: "a','b" gives {"a","b"}
		// and "a','" gives {"a",""}.
		return value.split("','", -1);
	}

	/**
	 * Builds one bind mark per value for an IN(...) clause, so the mark count always equals the
	 * number of values bound. Example: 3 gives "?,?,?" and 0 gives "".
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
	 * Puts the IN-list values ahead of the fixed values. Bind order must follow placeholder order
	 * in the SQL. The branchArea IN(...) marks sit in the WHERE prefix, before city=? and the
	 * segment marks, so areaArgs goes first. Example: areaArgs {"x","y"} with "c","s" gives
	 * {"x","y","c","s"}.
	 */
	private static String[] concatArgs(String[] first, String... rest) {
		String[] all = new String[first.length + rest.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}

  	}
