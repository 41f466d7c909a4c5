/*
 * Holds one retailer's display data (name, area, speciality, distance, image URL, id and a boolean
 * flag) as plain mutable fields, read and written through getters and setters.
 */
package com.drarerex;

public class RowModelRetailer {

    String str_name="";
    String str_area="";
    String img_url="";
    String retailer_id ="";
    String speciality ="";
    /**
     * Distance is stored exactly as given, with no unit or range check.
     */
    double distance;
    boolean flag;

    /**
     * Arguments come in a different order from the fields: speciality and distance come before the
     * image URL, and the retailer id comes just before the flag. The flag arrives as a boxed
     * Boolean and is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public RowModelRetailer(String str_name, String str_area, String speciality, double distance, String img_url, String str_retailerId,Boolean flag){
        super();
        this.str_name = str_name;
        this.str_area = str_area;
        this.img_url=img_url;
        this.retailer_id = str_retailerId;
        this.speciality = speciality;
        this.distance = distance;
        this.flag=flag;
    }

    public void setFlag(boolean flag){
        this.flag=flag;
    }
    public boolean isFlag(){
        return this.flag;
    }
    public void setName(String str_name) {
        this.str_name = str_name;
    }

    public  String getName() {
        return this.str_name;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public void setRetailerId(String str_retailer){
        this.retailer_id=str_retailer;
    }

    public void setArea(String str_area){
        this.str_area =str_area;
    }

    public String getArea(){
        return this.str_area;
    }

    public void setImg_url(String img_url){
        this.img_url=img_url;
    }
    public String getImg_url(){
        return this.img_url;
    }
    public String getRetailer_id(){
        return this.retailer_id;
    }

}
