package com.drarerex;

/**
 * Shop list row; values are set by the constructor and read through getters only.
 * retailer_type is set where the query has it ("M" for a megastore), col_2 is unused.
 */
public class DTORetailer {
    String name = "", area = "", speciality = "", img_url = "", retailer_id = "", tieup = "", retailer_type = "", col_2 = "";
    double distance;

    public DTORetailer(String name, String area, String speciality, double distance, String img_url,
                       String retailer_id, String tieup, String retailer_type, String col_2) {
        this.name = name;
        this.area = area;
        this.speciality = speciality;
        this.distance = distance;
        this.img_url = img_url;
        this.retailer_id = retailer_id;
        this.tieup = tieup;
        this.retailer_type = retailer_type;
        this.col_2 = col_2;
    }

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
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

    public String getRetailer_type() {
        return retailer_type;
    }
}
