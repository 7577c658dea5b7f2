/*
 * Lays out its children side by side, left to right, so each one is a screen of the pager.
 * snapToScreen starts a Scroller animation toward the chosen screen, and the platform's
 * computeScroll call then moves the view one frame at a time until the animation ends. curScreen
 * is shared state: snapToScreen sets it, and onMeasure uses it to put the view back on the same
 * screen after a size change.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: each child fills the whole width and is one screen; snapToScreen scrolls to
 * a screen. Screens are numbered from 0.
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Holds the running animation; computeScroll reads it on every frame.
     */
    private final Scroller scroller;
    /**
     * Set when a snap starts, not when it ends.
     */
    private int curScreen = 0;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets this view's own measure specs, so with an exact width of 1080 every
            // child measures 1080 wide.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Keeps the current screen in view after a resize without animating, e.g. screen 2 at
        // width 1080 gives scrollX 2160.
        scrollTo(curScreen * getMeasuredWidth(), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    public int getCurScreen() {
        return curScreen;
    }

    public void snapToScreen(int whichScreen) {
        // Clamps the index into range, e.g. a request for 7 with 5 children becomes 4; with no
        // children it becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Distance left to scroll, e.g. width 1080, scrollX 500 and screen 1 give 580.
        int delta = whichScreen * getWidth() - getScrollX();
        // Duration equals the distance in milliseconds, so 580 px takes 580 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        curScreen = whichScreen;
        // Requests a redraw, which lets computeScroll run.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Stays true while the animation runs; postInvalidate asks for the next frame until then.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
