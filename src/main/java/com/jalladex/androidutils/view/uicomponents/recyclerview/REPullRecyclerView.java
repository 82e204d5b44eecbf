package com.jalladex.androidutils.view.uicomponents.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * RERecyclerView that the user pulls down to refresh its content (through the refresh listener)
 */
public class REPullRecyclerView extends SwipeRefreshLayout {

	private final RERecyclerView recyclerView;

	public REPullRecyclerView(Context context) {
		this(context, null);
	}

	public REPullRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.recyclerView = new RERecyclerView(context);
		this.addView(this.recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public RERecyclerView getRecyclerView() {
		return this.recyclerView;
	}

	public void setAdapter(@Nullable RecyclerView.Adapter<?> adapter) {
		this.recyclerView.setAdapter(adapter);
	}

	/**
	 * @param enabled false to keep the list from being pulled (a refresh can still be shown)
	 */
	public void setPullToRefreshMotionEnabled(boolean enabled) {
		this.setEnabled(enabled);
	}
}
