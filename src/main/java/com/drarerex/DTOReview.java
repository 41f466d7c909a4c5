package com.drarerex;

/**
 * Review row of the shop detail page; the user's own review is edited in place.
 */
public class DTOReview {
    String userId = "", name = "", review = "";
    double rating;

    public DTOReview(String userId, String name, String review, double rating) {
        this.userId = userId;
        this.name = name;
        this.review = review;
        this.rating = rating;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }
}
