package com.dravizo.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;

/**
 * A list whose rows may start with a title (see SlidingTitleListViewAdapter): the title of the
 * section shown at the top stays pinned over the list, and is pushed up by the next title as it
 * scrolls in.
 */
public abstract class AbstractSlidingTitleListViewContainer extends FrameLayout {

	/**
	 * The row layout of a SlidingTitleListViewAdapter (its title, then its content)
	 */
	public static class ASTLVLinearLayout extends LinearLayout {

		public ASTLVLinearLayout(Context context) {
			super(context);
		}
	}

	private final OLLAListView listView;

	// holds the pinned title view
	private final FrameLayout externalTitleContainer;

	@Nullable private SlidingTitleListViewAdapter<?> adapter = null;
	@Nullable private View externalTitleView = null;
	// the adapter position of the pinned title, -1 for none
	private int externalTitlePosition = -1;

	public AbstractSlidingTitleListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.listView = new OLLAListView(context) {
			@Override
			public void setAdapter(ListAdapter adapter) {
				super.setAdapter(adapter);
				AbstractSlidingTitleListViewContainer.this.setAdapter(adapter);
			}
		};
		this.addView(this.listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		this.externalTitleContainer = new FrameLayout(context);
		this.addView(this.externalTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		this.listView.addOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				AbstractSlidingTitleListViewContainer.this.updateExternalTitleView();
			}
		});
	}

	@NonNull
	public OLLAListView getListView() {
		return this.listView;
	}

	private void setAdapter(@Nullable ListAdapter adapter) {
		if (adapter instanceof SlidingTitleListViewAdapter) {
			this.adapter = (SlidingTitleListViewAdapter<?>) adapter;
			this.adapter.setSlidingTitleListViewContainer(this);
		}
		else {
			this.adapter = null;
		}
		this.updateExternalTitleViewFromScratch();
	}

	/**
	 * Rebuilds the pinned title, for when the content of the list changed
	 */
	public void updateExternalTitleViewFromScratch() {
		this.externalTitlePosition = -1;
		this.updateExternalTitleView();
	}

	private void updateExternalTitleView() {
		int firstVisiblePosition = this.listView.getFirstVisiblePosition() - this.listView.getHeaderViewsCount();
		int titlePosition = (this.adapter == null || this.listView.getChildCount() == 0) ? -1 : this.adapter.getFirstPrecedingTitleIndex(firstVisiblePosition);
		if (titlePosition == -1) {
			this.externalTitleContainer.setVisibility(View.GONE);
			return;
		}
		this.externalTitleContainer.setVisibility(View.VISIBLE);

		if (titlePosition != this.externalTitlePosition) {
			this.externalTitlePosition = titlePosition;
			View titleView = this.adapter.getTitleView(titlePosition, this.externalTitleView, this.externalTitleContainer);
			if (titleView != this.externalTitleView) {
				if (this.externalTitleView != null) {
					this.externalTitleContainer.removeView(this.externalTitleView);
					this.adapter.recycleTitleView(this.externalTitleView);
				}
				if (titleView.getParent() instanceof ViewGroup) {
					((ViewGroup) titleView.getParent()).removeView(titleView);
				}
				this.externalTitleContainer.addView(titleView);
				this.externalTitleView = titleView;
			}
		}

		// the next title, once it reaches the pinned one, pushes it up
		int translation = 0;
		int nextTitlePosition = this.adapter.getFirstFollowingTitleIndex(firstVisiblePosition);
		if (nextTitlePosition != -1) {
			View nextRow = this.listView.getChildAt(nextTitlePosition - firstVisiblePosition);
			if (nextRow != null) {
				translation = Math.min(0, nextRow.getTop() - this.externalTitleContainer.getHeight());
			}
		}
		this.externalTitleContainer.setTranslationY(translation);
	}
}
