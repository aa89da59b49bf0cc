// Stand-in for pull-to-refresh's PullToRefreshListView: a ListView that refreshes on a pull and reports its last item.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }

    /** The listener hears each time the last item comes into view. */
    public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
        // The listener becomes the list's own scroll listener, so a later setOnScrollListener on
        // the list replaces it, whereas the library keeps its own scroll listener and forwards
        // events to the one the app sets.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !lastItemVisible && listener != null) {
                    listener.onLastItemVisible();
                }
                lastItemVisible = visible;
            }
        });
    }
}
