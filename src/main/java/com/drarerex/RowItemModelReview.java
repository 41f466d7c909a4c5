package com.drarerex;

public class RowItemModelReview {

	String str_segment_name = "";
	String str_sub_segment_name = "";
	double rating = 0;

	public RowItemModelReview(String str_name, String str_contact, double rating) {
		this.str_segment_name = str_name;
		this.str_sub_segment_name = str_contact;
		this.rating = rating;
	}

	public void setSegmentName(final String str_name) {
		this.str_segment_name = str_name;
	}

	public void setSubSegmentName(final String str_name) {
		this.str_sub_segment_name = str_name;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String getSegmentName() {
		return str_segment_name;
	}

	public String getSubSegmentName() {
		return str_sub_segment_name;
	}

	public double getRating() {
		return rating;
	}
}
