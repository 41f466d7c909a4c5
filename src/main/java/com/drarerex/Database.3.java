package com.drarerex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * SQLiteOpenHelper over the app's local tables. The shop queries are all limited to the city held
 * in the ShopApp session.
 */
public class Database extends SQLiteOpenHelper {

	/**
	 * Adds a row to tbl_user with no check for an existing userId. db.insert returns -1 on
	 * failure, and only that result is logged.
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
	 * Reads only the first tbl_user row. Map keys use different names from the columns, for
	 * example email_id for emailId.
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
	 * Matches rows by userId. db.update returns the number of rows changed, so 0 means no user had
	 * this id.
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

		long rowId = db.update("tbl_user", cv, "userId=?",
				new String[] { String.valueOf(strUserId) });

		Log.i("UserRowId", rowId + "");
	}

	/**
	 * Returns true when the session city has no rows in tbl_shop_details, and false when at least
	 * one exists.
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
	 * Returns true when nothing matches, false when at least one shop matches. It uses the same
	 * filter as getFilterShopList, so the two agree on whether a search finds anything.
	 */
	public boolean getSearchCount(String search) {
		boolean flag = false;

		SQLiteDatabase db = this.getReadableDatabase();
		String sqlList = "SELECT DISTINCT retailerId,branchName,addressInShort,branchArea,tieup,schemesInShort,retailer_logo,latitude,longitude FROM tbl_shop_details where city=? AND is_active =? AND is_deleted =? AND searchKeywords LIKE ?";

		// Here is_active comes before is_deleted, so "Y" precedes "N", which is the reverse of
		// getShopList.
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
	 * Adds one tbl_retailer row without checking for a duplicate retailerId. Every value is stored
	 * as a string, including latitude and longitude.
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
	 * Returns an empty list when segmentName has no row in tbl_segment. Only the first matching
	 * segment row and the first sub-segment row are used.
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
			// "All" skips the sub-segment filter, so every shop linked to the segment is listed. A
			// null subSegmentName throws here.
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
						String sqlList = "SELECT * FROM tbl_shop_details where city=? AND is_deleted=? AND is_active=? AND retailerId IN(SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and is_deleted=? and subSegmentCode=? )";

						// Argument order must follow the placeholders: city, is_deleted "N",
						// is_active "Y", segment code, link is_deleted "N", sub-segment code.
						// Swapping "N" and "Y" here would select deleted or inactive shops.
						Cursor c = db.rawQuery(sqlList, new String[] {
								ShopApp.get_session(ShopApp.SESSION_CITY), "N",
								"Y", strSegmentCode, "N", strSubSegmentCode });

						if (c.getCount() > 0) {
							c.moveToFirst();
							do {

								Double DRetailerLat = (double) 0;
								Double DRetailerLong = (double) 0;
								Double DUserLat = (double) 0;
								Double DUserLong = (double) 0;

								String latitude = c.getString(c
										.getColumnIndexOrThrow("latitude"));
								String longitude = c.getString(c
										.getColumnIndexOrThrow("longitude"));

								// The four parses run in order, so one bad value stops the rest. A
								// null or non-numeric retailer latitude leaves all four at 0
								// before get_Distance runs.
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

								Cursor c11 = db
										.rawQuery(
												dealSql,
												new String[] {
														c.getString(c
																.getColumnIndexOrThrow("retailerId")),
														"N" });

								speciality = c.getString(c
										.getColumnIndexOrThrow("schemesInShort"));

								if (c11.getCount() > 0) {
									c11.moveToFirst();
									int count = 0;
									// Worked example: deals (current, expired, current) give count
									// 2, and speciality becomes the third deal's final_text
									// followed by " & more...". A deal counts as current when
									// compare_date against today is 0 or more.
									do {
										int date = ShopApp.compare_date(
												c11.getString(c11
														.getColumnIndexOrThrow("valid_till")),
												ShopApp.get_today_date());

										if (date >= 0) {
											count++;
											ShopApp.log("Count is ", "" + count);
											speciality = c11
													.getString(c11
															.getColumnIndexOrThrow("final_text"));
										}
										if (count > 1) {
											speciality += " & more...";
										}
									} while (c11.moveToNext());
									// With no current deal, speciality keeps the shop's own
									// schemesInShort. That is also the value when tbl_deal_master
									// has no rows for this retailer.
									if (count == 0) {
										speciality = c
												.getString(c
														.getColumnIndexOrThrow("schemesInShort"));
									}
								}
								c11.close();

								ShopApp.log(
										"SchemesInShort",
										c.getString(c
												.getColumnIndexOrThrow("schemesInShort")));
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
				// Same query as the sub-segment branch without the subSegmentCode condition. The
				// argument order city, "N", "Y" still follows is_deleted, then is_active.
				String sqlList = "SELECT * FROM tbl_shop_details where city=? AND is_deleted=? AND is_active=? AND retailerId IN(SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and is_deleted=? )";

				Cursor c = db.rawQuery(sqlList, new String[] {
						ShopApp.get_session(ShopApp.SESSION_CITY), "N", "Y",
						strSegmentCode, "N" });

				if (c.getCount() > 0) {
					c.moveToFirst();
					do {

						Double DRetailerLat = (double) 0;
						Double DRetailerLong = (double) 0;
						Double DUserLat = (double) 0;
						Double DUserLong = (double) 0;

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

						Cursor c11 = db.rawQuery(
								dealSql,
								new String[] {
										c.getString(c
												.getColumnIndexOrThrow("retailerId")),
										"N" });

						speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

						if (c11.getCount() > 0) {
							c11.moveToFirst();
							int count = 0;
							do {
								int date = ShopApp.compare_date(
										c11.getString(c11
												.getColumnIndexOrThrow("valid_till")),
										ShopApp.get_today_date());

								if (date >= 0) {
									count++;
									ShopApp.log("Count is ", "" + count);
									speciality = c11.getString(c11
											.getColumnIndexOrThrow("final_text"));
								}
								if (count > 1) {
									speciality += " & more...";
								}
							} while (c11.moveToNext());
							if (count == 0) {
								speciality = c
										.getString(c
												.getColumnIndexOrThrow("schemesInShort"));
							}
						}
						c11.close();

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
	 * Lists active, undeleted shops in the session city that have an undeleted tbl_wishlist entry.
	 * Each entry carries an alert flag.
	 */
	public ArrayList<RowModelRetailer> getWishList() {

		SQLiteDatabase db = this.getReadableDatabase();
		RowModelRetailer rm;
		ArrayList<RowModelRetailer> menuList = new ArrayList<RowModelRetailer>();

		String sqlList = "SELECT DISTINCT retailerId,branchName,branchArea,addressInShort,schemesInShort,retailer_logo,retailerId,latitude,longitude FROM tbl_shop_details WHERE city=? AND is_deleted='N' AND is_active='Y' AND retailerId IN(SELECT DISTINCT retailerId FROM tbl_wishlist WHERE is_deleted='N')";

		Cursor c = db.rawQuery(sqlList,
				new String[] { ShopApp.get_session(ShopApp.SESSION_CITY) });

		if (c.getCount() > 0) {
			c.moveToFirst();
			Boolean flag = false;

			do {
				String sqlAlertList = "SELECT is_alert FROM tbl_wishlist WHERE retailerId = ?";

				// Reads is_alert from the first tbl_wishlist row for this retailer, whether or not
				// that row is deleted.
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

				Double DRetailerLat = (double) 0;
				Double DRetailerLong = (double) 0;
				Double DUserLat = (double) 0;
				Double DUserLong = (double) 0;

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

				Cursor c11 = db.rawQuery(dealSql, new String[] {
						c.getString(c.getColumnIndexOrThrow("retailerId")), "N" });

				speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

				if (c11.getCount() > 0) {
					c11.moveToFirst();
					int count = 0;
					do {
						int date = ShopApp.compare_date(
								c11.getString(c11
										.getColumnIndexOrThrow("valid_till")),
								ShopApp.get_today_date());

						if (date >= 0) {
							count++;
							ShopApp.log("Count is ", "" + count);
							speciality = c11.getString(c11.getColumnIndexOrThrow("final_text"));
						}
						if (count > 1) {
							speciality += " & more...";
						}
					} while (c11.moveToNext());
					if (count == 0) {
						speciality = c.getString(c
								.getColumnIndexOrThrow("schemesInShort"));
					}
				}
				c11.close();
				// c1 is closed only after the distance and speciality work, so it stays open
				// across the deal query.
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

	/**
	 * Substring search over searchKeywords in the session city. Shops that are inactive or deleted
	 * are left out.
	 */
	public ArrayList<DTORetailer> getFilterShopList(String str_search) {

		SQLiteDatabase db = this.getReadableDatabase();
		DTORetailer rm;
		ArrayList<DTORetailer> menuList = new ArrayList<DTORetailer>();
		// DISTINCT applies to the selected columns, so shop rows that are identical in all of them
		// become one entry.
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

				// Reset on every row so a failed parse never carries the previous shop's
				// coordinates into this distance.
				DRetailerLat = (double) 0;
				DRetailerLong = (double) 0;
				DUserLat = (double) 0;
				DUserLong = (double) 0;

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

				Cursor c11 = db.rawQuery(dealSql, new String[] {
						c.getString(c.getColumnIndexOrThrow("retailerId")), "N" });

				speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

				if (c11.getCount() > 0) {
					c11.moveToFirst();
					int count = 0;
					do {
						int date = ShopApp.compare_date(
								c11.getString(c11
										.getColumnIndexOrThrow("valid_till")),
								ShopApp.get_today_date());

						if (date >= 0) {
							count++;
							ShopApp.log("Count is ", "" + count);
							speciality = c11.getString(c11.getColumnIndexOrThrow("final_text"));
						}
						if (count > 1) {
							speciality += " & more...";
						}
					} while (c11.moveToNext());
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

				rm = new DTORetailer(
						c.getString(c.getColumnIndexOrThrow("branchName")),
						c.getString(c.getColumnIndexOrThrow("branchArea")),
						speciality,
						dist1,
						c.getString(c.getColumnIndexOrThrow("retailer_logo")),
						c.getString(c.getColumnIndexOrThrow("retailerId")),
						c.getString(c.getColumnIndexOrThrow("tieup")),"","");

				menuList.add(rm);

				// Here c11 is closed after the DTORetailer is built. The other list methods close
				// it before that point.
				c11.close();

			} while (c.moveToNext());
		}
		c.close();
		return menuList;
	}
}
