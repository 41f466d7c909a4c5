package com.drarerex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads and writes the local banner, retailer, shop detail and review tables. The banner queries
 * filter on the city held in the app session.
 */
public class Database extends SQLiteOpenHelper {

	public LinkedHashMap<String, String> getFrontBanner() {
		int i = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlList = "SELECT * FROM tbl_banner WHERE front=? AND is_active=? AND is_deleted=? AND city=?";
		LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
		// Only active, non-deleted banners flagged for the front slot and in the city stored in
		// the session are returned.
		Cursor c = db.rawQuery(sqlList, new String[]{"Y", "Y", "N", ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				// The map is keyed by retailerId, so a retailer with several matching banners
				// keeps only its last image, at the position where that retailer first appeared.
				lhm.put(c.getString(c.getColumnIndexOrThrow("retailerId")), c.getString(c.getColumnIndexOrThrow("bannerImageLocation")));
				i++;
			} while (c.moveToNext());
		}
		ShopApp.log("getFrontBannerlhm", lhm+"");
		return lhm;
	}




	public LinkedHashMap<String, String> getInsideBanner() {
		int i = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlList = "SELECT * FROM tbl_banner WHERE inside=? AND is_active=? AND is_deleted=? AND city=?";
		LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
		// Same filter as the front banner, but for banners flagged for the inside slot.
		Cursor c = db.rawQuery(sqlList, new String[]{"Y", "Y", "N", ShopApp.get_session(ShopApp.SESSION_CITY)});
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				lhm.put(c.getString(c.getColumnIndexOrThrow("retailerId")), c.getString(c.getColumnIndexOrThrow("bannerImageLocation")));
				i++;
			} while (c.moveToNext());
		}
		ShopApp.log("getInsideBannerlhm",lhm+"");

		return lhm;
	}



	public LinkedHashMap<String, String> getShopBanner(String retailerId) {
		int i = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlList = "SELECT * FROM tbl_banner WHERE retailerId=? AND is_active=? AND is_deleted=? AND city=?";
		// Keys are the row positions "0", "1", "2"…, so every matching banner is kept even when
		// two rows share an image; the front and inside banner maps are keyed by retailer instead.
		LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
		Cursor c = db.rawQuery(sqlList, new String[]{retailerId,"Y","N",ShopApp.get_session(ShopApp.SESSION_CITY)});
		if(c.getCount()>0){
			c.moveToFirst();
			do{
				lhm.put(""+i ,c.getString(c.getColumnIndexOrThrow("bannerImageLocation")));
				i++;
			}while(c.moveToNext());
		}
		return lhm;
	}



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
                // Keyed by segment name, so when a segment has several sub-segments only the last
                // one read survives in the map.
                lhm.put(strSegmentName, strSubSegmentName);
            } while (c.moveToNext());
        }
        c.close();
        return lhm;
    }


    public ArrayList<RowItemModelProduct> getListOfProductsRetailer1(String retailer_id) {
        LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
        ArrayList<RowItemModelProduct> lhm1 = new ArrayList<>();
        ArrayList<String> subsegment = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // DISTINCT gives one pass per segment; the sub-segments of that segment are then read by a
        // second query on the same retailer.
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
                // A segment code with no row in tbl_segment produces no row items at all, because
                // the sub-segment lookup runs only inside this branch.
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
                            if (cSubSeg.getCount() > 0) {
                                cSubSeg.moveToFirst();
                                strSubSegmentName = cSubSeg.getString(cSubSeg.getColumnIndexOrThrow("subSegmentName"));
                                Log.i("com.myapps", "Sub segment name is " + strSubSegmentName.toString());

                            }
                            subsegment.add(strSubSegmentName.toString());
                            // One row item is added per sub-segment, each carrying its segment's
                            // name, so a segment with three sub-segments yields three items.
                            RowItemModelProduct rowItemModelProduct = new RowItemModelProduct(strSegmentName, strSubSegmentName);
                            lhm1.add(rowItemModelProduct);
                            Log.i("com.myapp", "Value of rowmodel lhm is " + lhm1.toString());


                        } while (cSubSegCode.moveToNext());
                    }
                }
                cSeg.close();
            } while (c.moveToNext());
        }
        c.close();
        return lhm1;
    }

	public Boolean getShopDetailsCount(String retailer_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM tbl_shop_details WHERE retailerId =? ";
		Cursor c = db.rawQuery(sql, new String[]{retailer_id});
		ShopApp.log("getShopDetailsCount", c.getCount()+"");
		Boolean b;
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Returns true when the shop has no details row or its status is "N", and false for
			// any other status on the first matching row.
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
		// Every save sets online_status to "Y", whether the row is updated or inserted.
		cv.put("tieup", tieup); cv.put("is_reviewed",is_reviewed);cv.put("online_status", "Y");

		// A row counts as existing only when both retailer and city match; the same retailer in
		// another city gets a separate row.
		String sqlRet = "SELECT * FROM tbl_shop_details WHERE retailerId=? AND city =?";
		Cursor c = db.rawQuery(sqlRet, new String[]{retailer_id, city});
		ShopApp.log("sqlRet-> " + sqlRet);
		ShopApp.log("retailer_id,cit : "+retailer_id + "," +city);
		ShopApp.log("Count->"+c.getCount());
		if (c.getCount() > 0) {
			ShopApp.log( "cv->"+cv);
			// The update leaves columns not in cv untouched, so retailer type, logo, branch name
			// and the other columns filled below keep their stored values.
			int rowId = db.update("tbl_shop_details", cv, "retailerId=? AND city =?", new String[]{retailer_id, city});
			ShopApp.log( "ShopDetailsRowId updateRows:" + rowId);
		} else {

			// A new row gets empty strings for the columns this method does not receive.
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




	public void insert_reviews(
			String userId,
			String retailer_id,
			String userName,
			String reviewComment,
			String rating,
			String str_status) {

		SQLiteDatabase db = this.getWritableDatabase();
		SQLiteDatabase db1 = this.getReadableDatabase();

		// Each user has at most one review per retailer; a second submission replaces the stored
		// one instead of adding a row.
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

			String s = "retailerId=" + retailer_id + " AND userId='" + userId + "'";
			long rowId = db1.update("tbl_reviews", cv, "retailerId =? AND userId =?", new String[]{retailer_id, userId});
			Log.i("UserRowId", rowId + "_" + cv);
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

	public LinkedHashMap<String, String> get_retailer_info(String retailer_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sqlInfo = "SELECT * FROM tbl_shop_details WHERE retailerId=?";
		Cursor cInfo = db.rawQuery(sqlInfo, new String[]{retailer_id});
		LinkedHashMap<String, String> lhm = new LinkedHashMap<>();
		ShopApp.log("get_retailer_info", cInfo.getCount()+"");
		if (cInfo.getCount() > 0) {
			cInfo.moveToFirst();

			// Latitude and longitude are put under two key pairs each, "latitude"/"longitude" and
			// "lat"/"log".
			lhm.put("email", cInfo.getString(cInfo.getColumnIndexOrThrow("contactEmail")));
			lhm.put("contactNo", cInfo.getString(cInfo.getColumnIndexOrThrow("contactNo")));
			lhm.put("timing", cInfo.getString(cInfo.getColumnIndexOrThrow("branchTiming")));
			lhm.put("exchangetiming", cInfo.getString(cInfo.getColumnIndexOrThrow("exchangeTiming")));
			lhm.put("tagline", cInfo.getString(cInfo.getColumnIndexOrThrow("branchArea")));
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
			// With no details row there are no "latitude", "longitude" or "averageRating" keys;
			// coordinates are given only as "lat" and "log" set to "0".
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

		ShopApp.log("get_retailer_info", lhm+"");
		return lhm;
	}

	public ArrayList<RowItemModelReview> getListOfReviews(String retailer_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<RowItemModelReview> rating = new ArrayList<>();

		String sqlList = "SELECT name, review_comment, rating FROM tbl_reviews WHERE retailerId=? ";
        Cursor c = db.rawQuery(sqlList, new String[]{retailer_id});
        Log.i("com.myapps", "Segment and sub segment code is " + c.getCount());
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String strName = c.getString(c.getColumnIndexOrThrow("name"));
                String strReviewComment = c.getString(c.getColumnIndexOrThrow("review_comment"));
                // Ratings are read as doubles, so values stored as text are converted by SQLite
                // when read.
                double rating1 = c.getDouble(c.getColumnIndexOrThrow("rating"));
                RowItemModelReview rowItemModelReview = new RowItemModelReview(strName, strReviewComment, rating1);
               rating.add(rowItemModelReview);
            } while (c.moveToNext());
        }
        c.close();
        return rating;
    }

    public ArrayList<DTOReview> getRetailerReviews(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DTOReview> rating = new ArrayList<>();

        String sqlList = "SELECT userId,name, review_comment, rating FROM tbl_reviews WHERE retailerId=? ";
        Cursor c = db.rawQuery(sqlList, new String[]{retailer_id});
        Log.i("ReviewList", "ReviewCount " + c.getCount());
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String strUserId = c.getString(c.getColumnIndexOrThrow("userId"));
                String strName = c.getString(c.getColumnIndexOrThrow("name"));
                String strReviewComment = c.getString(c.getColumnIndexOrThrow("review_comment"));
                double rating1 = c.getDouble(c.getColumnIndexOrThrow("rating"));
                DTOReview rowItemModelReview = new DTOReview(strUserId, strName, strReviewComment, rating1);
                rating.add(rowItemModelReview);
                Log.i("ReviewList", strName + ": Review: " + strReviewComment);
            } while (c.moveToNext());
        }
        c.close();
        return rating;
    }

    public double getAverageRating(String retailer_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        double ratingInt = 0;

        // An aggregate query without GROUP BY always returns exactly one row, so the count check
        // below passes even when the retailer has no reviews.
        String sqlList1 = "SELECT AVG(rating) as rating FROM tbl_reviews WHERE retailerId=? ";
        Log.i("com.myapps", " sqlList value is " + sqlList1 + "=retailerId");

        Cursor c1 = db.rawQuery(sqlList1, new String[]{retailer_id});
        Log.i("Count", "" + c1.getCount());
        if (c1.getCount() > 0) {
            c1.moveToFirst();
            ratingInt = c1.getDouble(c1.getColumnIndexOrThrow("rating"));
            Log.i("com.myapps", " ratingInt value is " + ratingInt);
        }

        c1.close();
        return ratingInt;}

	public ArrayList<String> getCategoryList() {
		ArrayList<String> categoryList = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlCity = "SELECT segmentName FROM tbl_segment";
		Cursor c = db.rawQuery(sqlCity, null);
		if (c.getCount() > 0) {
			// "All" is added first, and only when at least one segment exists; an empty segment
			// table gives an empty list.
			categoryList.add("All");
			c.moveToFirst();
			do {
				categoryList.add(c.getString(c.getColumnIndexOrThrow("segmentName")));
			} while (c.moveToNext());
		}
		c.close();
		return categoryList;
	}


	public ArrayList<String> get_segment_icon(String retailer_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<String> lhm = new ArrayList<>();
		String sqlIcon = "SELECT imageLocation FROM tbl_product_images WHERE retailerId = ?";
		Log.i("sqlIcon", sqlIcon+"="+retailer_id);
		Cursor c = db.rawQuery(sqlIcon, new String[]{retailer_id});
        Log.i("sqlIconCount", "Count=" + c.getCount());
        int num = c.getCount();
		if (num >0) {
			c.moveToFirst();
			do {
				// Images with an empty location string are skipped and do not count towards the
				// five entries below.
				if(c.getString(c.getColumnIndexOrThrow("imageLocation")).length()>0)
				lhm.add(c.getString(c.getColumnIndexOrThrow("imageLocation")));
			} while (c.moveToNext());
		}


        // Pad the list to at least five entries with placeholder values
        if(lhm.size()<5){
            // With two images the list becomes the two locations followed by "0", "1" and "2";
            // with five or more nothing is added.
            int temp = 5-lhm.size();
            for(int i=0;i<temp;i++){
                lhm.add(i+"");
            }
        }
        Log.i("arrayList", lhm+"");
		return lhm;
	}

}
