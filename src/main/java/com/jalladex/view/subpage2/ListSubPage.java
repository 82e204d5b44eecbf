/*
 * Base for sub pages that show a list in a recycler view. Subclasses supply the adapter through
 * createAdapter, react to taps through onItemClicked, and push data through showItems. showItems
 * replaces the whole list on the UI thread.
 */
package com.jalladex.view.subpage2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import java.util.List;

public abstract class ListSubPage<T> extends SubPage {
	
	/**
	 * Created in initComponents, so showItems must only be called after that.
	 */
	protected BaseRecyclerAdapter<T> adapter;
	
	protected ListSubPage(final @NonNull MainViewManager mainViewManager) {
		super(mainViewManager);
	}

	@Override
	protected void initComponents(final View view) {
		final RERecyclerView feedRecyclerView = view.findViewById(R.id.subpage_list_and_close_listview);
		adapter = createAdapter();
		// When subclasses disallow null items, the adapter's empty item is set to null.
		if (!isNullItemAllowed()) {
			adapter.setEmptyItem(null);
		}
		feedRecyclerView.setAdapter(adapter);
		
		adapter.setItemClickListener(new ItemClickListener<T>() {
			@Override
			public void onItemClick(final @Nullable T item, final @NonNull ClickCallback callback) {
				onItemClicked(item);
				// The click is completed right after onItemClicked returns, whether or not the
				// subclass did anything.
				callback.complete();
			}
		});
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_close;
	}

	protected boolean isNullItemAllowed() {
		return true;
	}

	protected abstract @NonNull BaseRecyclerAdapter<T> createAdapter();

	protected void onItemClicked(final @Nullable T item) {}

	/**
	 * Clears the list and then adds the given items in order. A null list leaves the list empty.
	 */
	protected void showItems(final @Nullable List<T> items) {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
				if (items != null) {
					for (final T item : items) {
						adapter.addItem(item);
					}
				}

				adapter.notifyDataSetChanged();
			}
		});
	}
	
}
