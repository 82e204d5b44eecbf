/*
 * Presents a wrapped ListAdapter's items in reverse order by turning each incoming position p into
 * count - 1 - p before delegating. Observers register on the wrapped adapter itself, so its change
 * notifications reach the list directly, while count, view type count, stable ids and emptiness
 * pass through unchanged.
 */
package com.dravizo.androidutils;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Shows the items of the wrapped adapter in reverse order (its last item first). The list
 * follows the wrapped adapter's data changes.
 */
public class InvertedListAdapter implements ListAdapter {

	@NonNull
	private final ListAdapter adapter;

	public InvertedListAdapter(@NonNull ListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * With 5 items, position 0 maps to 4 and position 4 to 0. The count is read on every call, so
	 * the mapping follows the wrapped data as it changes.
	 */
	private int toWrappedPosition(int position) {
		return this.adapter.getCount() - 1 - position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return this.adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return this.adapter.isEnabled(this.toWrappedPosition(position));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		this.adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		this.adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return this.adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return this.adapter.getItem(this.toWrappedPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return this.adapter.getItemId(this.toWrappedPosition(position));
	}

	@Override
	public boolean hasStableIds() {
		return this.adapter.hasStableIds();
	}

	/**
	 * A recycled convertView fits here because getItemViewType maps positions the same way.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.adapter.getView(this.toWrappedPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return this.adapter.getItemViewType(this.toWrappedPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return this.adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return this.adapter.isEmpty();
	}
}
