package com.jalladex.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

/**
 * Feed of UI block params loaded page by page: each row is the UI block of its params (J twin of
 * D's AbstractUIBlockFeedArrayAdapter, made in J's activity). Subclasses load a page and hand the
 * rows to deliverItems (null for a failed load).
 */
public abstract class CoreqDetailPage extends AbstractFeedArrayAdapter<AbstractUIBParams> {
	
	@NonNull
	private final MainActivity mainActivity;
	
	// The params classes listed; a row's view type is the index of its params class plus 1
	@NonNull
	private final Class<? extends AbstractUIBParams>[] viewTypes;
	
	@SafeVarargs
	public CoreqDetailPage(@NonNull MainActivity mainActivity, @NonNull PullToRefreshListViewContainer listViewContainer, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		super(mainActivity, listViewContainer);
		this.mainActivity = mainActivity;
		this.viewTypes = viewTypes;
	}
	
	/** Loads the rows from start to end (1-based) and hands them to deliverItems. */
	protected abstract void loadPage(int start, int end, @NonNull Runnable preRunnable, @NonNull Runnable postRunnable);
	
	protected abstract int getRowId(@NonNull AbstractUIBParams params);
	
	protected final void deliverItems(int start, int end, Runnable preRunnable, Runnable postRunnable, @Nullable List<AbstractUIBParams> items) {
		queryResult(start, end, preRunnable, postRunnable, items);
	}
	
	/** Clears the list and loads it again from the first page. */
	public void refreshAll() {
		refreshMostRecent();
	}
	
	/** The rows that count for paging. */
	protected int getTotalCount() {
		return getCount();
	}
	
	/** Whether more pages are loaded when the last row shows. */
	protected boolean isPaginated(int totalCount) {
		return true;
	}
	
	/** The footer shown when the list is empty; none by default. */
	@Nullable
	protected View createEmptyView() {
		return null;
	}
	
	@Override
	protected final View getEmptyStateFooterView() {
		return createEmptyView();
	}
	
	@Override
	protected final void refreshQuery(int start, int end, Runnable preRunnable, Runnable postRunnable) {
		loadPage(start, end, preRunnable, postRunnable);
	}
	
	@Override
	protected final int getObjectId(AbstractUIBParams params) {
		return getRowId(params);
	}
	
	@NonNull
	@Override
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		if (!isPaginated(getTotalCount())) {
			endReached = true;
		}
		return super.ollGetView(position, convertView, parent);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected View createView(int position, AbstractUIBParams params, ViewGroup parent, View convertView) {
		return UIBlocksContainer.getAsViewHolder(mainActivity, params, convertView).getInflatedView();
	}
	
	@Override
	public int getItemViewType(int position) {
		AbstractUIBParams params = getItem(position);
		// Type 0: no params, or a params class not listed
		if (params != null) {
			for (int i = 0; i < viewTypes.length; i++) {
				if (viewTypes[i] == params.getClass()) {
					return i + 1;
				}
			}
		}
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypes.length + 1;
	}
}
