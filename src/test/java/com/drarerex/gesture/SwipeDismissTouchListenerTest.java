/*
 * Checks SwipeDismissTouchListener on a single 400 by 100 px view inside a FrameLayout. A quick
 * drag past the middle must trigger onDismiss, while a short, slow drag must leave the view at its
 * place. The callbacks allow every dismissal and set dismissed when onDismiss runs. drag sends a
 * press, two moves and a release through dispatchTouchEvent, then idles the main looper for a
 * second so that any slide or spring-back animation finishes.
 */
package com.drarerex.gesture;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissTouchListenerTest {

    private View row;
    private boolean dismissed;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout list = new FrameLayout(activity);
        row = new View(activity);
        list.addView(row, new FrameLayout.LayoutParams(400, 100));
        activity.setContentView(list);
        // Layout is finished before the listener is attached, so the row already has its 400 px
        // width.
        shadowOf(getMainLooper()).idle();
        row.setOnTouchListener(new SwipeDismissTouchListener(row, null,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    @Override
                    public void onDismiss(View view, Object token) {
                        dismissed = true;
                    }
                }));
    }

    /** Presses at x 10, moves to toX over the given time and lets go there. */
    private void drag(float toX, long millis) {
        touch(MotionEvent.ACTION_DOWN, 10, 0);
        // For drag(300, 100), the middle move lands at x 155 at 50 ms.
        touch(MotionEvent.ACTION_MOVE, (10 + toX) / 2, millis / 2);
        touch(MotionEvent.ACTION_MOVE, toX, millis);
        touch(MotionEvent.ACTION_UP, toX, millis);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(int action, float x, long time) {
        // The down time is 0, so each event time counts from the press; y 50 is the vertical
        // middle of the 100 px row.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 50, 0);
        row.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipePastHalfTheRowDismissesIt() {
        drag(300, 100);
        assertTrue(dismissed);
    }

    @Test
    public void shortSlowDragSpringsBack() {
        // 60 px over 800 ms means 50 px from the press point, at about 62 px per second. The
        // translation must then return to 0.
        drag(60, 800);
        assertFalse(dismissed);
        assertEquals(0f, row.getTranslationX(), 0f);
    }
}
