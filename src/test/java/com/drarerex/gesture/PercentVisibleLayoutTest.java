/*
 * Checks the height values PercentVisibleLayout reports to its listener as the page holding it
 * scrolls. setUp builds a 300 by 400 px ScrollView over a vertical page with a 200 px header
 * followed by a 2000 px spacer, so the header can scroll fully out of view. The listener stores
 * each call's fromHeight and percentageHeight in fields that start at -1. scrollTo moves the page
 * and then dispatches the window's scroll-changed event.
 */
package com.drarerex.gesture;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PercentVisibleLayoutTest {

    private ScrollView scroll;
    /**
     * -1 shows that the listener was never called.
     */
    private int fromHeight = -1;
    private int percentageHeight = -1;

    /** A 200 px header layout at the top of a 400 px high scrolling page. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        scroll = new ScrollView(activity);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        PercentVisibleLayout header = new PercentVisibleLayout(activity, null);
        page.addView(header, new LinearLayout.LayoutParams(300, 200));
        page.addView(new View(activity), new LinearLayout.LayoutParams(300, 2000));
        scroll.addView(page);
        FrameLayout root = new FrameLayout(activity);
        root.addView(scroll, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        header.setOnVisibilityPercentChangedListener(new PercentVisibleLayout.OnVisibilityPercentChanged() {
            @Override
            public void onVisibilityChange(int fromHeight, int fromWidth, int percentageHeight, int percentageWidth) {
                PercentVisibleLayoutTest.this.fromHeight = fromHeight;
                PercentVisibleLayoutTest.this.percentageHeight = percentageHeight;
            }
        });
        // Idling the main looper completes layout, so the views have their sizes before any
        // scroll.
        shadowOf(getMainLooper()).idle();
    }

    /** Scrolls the page, then does what a device's next frame does: tells the window's scroll listeners (Robolectric draws no frame). */
    private void scrollTo(int y) {
        scroll.scrollTo(0, y);
        // Reflection is used because dispatchOnScrollChanged is not public API.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void headerScrolledOutAboveReportsSix() {
        // At 600 px the 200 px header lies wholly above the viewport, so it is 0 percent visible.
        scrollTo(600);
        assertEquals(6, fromHeight);
        assertEquals(0, percentageHeight);
    }

    @Test
    public void headerHalfShowingIsNotSix() {
        // At 100 px the upper half of the 200 px header is hidden, which gives 50 percent.
        // fromHeight is then the sum of the top-scrolled-out and bottom-in-view flags.
        scrollTo(100);
        assertEquals(PercentVisibleLayout.TOP_SCROLLED_OUT + PercentVisibleLayout.BOTTOM_IN_VIEW, fromHeight);
        assertEquals(50, percentageHeight);
    }
}
