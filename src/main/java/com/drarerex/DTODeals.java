/*
 * Holds one deal as ten strings, filled once by the constructor and read back through getters.
 */
package com.drarerex;

/**
 * Deal row for the deal notifications; values are set by the constructor and read through getters only.
 */
public class DTODeals {
    /**
     * These "" defaults never survive construction: the constructor overwrites every field with
     * its argument, so a null passed in stays null and is what the getter returns.
     */
    String deal_id = "", retailer_id = "", card_size = "", text_1 = "", text_2 = "", text_3 = "", text_4 = "",
            image_url = "", is_deleted = "", retailer_count = "";

    /**
     * All ten parameters are strings, so arguments given in the wrong order still compile and
     * silently land in the wrong fields; callers must keep exactly this order.
     */
    public DTODeals(String deal_id, String retailer_id, String card_size, String text_1, String text_2, String text_3,
                    String text_4, String image_url, String is_deleted, String retailer_count) {
        this.deal_id = deal_id;
        this.retailer_id = retailer_id;
        this.card_size = card_size;
        this.text_1 = text_1;
        this.text_2 = text_2;
        this.text_3 = text_3;
        this.text_4 = text_4;
        this.image_url = image_url;
        this.is_deleted = is_deleted;
        this.retailer_count = retailer_count;
    }

    public String getDeal_id() {
        return deal_id;
    }

    public String getRetailer_id() {
        return retailer_id;
    }

    public String getTextLine1() {
        return text_1;
    }

    public String getTextLine2() {
        return text_2;
    }

    public String getTextLine3() {
        return text_3;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public String getRetailer_count() {
        return retailer_count;
    }
}
