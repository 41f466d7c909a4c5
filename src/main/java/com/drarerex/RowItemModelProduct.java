/*
 * Stores a product segment name and sub-segment name for one row, both readable and replaceable
 * through getters and setters.
 */
package com.drarerex;

public class RowItemModelProduct {

	String str_segment_name = "";
	String str_sub_segment_name = "";

	public RowItemModelProduct(String str_segment_name, String str_sub_segment_name) {
		// Constructor values replace the "" defaults, null included.
		this.str_segment_name = str_segment_name;
		this.str_sub_segment_name = str_sub_segment_name;
	}

	public void setSegmentName(final String str_name) {
		this.str_segment_name = str_name;
	}

	public void setSubSegmentName(final String str_name) {
		this.str_sub_segment_name = str_name;
	}

	public String getSegmentName() {
		return str_segment_name;
	}

	public String getSubSegmentName() {
		return str_sub_segment_name;
	}
}
