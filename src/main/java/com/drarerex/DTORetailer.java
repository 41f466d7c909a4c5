package com.drarerex;

/**
 * Shop list row; values are set by the constructor and read through getters only.
 * col_1 holds the retailer type where the query has it ("M" for a megastore), col_2 is unused.
 */
public class DTORetailer {
    String name = "", contact = "", speciality = "", img_url = "", retailer_id = "", tieup = "", col_1 = "", col_2 = "";
    double distance;

    public DTORetailer(String name, String contact, String speciality, double distance, String img_url,
                       String retailer_id, String tieup, String col_1, String col_2) {
        this.name = name;
        this.contact = contact;
        this.speciality = speciality;
        this.distance = distance;
        this.img_url = img_url;
        this.retailer_id = retailer_id;
        this.tieup = tieup;
        this.col_1 = col_1;
        this.col_2 = col_2;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getSpeciality() {
        return speciality;
    }

    public double getDistance() {
        return distance;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getRetailer_id() {
        return retailer_id;
    }

    public String getTieup() {
        return tieup;
    }

    public String getCol_1() {
        return col_1;
    }
}
