/*
 * Checks that choosing a sub segment in NavigationDrawerFragment stores the segment and sub
 * segment names, clears the search flag, reports the pick to the host activity and starts
 * ActivityShopList. The fragment is hosted in a hand-built DrawerLayout so that it needs no app
 * screen.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pick in the drawer opens the shop list of that sub segment. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    /**
     * A bare host activity: the fragment reports picks through NavigationDrawerCallbacks, and
     * picked keeps the last one, staying -1 until a pick arrives.
     */
    public static class Host extends Activity implements NavigationDrawerCallbacks {
        int picked = -1;

        @Override
        public void onNavigationDrawerItemSelected(int position) {
            picked = position;
        }
    }

    @Test
    public void pickSetsTheSegmentAndOpensTheShopList() {
        // One segment with one sub segment is stored for Pune, so the drawer has a single group.
        ShopApp.set_session(ShopApp.SESSION_CITY, "Pune");
        ShopApp.db.insert_segment("S1", "Food", "", "N");
        ShopApp.db.insert_sub_segment("S1", "SS1", "Bakery", "N");
        // search starts at "Y" so the test can see the pick reset it to "N".
        ShopApp.set_session("search", "Y");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DrawerLayout drawer = new DrawerLayout(host);
        drawer.addView(new FrameLayout(host));
        FrameLayout pane = new FrameLayout(host);
        pane.setId(View.generateViewId());
        // DrawerLayout treats a child as a drawer only when its layout params carry a gravity;
        // this 300 px START pane holds the fragment.
        drawer.addView(pane, new DrawerLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        host.setContentView(drawer);
        NavigationDrawerFragment fragment = new NavigationDrawerFragment();
        // commitNow adds the fragment and builds its views at once, so setup and findViewById
        // below find them.
        host.getFragmentManager().beginTransaction().add(pane.getId(), fragment).commitNow();
        fragment.setup(pane.getId(), drawer, null);

        ExpandableListView list = (ExpandableListView) host.findViewById(R.id.drawerList);
        list.expandGroup(0);
        // Flat rows: "Food", then its sub segments "All" and "Bakery".
        list.performItemClick(null, 2, 0);

        assertEquals("Food", ShopApp.get_session("segmentName"));
        assertEquals("Bakery", ShopApp.get_session("subSegmentName"));
        assertEquals("N", ShopApp.get_session("search"));
        // The host callback receives 0 for this pick.
        assertEquals(0, host.picked);
        assertEquals("com.drarerex.ActivityShopList",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
