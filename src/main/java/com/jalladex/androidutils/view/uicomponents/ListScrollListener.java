package com.jalladex.androidutils.view.uicomponents;

import android.widget.AbsListView;

/**
 * Scroll listener of a list view, told each time the first visible row changes
 */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {

	private int firstVisiblePosition = -1;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem != this.firstVisiblePosition) {
			this.firstVisiblePosition = firstVisibleItem;
			this.onScrollChanged(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * @param position the first visible row
	 */
	public abstract void onScrollChanged(int position);
}
