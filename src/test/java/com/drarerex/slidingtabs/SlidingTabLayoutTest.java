/*
 * Checks that SlidingTabLayout and a ViewPager stay in step in both directions. setUp builds a
 * three-page pager whose pages are bare views titled Page 0 to Page 2, and places the tab layout
 * above it. It links the two with setViewPager and registers a listener that records the selected
 * page in selectedPage. The tab layout's first child is taken as the strip holding one tab view
 * per page. One test moves the pager and expects tab 2 selected, tab 0 not selected and the
 * listener told 2; the other clicks tab 1 and expects page 1.
 */
package com.drarerex.slidingtabs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    private ViewPager pager;
    private ViewGroup strip;
    /**
     * -1 until the listener reports a page.
     */
    private int selectedPage = -1;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        SlidingTabLayout tabs = new SlidingTabLayout(activity, null);
        pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the whole test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Page " + position;
            }
        });
        screen.addView(tabs);
        screen.addView(pager, new LinearLayout.LayoutParams(480, 600));
        activity.setContentView(screen);
        tabs.setViewPager(pager);
        // The listener is registered on the tab layout, not the pager, so page changes must be
        // passed on by the tab layout.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }
        });
        // Idling completes layout and the tab views before the strip is read.
        shadowOf(getMainLooper()).idle();
        strip = (ViewGroup) tabs.getChildAt(0);
    }

    @Test
    public void pagingSelectsThatTab() {
        pager.setCurrentItem(2);
        // Idling lets the page change and any strip scroll settle before selection is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        assertEquals(2, selectedPage);
    }

    @Test
    public void tabTapTurnsThePager() {
        // A tap on a tab must move the pager to that tab's index.
        strip.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
