/*
 * Holds three strings: an id, an update table name and an update date. All three are set together
 * in the constructor and can be read or replaced one by one through getters and setters.
 */
package com.drarerex;

public class DTOCall {

    /**
     * Each field starts as the empty string, but the constructor overwrites all three, so null
     * arguments leave null fields.
     */
    String str_id = "", str_update_table = "", str_update_date = "";

    /**
     * Package-private, so instances are created only within com.drarerex.
     */
    DTOCall(String str_id, String str_update_table, String str_update_date) {
        this.str_id = str_id;
        this.str_update_table = str_update_table;
        this.str_update_date = str_update_date;
    }

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public String getStr_update_date() {
        return str_update_date;
    }

    public void setStr_update_date(String str_update_date) {
        this.str_update_date = str_update_date;
    }

    public String getStr_update_table() {
        return str_update_table;
    }

    public void setStr_update_table(String str_update_table) {
        this.str_update_table = str_update_table;
    }
}
