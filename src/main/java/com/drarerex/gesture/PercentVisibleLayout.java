package com.drarerex.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that, whenever something in its window scrolls, reports which of its edges are
 * in view and what percentage of its height and width shows, measured against its parent's
 * visible area.
 * <p>
 * Each edge code is a sum of flags, one axis at a time:
 * <ul>
 * <li>{@code fromHeight}: {@link #TOP_IN_VIEW} 1, {@link #TOP_SCROLLED_OUT} 2 (the top edge has
 * scrolled out above the visible area), {@link #BOTTOM_SCROLLED_OUT} 4 (the bottom edge has too),
 * {@link #BOTTOM_IN_VIEW} 8;</li>
 * <li>{@code fromWidth}: the same values for the left edge (1, 2) and the right edge (4, 8), where
 * "scrolled out" means out past the left side.</li>
 * </ul>
 * So {@code fromHeight == 6} means the whole layout has scrolled out of view above the visible area
 * (percentageHeight 0): what it holds (on the shop detail page, the shop name) is off the screen,
 * which is when that page shows the name in its title bar. Fully in view is 9, the top cut off
 * with the bottom still showing is 10, the bottom not yet scrolled in is 1, and a layout still
 * wholly below the visible area is 0.
 */
public class PercentVisibleLayout extends RelativeLayout {

    public static final int TOP_IN_VIEW = 1;
    public static final int TOP_SCROLLED_OUT = 2;
    public static final int BOTTOM_SCROLLED_OUT = 4;
    public static final int BOTTOM_IN_VIEW = 8;

    public interface OnVisibilityPercentChanged {
        void onVisibilityChange(int fromHeight, int fromWidth, int percentageHeight, int percentageWidth);
    }

    private OnVisibilityPercentChanged mListener;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    report();
                }
            };

    public PercentVisibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityPercentChangedListener(OnVisibilityPercentChanged listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    private void report() {
        if (mListener == null || getHeight() == 0 || getWidth() == 0) {
            return;
        }
        Rect visible = new Rect();
        ((View) getParent()).getGlobalVisibleRect(visible);
        int[] location = new int[2];
        getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + getWidth();
        int bottom = top + getHeight();

        int shownHeight = Math.max(0, Math.min(bottom, visible.bottom) - Math.max(top, visible.top));
        int shownWidth = Math.max(0, Math.min(right, visible.right) - Math.max(left, visible.left));
        mListener.onVisibilityChange(
                edges(top, bottom, visible.top, visible.bottom),
                edges(left, right, visible.left, visible.right),
                shownHeight * 100 / getHeight(),
                shownWidth * 100 / getWidth());
    }

    /** The edge code of one axis: the layout spans start..end, the visible area from..to. */
    private static int edges(int start, int end, int from, int to) {
        int code = 0;
        if (start < from) {
            code += TOP_SCROLLED_OUT;
        } else if (start < to) {
            code += TOP_IN_VIEW;
        }
        if (end <= from) {
            code += BOTTOM_SCROLLED_OUT;
        } else if (end <= to) {
            code += BOTTOM_IN_VIEW;
        }
        return code;
    }
}
