/*
 * A ViewPager whose swipe handling can be switched off at run time through setPagingEnabled;
 * paging starts enabled.
 */
package com.garravio.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The home pager; with paging disabled it ignores swipes, so only the tabs change pages. */
public class HomeViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off, the pager neither consumes touches here nor intercepts them below, so
        // its children still receive them.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
