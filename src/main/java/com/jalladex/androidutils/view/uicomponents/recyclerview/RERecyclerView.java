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

	public int getFirstVisibleIndex() {
		return this.getLinearLayoutManager().findFirstVisibleItemPosition();
	}

	public int getLastVisibleIndex() {
		return this.getLinearLayoutManager().findLastVisibleItemPosition();
	}

	/**
	 * @return the top of the first visible row, relative to the top of the list (0 or less)
	 */
	public int getFirstVisibleItemOffset() {
		View first = this.getLinearLayoutManager().findViewByPosition(this.getFirstVisibleIndex());
		return first == null ? 0 : first.getTop();
	}

	public void scrollToPositionWithOffset(int position, int offset) {
		this.getLinearLayoutManager().scrollToPositionWithOffset(position, offset);
	}
}
