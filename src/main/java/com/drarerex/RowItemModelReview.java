/*
 * Holds one review row: the reviewer's name, the comment text and a numeric rating, each set by
 * the constructor and changeable later.
 */
package com.drarerex;

public class RowItemModelReview {

	String str_reviewer_name = "";
	String str_review_comment = "";
	/**
	 * Stored as a double, so fractional ratings such as 3.5 keep their value.
	 */
	double rating = 0;

	public RowItemModelReview(String str_name, String str_review_comment, double rating) {
		this.str_reviewer_name = str_name;
		this.str_review_comment = str_review_comment;
		this.rating = rating;
	}

	public void setReviewerName(final String str_name) {
		this.str_reviewer_name = str_name;
	}

	public void setReviewComment(final String str_review_comment) {
		this.str_review_comment = str_review_comment;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public String getReviewerName() {
		return str_reviewer_name;
	}

	public String getReviewComment() {
		return str_review_comment;
	}

	public double getRating() {
		return rating;
	}
}
