package com.dravizo.androidutils.view.uicomponents;

import android.view.View;
import android.widget.AbsListView;

/**
 * Works as <b>AbsListView.OnScrollListener.onScroll</b>, it allows to find out the direction of a scroll (up/down) for an {@link AbsListView}.
 */
public abstract class OLLListOnScrollDiffListener implements AbsListView.OnScrollListener {
    private boolean isScrolling = false;
    /**
     * Starts at item 0 with top 0, so the first event is compared against that position.
     */
    private int lastFirstVisibleItem = 0;
    private int lastFirstChildTop = 0;


    /**
     * Called when the scroll position has changed while scrolling
     * @param dy > 0 if it's scrolling down, < 0 if it's scrolling to top
     */
    public abstract void onScrollChangedBy(int dy);
    /**
     * Called when the list is not being scrolled and the first item has moved, with the scroll position from the top
     * @param y the negated top of the first child
     */
    public abstract void onScrollFromTopChanged(int y);


    private void detectScrollChanges(AbsListView view, int firstVisibleItem) {
        View firstChild = view.getChildAt(0);

        // An empty list has no child. In that case the stored position is left unchanged.
        if (firstChild == null) {
            return;
        }

        int firstChildTop = firstChild.getTop();
        int deltaFirstVisibleItem = firstVisibleItem - this.lastFirstVisibleItem;
        int deltaFirstChildTop = firstChildTop - this.lastFirstChildTop;
        // Stored before dispatch, so the next event is compared against this one.
        this.lastFirstVisibleItem = firstVisibleItem;
        this.lastFirstChildTop = firstChildTop;

        // When not scrolling, lastFirstVisibleItem already holds the current position. The
        // from-top callback therefore fires only while item 0 is first and its top has moved.
        if (this.isScrolling) {
            if (deltaFirstVisibleItem == 0) {
                // A top moving from 0 to -30 gives dy 30, which means scrolling down.
                this.onScrollChangedBy(-deltaFirstChildTop);
            }
            else {
                // When the first visible item changes, only the direction is reported as 1 or -1,
                // not a pixel distance.
                this.onScrollChangedBy(deltaFirstVisibleItem > 0 ? 1 : -1);
            }
        }
        else if ((this.lastFirstVisibleItem == 0) && (deltaFirstChildTop != 0)) {
            // The first item is displayed and has moved without a user scroll
            this.onScrollFromTopChanged(-this.lastFirstChildTop);
        }
    }


    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Final so that subclasses cannot skip the position tracking.
        this.detectScrollChanges(view, firstVisibleItem);
    }
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both touch scrolling and flinging count as scrolling.
        this.isScrolling = scrollState != SCROLL_STATE_IDLE;
        if (scrollState == SCROLL_STATE_IDLE) {
            // isScrolling is already false here, so this check can only produce
            // onScrollFromTopChanged.
            this.detectScrollChanges(view, view.getFirstVisiblePosition());
        }
    }
}
