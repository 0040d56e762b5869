/*
 * Scroll callback that turns the swipe-refresh gesture on or off as the list moves.
 */
package com.pritatra.massagechaircomm.ui.function.adpater;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/** Lets the list's SwipeRefreshLayout refresh only while the first item is at the top. */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final SwipeRefreshLayout mSwipeView;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
        mSwipeView = swipeView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        // On only when item 0 is shown and its top has not moved above the list's top padding. For
        // example, item 0 scrolled partly up has top < paddingTop, so refresh is off. An empty
        // list has no child, so refresh stays on.
        mSwipeView.setEnabled(firstVisibleItem == 0
                && (first == null || first.getTop() >= view.getPaddingTop()));
    }
}
