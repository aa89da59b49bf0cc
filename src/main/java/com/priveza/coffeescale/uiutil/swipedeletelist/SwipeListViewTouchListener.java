/*
 * Turns a press and release over a list row into a left or right swipe callback. ACTION_DOWN
 * records the x position and the row under the finger. ACTION_UP measures the horizontal distance
 * and, past a threshold, passes that row to the callback for the enabled direction. The scroll
 * listener from makeScrollListener shares the paused flag, so new presses are ignored while the
 * list is dragged; that only takes effect if the listener is installed on the same list.
 */
package com.priveza.coffeescale.uiutil.swipedeletelist;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/** Reports a horizontal swipe over a list row to the callback. */
public class SwipeListViewTouchListener implements View.OnTouchListener {
    public interface OnSwipeCallback {
        void onSwipeLeft(ListView listView, int[] reverseSortedPositions);

        void onSwipeRight(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final OnSwipeCallback callback;
    private final boolean swipeLeft, swipeRight;
    private final int slop;
    private boolean paused;
    private float downX;
    private int downPosition = ListView.INVALID_POSITION;

    public SwipeListViewTouchListener(ListView listView, OnSwipeCallback callback, boolean swipeLeft, boolean swipeRight) {
        this.listView = listView;
        this.callback = callback;
        this.swipeLeft = swipeLeft;
        this.swipeRight = swipeRight;
        slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Only the touch-scroll state pauses; fling and idle both clear the flag.
                paused = state == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paused) return false;
                downX = e.getX();
                downPosition = listView.pointToPosition((int) e.getX(), (int) e.getY());
                // Returning false leaves the press to the list, so scrolling and row clicks still
                // work.
                return false;
            case MotionEvent.ACTION_UP:
                float dx = e.getX() - downX;
                int pos = downPosition;
                // Cleared before any check, so a later release never reuses this row.
                downPosition = ListView.INVALID_POSITION;
                // The threshold is the larger of the touch slop and a third of the list width: on
                // a list 900 px wide, a 320 px move counts as a swipe and a 250 px move does not.
                if (pos == ListView.INVALID_POSITION || Math.abs(dx) < Math.max(slop, listView.getWidth() / 3)) return false;
                if (dx < 0 && swipeLeft) callback.onSwipeLeft(listView, new int[]{pos});
                else if (dx > 0 && swipeRight) callback.onSwipeRight(listView, new int[]{pos});
                else return false;
                return true;
        }
        return false;
    }
}
