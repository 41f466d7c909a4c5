/*
 * Holds a retailer id, a banner image URL and a distance, set in the constructor and exposed
 * through getters only.
 */
package com.drarerex;

public class DTOBanner {
    String Retailer_id = "", img_url = "";
    double distance;

    public DTOBanner(String retailer_id, String img_url, double distance) {
        Retailer_id = retailer_id;
        this.img_url = img_url;
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getRetailer_id() {
        return Retailer_id;
    }
}
