/*
 * Represents one row of the area filter list: an area name, its retailer id, a checked marker kept
 * as a String, and a Boolean flag. Every field can be read and replaced after construction.
 */
package com.drarerex;

/**
 * model for filters area list
 *
 */
public class RowModelFilterArea {

	String checked = "";

	/**
	 * filter area
	 */
	String area = "";

	/**
	 * filter area retailer_id
	 */
	String retailer_id = "";

	/**
	 * A boxed Boolean with no default, so it holds whatever the constructor receives, null
	 * included, and getFlag returns it unchanged.
	 */
	Boolean flag;

	/**
	 * @param str_area
	 * @param str_checked
	 */
	public RowModelFilterArea(String str_area, String retailer_id, String str_checked, Boolean flag) {
		// Constructor arguments come in the order area, retailer id, checked, flag, which differs
		// from the field order.
		this.checked = str_checked;
		this.area = str_area;
		this.retailer_id = retailer_id;
		this.flag = flag;
	}

	public String getArea() {
		return area;
	}

	public Boolean getFlag() {
		return flag;
	}

	public String getChecked() {
		return checked;
	}

	public String getRetailer_id() {
		return retailer_id;
	}

	public void setChecked(String str_checked) {
		checked = str_checked;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public void setArea(String str_area) {
		this.area = str_area;
	}

	public void setRetailer_id(String str_retailer_id) {
		this.retailer_id = str_retailer_id;
	}
}
