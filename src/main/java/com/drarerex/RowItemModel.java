/*
 * Holds one list row for a retailer message: four text lines, logo and card image URLs, a card
 * size, a retailer id and a distance. All fields are set by the constructor and only the distance
 * has a setter, so the distance can be updated after creation while the text and URLs stay fixed.
 */
package com.drarerex;

/**
 * Model for Listview having retailer message and its details
 *
 */

public class RowItemModel {

	String txt_line1 = "";
	String txt_line2 = "";
	String txt_line3 = "";
	String txt_line4 = "";
	String shop_logo_img_url = "";
	String card_size = "";
	String retailer_id = "";
	double distance = 0.0;
	String card_img_url = "";

	/**
	 * 
	 * @param text1
	 * @param text2
	 * @param text3
	 * @param card_size
	 * @param shop_logo_img_url
	 */
	public RowItemModel(String text1, String text2, String text3, String text4, String shop_logo_img_url, String card_size, String retailer_id, double distance, String card_img_url) {
		// Argument order differs from field order: shop_logo_img_url comes before card_size, then
		// retailer_id, distance and card_img_url.
		this.txt_line1 = text1;
		this.txt_line2 = text2;
		this.txt_line3 = text3;
		this.txt_line4 = text4;
		this.card_size = card_size;
		this.shop_logo_img_url = shop_logo_img_url;
		this.retailer_id = retailer_id;
		this.distance = distance;
		this.card_img_url = card_img_url;
	}

	public String getText1() {
		return txt_line1;
	}

	public String getText2() {
		return txt_line2;
	}

	public String getText3() {
		return txt_line3;
	}

	public String getText4() {
		return txt_line4;
	}

	public String getshop_logo_img_url() {
		return shop_logo_img_url;
	}

	public String getCard_size() {
		return card_size;
	}

	public String getRetailer_id() {
		return retailer_id;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * Takes a boxed Double that is unboxed on assignment, so passing null throws
	 * NullPointerException.
	 */
	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public String getCard_img_url() {
		return card_img_url;
	}
}
