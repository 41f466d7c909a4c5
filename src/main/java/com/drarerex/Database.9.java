package com.drarerex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;

public class Database extends SQLiteOpenHelper {

	//Get the list of top deals or of shops for the given segment
	public ArrayList<RowItemModel> getListOfTopDealsNew(String str_segment)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<RowItemModel> menuItem = new ArrayList<RowItemModel>();
		Cursor c = null;
		
		ShopApp.log(str_segment,"InDB getListOfTopDealsNew ");
		
		if(str_segment.toString().equalsIgnoreCase("Top Deals"))
		{
			String where = "";
			
			if(ShopApp.get_session("Area_Main").equals("Y"))
			{
				if(where.length() >0)
				{
					if(ShopApp.get_session("main_area").length() > 0)
					{
						where = where +" AND branchArea IN( '"+ShopApp.get_session("main_area")+"')";
					}
				}
				else
				{
					if(ShopApp.get_session("main_area").length() > 0)
					{
						where = where +"  WHERE branchArea IN( '"+ShopApp.get_session("main_area")+"')";
					}
				}
			}
			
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
				sqlDeals = "SELECT * FROM tbl_top_deals,tbl_shop_details "+where+" AND tbl_top_deals.city=? AND tbl_top_deals.is_deleted=? AND tbl_top_deals.retailerId = tbl_shop_details.retailerId";
				c = db.rawQuery(sqlDeals, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),"N"});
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

					if (c2.getCount() > 0)
					{
						
						c2.moveToFirst();
						
						String str_1 = "";
						
						try {
							int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")), ShopApp.get_today_date());
							if(days >= 0 && days <= 7)
							{
								str_1 = "Hurry Up! Last "+days+" days left";
								if(days == 0)
								{
									str_1 = "Hurry Up! Offer is valid for today";
								}
								else if(days == 1)
								{
									str_1 = "Hurry Up! Last 1 day left";
								}
							}
							else if(days > 7)
							{
								str_1 = c.getString(c.getColumnIndexOrThrow("dealText3"));
							}
						}
						catch(Exception e)
						{
							
						}
						
						RowItemModel menu = new RowItemModel(c.getString(c.getColumnIndexOrThrow("dealText1")), c.getString(c.getColumnIndexOrThrow("dealText2")), str_1, c.getString(c.getColumnIndexOrThrow("dealText4")), c2.getString(c2.getColumnIndexOrThrow("retailer_logo")), c.getString(c.getColumnIndexOrThrow("cardSize")), c.getString(c.getColumnIndexOrThrow("retailerId")), dist1, c.getString(c.getColumnIndexOrThrow("imageUrl")));
						
						int days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")), ShopApp.get_today_date());
						
						if(days >= 0)
						{
							menuItem.add(menu);
						}
						
					}
					else
					{
						String str_1 = "";
						int days;
						
						try {
							days = ShopApp.compare_date(c.getString(c.getColumnIndexOrThrow("expiryDate")), ShopApp.get_today_date());
							if(days >= 0 && days <= 7)
							{
								str_1 = "Hurry Up!!!! Last "+days+" days left";
								if(days == 0)
								{
									str_1 = "Hurry Up!!!! Offer is valid for today";
								}
								else if(days == 1)
								{
									str_1 = "Hurry Up!!!! Last 1 day left";
								}
							}
							else if(days > 7)
							{
								str_1 = c.getString(c.getColumnIndexOrThrow("dealText3"));
							}
						}
						catch(Exception e)
						{
						}
						
						RowItemModel menu = new RowItemModel(c.getString(c.getColumnIndexOrThrow("dealText1")), c.getString(c.getColumnIndexOrThrow("dealText2")), str_1, c.getString(c.getColumnIndexOrThrow("dealText4")), "", c.getString(c.getColumnIndexOrThrow("cardSize")), c.getString(c.getColumnIndexOrThrow("retailerId")), dist1, c.getString(c.getColumnIndexOrThrow("imageUrl")));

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

			if(ShopApp.get_session("from_Filter_Main").equalsIgnoreCase("Y"))
			{
				if(ShopApp.get_session("sort_deals").equalsIgnoreCase("Y"))
				{
					ShopApp.set_session(ShopApp.SESSION_SORT_MAIN, "Y");
				}

				if(ShopApp.get_session("main_dealTypes").length() > 0)
				{
					String sql2 = "SELECT DISTINCT retailerId,valid_till,valid_from FROM tbl_deal_master WHERE is_deleted='N' AND deal_type_id IN('"+ShopApp.get_session("main_dealTypes")+"') ORDER BY deal_type_id";

					ShopApp.log( "Filter retailer id list sql is "+sql2);

					Cursor c123 = db.rawQuery(sql2, new String[]{});
					
					if(c123.getCount() > 0)
					{
						c123.moveToFirst();
						do
						{
							int days = ShopApp.compare_date(c123.getString(c123.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());
							int days_from = ShopApp.compare_date(c123.getString(c123.getColumnIndexOrThrow("valid_from")), ShopApp.get_today_date());
							
							if(days >= 0 && days_from <= 0)
							{
								if(strDeals.length()>0)
								{
									strDeals = strDeals+","+c123.getString(c123.getColumnIndexOrThrow("retailerId"));
								}
								else
								{
									strDeals = strDeals+c123.getString(c123.getColumnIndexOrThrow("retailerId"));
								}
							}
						}
						while(c123.moveToNext());
					}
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
							where = where +" AND branchArea IN( '"+ShopApp.get_session("main_area")+"')";
						}
					}
					else
					{
						if(ShopApp.get_session("main_area").length() > 0)
						{
							where = where +"  WHERE branchArea IN( '"+ShopApp.get_session("main_area")+"')";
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
			
			if(str_segment.toString().equalsIgnoreCase("Brands"))
			{
				//retailerType = "B"
				String sqlList = "SELECT * FROM tbl_shop_details"+where+" AND city=? AND retailerType=?";
				c = db.rawQuery(sqlList, new String[]{
						ShopApp.get_session(ShopApp.SESSION_CITY),"B"
				});
			}
			else if(str_segment.toString().equalsIgnoreCase("Jili Exclusive"))
			{
				//tieup = "Y"
				String sqlList = "SELECT * FROM tbl_shop_details"+where+" AND city=? AND tieup=?";
				c = db.rawQuery(sqlList, new String[]{
						ShopApp.get_session(ShopApp.SESSION_CITY),"Y"
				});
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
					
					String sqlList = "SELECT * FROM tbl_shop_details"+where+" AND city=? AND retailerId IN(SELECT DISTINCT retailerId FROM tbl_retailer_segment WHERE segmentCode=? and is_deleted=? )";
					
					ShopApp.log("Shop list sql is "+sqlList);
					
					c = db.rawQuery(sqlList, new String[]{ShopApp.get_session(ShopApp.SESSION_CITY),strSegmentCode,"N"});
				}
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

					if(ShopApp.get_session("main_dealTypes").length() > 0)
					{
						dealSql =  "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=? AND deal_type_id IN('"+ShopApp.get_session("main_dealTypes")+"') ORDER BY deal_type_id";
					}
					else
					{
						dealSql =  "SELECT * FROM tbl_deal_master WHERE retailerId=? AND is_deleted=? ";
					}

					ShopApp.log( "get textline 3 sql is "+dealSql);

					Cursor c11 = db.rawQuery(dealSql, new String[]{c.getString(c.getColumnIndexOrThrow("retailerId")),"N"});
					String speciality = c.getString(c.getColumnIndexOrThrow("schemesInShort"));

					if(c11.getCount() > 0)
					{
						c11.moveToFirst();
						int count = 0;

						do
						{
							int days = ShopApp.compare_date(c11.getString(c11.getColumnIndexOrThrow("valid_till")), ShopApp.get_today_date());

							if(days >=0)
							{
								count++;
								ShopApp.log("Count is ", count + "");
								speciality = c11.getString(c11.getColumnIndexOrThrow("final_text"));
							}

							if(count > 1)
							{
								speciality = speciality+" & more...";
							}
						}
						while(c11.moveToNext());

						if(count == 0)
						{
							speciality = "No current deals";
						}
					}
					else
					{
						speciality = "No current deals";
					}

					c11.close();

					RowItemModel menu = new RowItemModel(c.getString(c.getColumnIndexOrThrow("branchName")), c.getString(c.getColumnIndexOrThrow("branchArea")), speciality,  ""+dist1, c.getString(c.getColumnIndexOrThrow("retailer_logo")), "M", c.getString(c.getColumnIndexOrThrow("retailerId")), dist1, c.getString(c.getColumnIndexOrThrow("retailer_logo")));

					menuItem.add(menu);
				}
				while(c.moveToNext());
			}
		}
		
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
			long updated_id = db.update("tbl_shop_details", cv, "retailerId=?", new String[]{retailer_id});
			ShopApp.log( "Updated id for is_reviewed is " + updated_id);
		}	
		
		c.close();
	}
	
	//Reviews status
	public boolean getReviewStatus(String retailer_id) {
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
		ShopApp.log("Database", "In updateDealMasterLastUpdate");
		//Reset the last update time of row 1 in tbl_update_master
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "SELECT table_name FROM tbl_update_master WHERE id=1";
		Cursor c = db.rawQuery(sql, null);
		
		if(c.getCount() > 0)
		{
			ContentValues cv = new ContentValues();
			cv.put("last_update", "2010-01-01 00:00:00");
			long rowId = db.update("tbl_update_master", cv, "id=?", new String[]{"1"});
			
			ShopApp.log("Database", " updated row is "+rowId);
			ShopApp.set_session(ShopApp.SESSION_DEAL_TYPE_MASTER_DEAL_TYPE_ID, "");
		}
	}
	
	//Update top deal last update
	public void updateTopDealsLastUpdate()
	{
		ShopApp.log("Database", "In updateTopDealsLastUpdate");
		//Reset the last update time of row 6 in tbl_update_master
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "SELECT table_name FROM tbl_update_master WHERE id=1";
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount() > 0)
		{
			
			ContentValues cv = new ContentValues();
			cv.put("last_update", "2010-01-01 00:00:00");
			long rowId = db.update("tbl_update_master", cv, "id=?", new String[]{"6"});
			
			ShopApp.log("Database", " updated row is "+rowId);
			ShopApp.set_session(ShopApp.SESSION_BIG_DEALS_DEAL_TYPE_ID, "");
		}
	}
}
