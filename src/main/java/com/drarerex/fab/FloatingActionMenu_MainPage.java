package com.drarerex.fab;

import android.content.Context;
import android.util.AttributeSet;

import com.drarerex.R;
import com.drarerex.ShopApp;
import com.github.clans.fab.FloatingActionMenu;

/**
 * The main page's floating menu: the library menu whose button icon tells whether a main-page
 * filter (area or deal type) is set.
 */
public class FloatingActionMenu_MainPage extends FloatingActionMenu {

    public FloatingActionMenu_MainPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the "filter applied" icon on the menu button while an area or deal-type filter is
     * set in the session, the plain filter icon otherwise.
     */
    public void changeImageIcon() {
        if (ShopApp.get_session("main_area").length() > 0 ||
                ShopApp.get_session("main_dealTypes").length() > 0) {
            getMenuIconView().setImageResource(R.drawable.filter_applied);
        } else {
            getMenuIconView().setImageResource(R.drawable.filter);
        }
    }
}
