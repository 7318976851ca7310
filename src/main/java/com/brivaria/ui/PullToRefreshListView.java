/*
 * A ListView that reads its own touch events to drive pull-down refresh through a text header, and
 * its own scroll callbacks to ask for more rows at the bottom. dispatchTouchEvent records where a
 * touch began while the first row was showing, updates the header while dragging, and calls the
 * refresh listener on a release past pullDistance. onScroll calls the more listener at most once
 * per item count while loadingMore is false. A listener that returns false must later call
 * doneRefresh or doneMore to reset the header or allow the next load.
 */
package com.brivaria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with one header row. Pulling down from the top asks the refresh listener to refresh;
 * with doMoreWhenBottom set, reaching the last row asks the more listener for more.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface PullToRefreshListViewListener {
        /** Returns true when the work is already done, so the list need not wait for done calls. */
        boolean onRefreshOrMore(PullToRefreshListView view, boolean isRefresh);
    }

    private final TextView header;
    /**
     * 60 density-independent pixels converted to pixels; on a screen density of 2.0 a drag must
     * exceed 120 px to count.
     */
    private final float pullDistance;
    /**
     * -1 means no pull is being tracked; any other value is the Y of a down that began with
     * position 0 visible.
     */
    private float startY = -1;
    private boolean doMoreWhenBottom;
    private boolean loadingMore;
    /**
     * Item count at which more rows were last requested, -1 before the first request; onScroll
     * compares against it so the same count is never asked for twice.
     */
    private int moreAtCount = -1;
    private PullToRefreshListViewListener refreshListener;
    private PullToRefreshListViewListener moreListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 60 * getResources().getDisplayMetrics().density;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        header.setText("下拉刷新");
        // The header is added as not selectable, so taps on it do nothing, but it still counts in
        // getHeaderViewsCount and in onScroll's totalItemCount.
        addHeaderView(header, null, false);
        setOnScrollListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Position 0 is the header, so a pull can start only while the header is on
                // screen; a down further down the list stores -1, and MOVE and UP then ignore the
                // gesture.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0) {
                    header.setText(ev.getY() - startY > pullDistance ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example with pullDistance 120 px: down at y=40 and up at y=170 gives 130 > 120,
                // so the refresh listener runs; up at y=150 only resets the header text.
                if (startY >= 0 && ev.getY() - startY > pullDistance && refreshListener != null) {
                    header.setText("正在刷新…");
                    if (refreshListener.onRefreshOrMore(this, true)) {
                        doneRefresh();
                    }
                } else if (startY >= 0) {
                    header.setText("下拉刷新");
                }
                startY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                break;
        }
        // The event is always passed on, so normal scrolling and item clicks still work alongside
        // the pull tracking.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with one header and 20 rows: totalItemCount is 21, and when first 15 + visible 6
        // reaches 21 the listener is asked and 21 is recorded. A later page raising the total to
        // 41 allows the next request. With only the header present, the total is not above
        // getHeaderViewsCount, so an empty list never asks.
        if (doMoreWhenBottom && !loadingMore && moreListener != null
                && totalItemCount > getHeaderViewsCount() && totalItemCount != moreAtCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Asked once per row count, so a last page that adds nothing is not asked for again.
            loadingMore = true;
            moreAtCount = totalItemCount;
            if (moreListener.onRefreshOrMore(this, false)) {
                doneMore();
            }
        }
    }

    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    public void setOnRefreshListener(PullToRefreshListViewListener listener) {
        refreshListener = listener;
    }

    public void setOnMoreListener(PullToRefreshListViewListener listener) {
        moreListener = listener;
    }

    /**
     * Only the header text tracks a refresh; no flag is kept for it.
     */
    public void doneRefresh() {
        header.setText("下拉刷新");
    }

    public void doneMore() {
        // Clearing the flag lets onScroll ask again, but only once totalItemCount differs from
        // moreAtCount.
        loadingMore = false;
    }
}
