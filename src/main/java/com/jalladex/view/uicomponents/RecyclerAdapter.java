package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.jalladex.controller.mainactivity.MainActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * UI block adapter of a paged list of objects: loads the first page on refresh, and the next page
 * when the last row is shown, until a page comes back shorter than asked (no more objects). Each
 * object is shown as the UI block of its params; an object whose id is already listed is skipped.
 */
public abstract class RecyclerAdapter<T> extends UIBlockAdapter {

	/**
	 * Gives the stable id of the object associated with a row
	 */
	public interface ItemIdProvider<O> {
		long getItemId(@NonNull O object);
	}

	private final Set<Integer> loadedIds = new HashSet<Integer>();

	// Objects loaded so far, so that the next page starts after them
	private int loadedCount = 0;

	private boolean loading = false;

	private boolean endReached = false;

	// Incremented on each refresh: results of a page requested before it are dropped
	private int generation = 0;

	@SafeVarargs
	public RecyclerAdapter(@NonNull MainActivity activity, @NonNull RecyclerView recyclerView, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		super(activity, viewTypes);
	}

	/**
	 * Sets itself as the adapter of the pull list; pulling it reloads the list
	 */
	@SafeVarargs
	public RecyclerAdapter(@NonNull MainActivity activity, @NonNull final REPullRecyclerView pullRecyclerView, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		super(activity, viewTypes);
		pullRecyclerView.setAdapter(this);
		pullRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				RecyclerAdapter.this.refresh(new Runnable() {
					@Override
					public void run() {
						pullRecyclerView.setRefreshing(false);
					}
				});
			}
		});
	}

	/**
	 * Loads the objects from index start to index end (both included, the first object is at index
	 * 1), and hands them to the callback
	 */
	protected abstract void loadPage(int start, int end, @NonNull ItemLoadCallback<T> callback);

	protected abstract int getObjectId(@NonNull T object);

	/**
	 * @return the params of the row showing the object, or null to not show it
	 */
	@Nullable
	protected abstract AbstractUIBParams createItemParams(@NonNull T object);

	protected int getPageSize() {
		return 20;
	}

	protected int getInitialPageSize() {
		return this.getPageSize();
	}

	/**
	 * @return the view shown instead of the rows when there is no object, or null for none
	 */
	@Nullable
	protected View createEmptyView() {
		return null;
	}

	/**
	 * Runs the runnable on the UI thread, after the tasks already posted there
	 */
	public void postToUi(@NonNull Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * @return the view shown after the rows when a page could not be loaded, or null for none
	 */
	@Nullable
	protected View createRetryView() {
		return null;
	}

	/**
	 * @return a footer showing the text, whose click reloads the list
	 */
	@NonNull
	protected final View createFooterTextView(@NonNull Activity activity, @NonNull String text) {
		return AbstractFeedArrayAdapter.createFooterView(activity, null, null, text, new ActionClickListener(AnalyticsHandler.getPullDownToRefreshAppAction()) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				RecyclerAdapter.this.refresh();
				callback.complete();
			}
		});
	}

	public void refresh() {
		this.refresh(null);
	}

	/**
	 * Reloads the list from its first page
	 *
	 * @param onLoaded run once the first page is shown (or failed)
	 */
	public void refresh(@Nullable Runnable onLoaded) {
		this.generation++;
		this.loading = false;
		this.endReached = false;
		this.requestPage(1, this.getInitialPageSize(), onLoaded);
	}

	/**
	 * Loads the page after the loaded objects, unless one is loading or there is no more
	 */
	public void loadNextPage() {
		if (this.loading || this.endReached) {
			return;
		}
		this.requestPage(this.loadedCount + 1, this.getPageSize(), null);
	}

	private void requestPage(final int start, final int count, @Nullable final Runnable onLoaded) {
		this.loading = true;
		final int requestGeneration = this.generation;
		this.loadPage(start, start + count - 1, new ItemLoadCallback<T>() {
			@Override
			public void onItemsLoaded(@Nullable final List<? extends T> items) {
				final boolean isCurrent = requestGeneration == RecyclerAdapter.this.generation;
				final Runnable showPage = new Runnable() {
					@Override
					public void run() {
						if (isCurrent) {
							RecyclerAdapter.this.onPageLoaded(start, count, items);
						}
						if (onLoaded != null) {
							onLoaded.run();
						}
					}
				};
				// Pages may come back on the web service's thread: the rows change on the UI thread
				if (Looper.myLooper() == Looper.getMainLooper()) {
					showPage.run();
				} else {
					RecyclerAdapter.this.postToUi(showPage);
				}
			}
		});
	}

	private void onPageLoaded(int start, int count, @Nullable List<? extends T> objects) {
		this.loading = false;
		// On failure the loaded rows are kept, followed by the retry view; the next page is asked
		// again when the last row is shown again
		if (objects == null) {
			this.setFooterView(this.createRetryView());
			return;
		}
		if (start == 1) {
			this.clear();
			this.loadedIds.clear();
			this.loadedCount = 0;
		}
		this.loadedCount += objects.size();
		this.endReached = objects.size() < count;
		for (T object : objects) {
			if (object == null || !this.loadedIds.add(this.getObjectId(object))) {
				continue;
			}
			AbstractUIBParams params = this.createItemParams(object);
			if (params != null) {
				// The row's object, which its clicks and its id are read from
				if (AbstractUIBParams.getAssociatedObject(params) == null) {
					params.setAssociatedObject(object);
				}
				this.addItem(params);
			}
		}
		this.setFooterView(this.getCount() == 0 ? this.createEmptyView() : null);
		this.notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// Showing the last row asks for the next page
		// (after the layout pass, since a page may come back at once and change the rows)
		if (this.getItemIndex(position) == this.getCount() - 1) {
			holder.itemView.post(new Runnable() {
				@Override
				public void run() {
					RecyclerAdapter.this.loadNextPage();
				}
			});
		}
	}
}
