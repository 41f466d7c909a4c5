package com.drarerex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Every read and write is scoped to the city held in the ShopApp session, except
 * update_sub_segment, the id-only updates and the tbl_city methods.
 */
public class Database extends SQLiteOpenHelper {

	public void delete_sub_segment() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes only the sub segments of the session city. Other cities' rows stay.
		int NumRows = db.delete("tbl_sub_segment", "city=? ",new String[]{ShopApp.get_session(ShopApp.SESSION_CITY)});

		Log.i("RemoFrmWishlist:", "NumRows:" + NumRows+"_City:"+ShopApp.get_session(ShopApp.SESSION_CITY));
	}

	// Insert Sub Segment into SQLite DB
	public void insert_sub_segment(String str_segment_code, String str_sub_segment_code, String str_sub_segment_name,String str_is_deleted) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("segmentCode", str_segment_code);
		cv.put("subSegmentCode", str_sub_segment_code);
		cv.put("subSegmentName", str_sub_segment_name);
		cv.put("is_deleted", str_is_deleted);
		cv.put("city", ShopApp.get_session(ShopApp.SESSION_CITY));
		// Upsert keyed by segment code, sub segment code and session city. A row that already
		// exists is updated in place rather than duplicated.
		String sqlSubSeg = "SELECT * FROM " + "tbl_sub_segment" + " WHERE segmentCode=? AND subSegmentCode=? AND city=?";
		Cursor c = db.rawQuery(sqlSubSeg, new String[] { str_segment_code, str_sub_segment_code ,ShopApp.get_session(ShopApp.SESSION_CITY)});
		Log.i("sqlCategory", "" + cv);
		if (c.getCount() > 0) {
			int row_id = db.update("tbl_sub_segment", cv, "segmentCode=? AND subSegmentCode=? AND city=?",new String[] { str_segment_code, str_sub_segment_code ,ShopApp.get_session(ShopApp.SESSION_CITY)});
			Log.i("SubSegmentrowId", "Update:" + row_id);
		} else {
			long row_id = db.insert("tbl_sub_segment", null, cv);
			Log.i("SubSegmentrowId", "Insert:" + row_id);
		}
		c.close();
	}

	// Update Sub Segment in SQLite DB
	public void update_sub_segment(String str_sub_segment_code, String str_sub_segment_name, String str_is_deleted) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("subSegmentCode", str_sub_segment_code);
		cv.put("subSegmentName", str_sub_segment_name);
		cv.put("is_deleted", str_is_deleted);

		// Matches on subSegmentCode alone, across all segments and cities. segmentCode and city
		// are left unchanged.
		int row_id = db.update("tbl_sub_segment", cv, "subSegmentCode=?", new String[] { str_sub_segment_code });
		Log.i("SubSegmentrowId", "Update:" + row_id);
		
	}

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
		String sqlBanner = "SELECT * FROM " + "tbl_banner" + " WHERE id =? AND city=?";
		Cursor c = db.rawQuery(sqlBanner, new String[] { id,ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			// The existence check includes city, but this update matches on id alone. Every row
			// with this id in any city is rewritten, and its city is set to the current one.
			int row_id = db.update("tbl_banner", cv, "id =?", new String[] { id });
			Log.i("BannerrowId", "Update:" + row_id);
		} else {
			long row_id = db.insert("tbl_banner", null, cv);
			Log.i("BannerrowId", "Insert:" + row_id);
		}
		c.close();
	}

	// Get Drawer Category List
	public LinkedHashMap<String, String> getDrawerCategoryList() {
		SQLiteDatabase db = this.getReadableDatabase();
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
		// Only segments of the session city that have at least one sub segment with is_deleted "N"
		// in the same city are listed, keyed by name with the code as value.
		String sqlCategory = "SELECT * FROM "
				+ " tbl_segment where tbl_segment.city=? AND segmentCode IN(SELECT DISTINCT segmentCode FROM"+" tbl_sub_segment WHERE is_deleted =? AND city=?)";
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
		SQLiteDatabase db = this.getReadableDatabase();
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
		// "All" is always first with an empty code. A sub segment named "All" replaces that value
		// but not its position.
		lhm.put("All", "");
		// Unlike the segment lists, this query keeps rows whose is_deleted is not "N".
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
	public LinkedHashMap<String, String> getSlidingCategoryList() {
		SQLiteDatabase db = this.getReadableDatabase();
		LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
		String sqlCategory = "SELECT * FROM "
				+ " tbl_segment where tbl_segment.city=? AND segmentCode IN(SELECT DISTINCT segmentCode FROM"+" tbl_sub_segment WHERE is_deleted =? AND city=?)";
		Log.i("sqlCategory", sqlCategory+"_"+ShopApp.get_session(ShopApp.SESSION_CITY));
		Cursor c = db.rawQuery(sqlCategory, new String[] {ShopApp.get_session(ShopApp.SESSION_CITY),"N",ShopApp.get_session(ShopApp.SESSION_CITY)});
		String bigText="";
		if (c.getCount() > 0) {
			// The fixed entries are added only when at least one segment qualifies, and they come
			// first in the map's insertion order.
			lhm.put("Top Deals", "");
			lhm.put("Brands", "");
			lhm.put("Jili Exclusive", "");
			c.moveToFirst();
			do {
				// Tracks the longest segmentName. For "Food" and "Electronics", bigText ends as
				// "Electronics" and tabLength is stored as "11". The three fixed entries are not
				// measured, and with no rows tabLength becomes "0".
				if(bigText.toString().length()<c.getString(c.getColumnIndexOrThrow("segmentName")).toString().length())
				{
					bigText = c.getString(c.getColumnIndexOrThrow("segmentName")).toString();
				}
				// A repeated segmentName overwrites the earlier code but keeps the earlier
				// position in the map.
				lhm.put(c.getString(c.getColumnIndexOrThrow("segmentName")),
						c.getString(c.getColumnIndexOrThrow("segmentCode")));
			} while (c.moveToNext());
		}
		ShopApp.log("BigText", bigText);
		ShopApp.set_session("tabLength", bigText.trim().length()+"");
		
		c.close();
		return lhm;
	}

	// Get TopDealsCount
	public boolean getTopDealsCount() {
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
			// Matches on id alone, like the banner update, so rows with this id in other cities
			// are rewritten and moved to the current city.
			int row_id = db.update("tbl_top_deals", cv, "id =?", new String[] { id });
			Log.i("RowIdTopDeals", "Updated:" + row_id);
		} else {
			long row_id = db.insert("tbl_top_deals", null, cv);
			Log.i("RowIdTopDeals", "InsertID:" + row_id);
		}
		c.close();
	}

	// Get ListOfTopDeals
	public ArrayList<LinkedHashMap<String, String>> getListOfTopDeals(String str_segment){
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<LinkedHashMap<String, String>> menuItem = new ArrayList<LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> lhm;
		Cursor c;
		Log.i("SegmentName", str_segment);
		// Matches the fixed "Top Deals" entry from getSlidingCategoryList case-insensitively and
		// returns every non-deleted deal in the city, whatever its segment.
		if(str_segment.toString().equalsIgnoreCase("Top Deals")){
			String sqlDeals = "SELECT * FROM "+ "tbl_top_deals"+" WHERE city=? AND is_deleted=?";
			c = db.rawQuery(sqlDeals,new String[] {ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
		}else{
			// The name lookup has no city filter, and only the first matching row's code is used.
			String sqlSegmentCode = "SELECT segmentCode FROM tbl_segment where segmentName =?";
			Cursor c1 = db.rawQuery(sqlSegmentCode, new String[] { str_segment });
			String sqlDeals = "SELECT * FROM " + "tbl_top_deals"+ " where segmentCode = ? AND city=? AND is_deleted=?";
			if (c1.getCount() > 0) {
				c1.moveToFirst();
				c = db.rawQuery(sqlDeals, new String[] {c1.getString(c1.getColumnIndexOrThrow("segmentCode")),ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
			}else{
				// With no segment row for the name, the query still runs so that c is always
				// assigned before it is read below.
				c = db.rawQuery(sqlDeals, new String[] {"",ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
			}
			c1.close();
		}
		Log.i("TopDealsCount", ""+c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				Double DRetailerLat = 0.0000,DRetailerLong = 0.0000,DUserLat = 0.0000,DUserLong = 0.0000;
				String latitude = c.getString(c.getColumnIndexOrThrow("latitude"));
				String longitude = c.getString(c.getColumnIndexOrThrow("longitude"));
				// If any parse throws, that value and every later one stay 0.0. For example, an
				// unparsable retailer longitude leaves the longitude and both user coordinates at
				// 0.0 while the retailer latitude keeps its parsed value.
				try {
					DRetailerLat = Double.parseDouble(latitude);
					DRetailerLong = Double.parseDouble(longitude);
					DUserLat = Double.parseDouble(ShopApp.get_session("latitude"));
					DUserLong = Double.parseDouble(ShopApp.get_session("longitude"));
				} catch(RuntimeException e) {}
				
			
				double dist1 = ShopApp.get_Distance(DRetailerLat,DRetailerLong,DUserLat,DUserLong);
				lhm = new LinkedHashMap<String, String>();
				String SQLshopLogo = "SELECT retailer_logo FROM tbl_shop_details WHERE retailerId =?";
				Cursor c2 = db.rawQuery(SQLshopLogo,new String[] {c.getString(c.getColumnIndexOrThrow("retailerId")) });
				if (c2.getCount() > 0) {
					c2.moveToFirst();
					lhm.put("text_line_1", c.getString(c.getColumnIndexOrThrow("dealText1")));
					lhm.put("text_line_2", c.getString(c.getColumnIndexOrThrow("dealText2")));
					try {
						int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")),ShopApp.get_today_date());
						String str_1;
						// Zero days left shows "valid for today", one shows "1 day left", two to
						// seven show "Last N days left", and more than seven fall back to
						// dealText3. A negative count, or an exception from compare_date here,
						// leaves text_line_3 unset.
						if (days >= 0 && days <=7) {
							str_1 = "Hurry Up! Last " + days + " days left";
							if(days==0){
								str_1 = "Hurry Up! Offer is valid for today";
							}else if(days==1){
								str_1 = "Hurry Up! Last 1 day left";
							}
							lhm.put("text_line_3", str_1);
						} else if (days > 7) {
							str_1 = c.getString(c.getColumnIndexOrThrow("dealText3"));
							lhm.put("text_line_3", str_1);
						}
						
					} catch (Exception e) {
					}
					
					lhm.put("text_line_4", c.getString(c.getColumnIndexOrThrow("dealText4")));
					lhm.put("card_size", c.getString(c.getColumnIndexOrThrow("cardSize")));
					lhm.put("img_url", c.getString(c.getColumnIndexOrThrow("imageUrl")));
					lhm.put("retailer_id", c.getString(c.getColumnIndexOrThrow("retailerId")));
					lhm.put("distance", ""+dist1);
					lhm.put("retailer_logo", c2.getString(c2.getColumnIndexOrThrow("retailer_logo")));
					// Only deals with a day count of zero or more are returned. This call sits
					// outside any try, so an exception from it leaves the method.
					int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")),ShopApp.get_today_date());
					if(days>=0){
						menuItem.add(lhm);
					}

				} else {
					lhm.put("text_line_1", c.getString(c.getColumnIndexOrThrow("dealText1")));
					lhm.put("text_line_2", c.getString(c.getColumnIndexOrThrow("dealText2")));
					try {
						int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")),ShopApp.get_today_date());
						String str_1;
						// Same day-count rules as for deals with a shop logo row, with a different
						// prefix and an empty retailer_logo.
						if (days >= 0 && days <= 7) {
							str_1 = "Hurry Up!!!! Last " + days + " days left";
							if(days==0){
								str_1 = "Hurry Up!!!! Offer is valid for today";
							}else if(days==1){
								str_1 = "Hurry Up!!!! Last 1 day left";
							}
							lhm.put("text_line_3", str_1);
						} else if (days > 7) {
							str_1 = c.getString(c.getColumnIndexOrThrow("dealText3"));
							lhm.put("text_line_3", str_1);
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
				// Arguments are passed in the order dealText2, dealText4, dealText3.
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
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("city", cityName);
			
			// Inserts only when the name is absent. There is nothing to update, since city is the
			// only column written.
			String sqlCity = "SELECT city FROM " + "tbl_city" + " WHERE city=?";
			Cursor c = db.rawQuery(sqlCity, new String[] { cityName });
			if (c.getCount() == 0) {
				long row_id = db.insert("tbl_city", null, cv);
				Log.i("CityRowId", String.valueOf(row_id));
			} 
			c.close();
		}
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
}
