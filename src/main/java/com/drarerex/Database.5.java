package com.drarerex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Methods that read and write the offer, wishlist, update-master, shop-detail
 * and retailer-segment tables of the local SQLite database.
 */
public class Database extends SQLiteOpenHelper {
	
	
	/**
	 * Returns "" when the retailer has no live deals. Each text gets a leading newline, so rows
	 * "A" and "B" give "\nA\nB". A null final_text is appended as "null".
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
	 * Always inserts a new row, so calling it twice stores duplicates.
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
	 * Matches on retailerId alone, so every city row for that retailer gets the same rating.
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
	
public boolean getWishListCount() {
	SQLiteDatabase db = this.getReadableDatabase();

	String sqlCity = "SELECT id FROM tbl_wishlist";
	Cursor c = db.rawQuery(sqlCity, null);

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
	 * Upserts one wishlist row per retailerId. is_deleted is always reset to "N", so a
	 * soft-deleted entry comes back as active.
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
			int rowId = db.update("tbl_wishlist", cv,
					"retailerId=?",
					new String[] { retailerId });
			Log.i("WishlistID:" + rowId, "RetailerId:" + retailerId);

		}
		c.close();

	}
	
	
/**
 * Upserts by retailerId like insert_user_wishlist, but touches only is_alert. A new row gets no
 * visitCount, is_deleted or online_status from here.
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
 * Removes every matching row outright. The overload below keeps the row and marks it deleted.
 */
public void remove_user_wishlist(String retailerId) {
	SQLiteDatabase db = this.getReadableDatabase();
	int numRows = db.delete("tbl_wishlist", "retailerId=?",
			new String[] { retailerId });
	Log.i("RemoFrmWishlist:", "NumRows:" + numRows + "_RetailerId:"
			+ retailerId);
}


/**
 * Soft delete: the row stays with is_deleted "Y", so getWishListCount still counts it while
 * check_retailer_in_wishlist does not.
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
	 * Rows with is_deleted "Y" are not counted, so a soft-deleted retailer reads as absent.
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
	 * Upserts by id and always resets the row to the fixed old timestamp with online_status "N",
	 * whether or not it existed.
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
	 * Upserts the row for id and sets online_status by comparing the stored last_update with the
	 * given one. A missing row is created in the pending state.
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
			
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String sql_last_update = c.getString(c.getColumnIndexOrThrow("last_update"));
			
			// If either string fails to parse, online_status is never put, and the update below
			// rewrites only id and table_name, leaving the stored status as it was.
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
				Log.i("update_update_master", "Exception:" + e.getMessage());
			}
			
			
// This branch never writes last_update, so the stored time stays as it was until
// update_master_field records the new one.
int numRows = db.update("tbl_update_master", cv,
					"id=?", new String[] { id });

			Log.i("UpdateMasterUpdate:", "Updated Update_Master_Id: "
					+ numRows);
			c.close();

		} else {
			
			// A row created here starts with the fixed old timestamp and "N", the same as rows
			// written by insert_update_master.
			cv.put("last_update", "2000-10-10 00:00:00");
			cv.put("online_status", "N");
			long rowId = db.insert("tbl_update_master", null, cv);
			Log.i("UpdateMasterId:" + rowId, "Inserted Update_Master_Id: " + id);
			c.close();
		}
	}

	/**
	 * Records a finished sync for id by storing the given timestamp and "Y". It only updates, so
	 * an id with no row is left absent and numRows is 0.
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
	 * Upserts a shop keyed by retailerId and city, marking it "Y". Updates leave tagline,
	 * contactEmail and contactMobile as stored, while inserts set them to "".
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
	 * Same key as insert_new_retailer_detail but marks the row "N". An update leaves the detail
	 * columns it does not receive untouched, and an insert fills them with "".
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
	 * A segment row is keyed by all four of retailerId, city, segmentCode and subSegmentCode.
	 * imageLocation is set to "" only when the row is first inserted.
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
	


}
