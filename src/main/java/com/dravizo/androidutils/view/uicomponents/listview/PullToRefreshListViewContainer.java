package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list that is refreshed by pulling it down: the refresh listener (for a feed, its adapter)
 * reloads the content and calls onRefreshComplete when done, which hides the spinner.
 */
public class PullToRefreshListViewContainer extends SwipeRefreshLayout {

	private final OLLAListView listView;

	// when the last pull gesture started (System.currentTimeMillis), 0 if none yet
	private long lastPullToRefreshStartTime = 0;

	public PullToRefreshListViewContainer(Context context) {
		this(context, null);
	}

	public PullToRefreshListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.listView = new OLLAListView(context);
		this.addView(this.listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@NonNull
	public OLLAListView getListView() {
		return this.listView;
	}

	public void setAdapter(ListAdapter adapter) {
		this.listView.setAdapter(adapter);
	}

	/**
	 * @param enabled false to keep the list from being refreshed by a pull
	 */
	public void setPullToRefreshMotionEnabled(boolean enabled) {
		this.setEnabled(enabled);
	}

	/**
	 * The refresh listener of an AndroidX page, called the same way
	 */
	public void setOnRefreshListener(@NonNull final androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener listener) {
		this.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	/**
	 * To call when the refresh started by a pull is done
	 */
	public void onRefreshComplete() {
		this.setRefreshing(false);
	}

	public void stopRefreshing() {
		this.setRefreshing(false);
	}

	public long getLastPullToRefreshStartTime() {
		return this.lastPullToRefreshStartTime;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean pullStarted = super.onInterceptTouchEvent(ev);
		// the layout takes over the touches once the pull gesture starts
		if (pullStarted) {
			this.lastPullToRefreshStartTime = System.currentTimeMillis();
		}
		return pullStarted;
	}
}
