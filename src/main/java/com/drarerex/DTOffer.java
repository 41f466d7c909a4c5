package com.drarerex;

/**
 * Offer row of the shop detail page: three lines of text, set by the constructor.
 */
public class DTOffer {
    String first_text = "", second_text = "", third_text = "";

    public DTOffer(String first_text, String second_text, String third_text) {
        this.first_text = first_text;
        this.second_text = second_text;
        this.third_text = third_text;
    }

    public String getFirst_text() {
        return first_text;
    }

    public String getSecond_text() {
        return second_text;
    }

    public String getThird_text() {
        return third_text;
    }
}
