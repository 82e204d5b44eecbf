package com.jalladex.androidutils.view.uicomponents.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list recycler view
 */
public class RERecyclerView extends RecyclerView {

	public RERecyclerView(Context context) {
		this(context, null);
	}

	public RERecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutManager(new LinearLayoutManager(context));
	}

	private LinearLayoutManager getLinearLayoutManager() {
		return (LinearLayoutManager) this.getLayoutManager();
	}

	/**
	 * @return the index of the first visible row, null when no row is shown
	 */
	@Nullable
	public Integer getFirstVisibleIndex() {
		int index = this.getLinearLayoutManager().findFirstVisibleItemPosition();
		return index == NO_POSITION ? null : index;
	}

	@Nullable
	public Integer getLastVisibleIndex() {
		int index = this.getLinearLayoutManager().findLastVisibleItemPosition();
		return index == NO_POSITION ? null : index;
	}

	/**
	 * @return the top of the first visible row, relative to the top of the list (0 or less)
	 */
	public int getFirstVisibleItemOffset() {
		View first = this.getLinearLayoutManager().findViewByPosition(this.getLinearLayoutManager().findFirstVisibleItemPosition());
		return first == null ? 0 : first.getTop();
	}

	/**
	 * Scrolls so that the row at position is the first visible one, at the top of the list
	 */
	@Override
	public void scrollToPosition(int position) {
		this.scrollToPositionWithOffset(position, 0);
	}

		public void scrollToPositionWithOffset(int position, int offset) {
		this.getLinearLayoutManager().scrollToPositionWithOffset(position, offset);
	}
}
