package com.jalladex.androidutils.view.uicomponents.listview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

/**
 * A feed list adapter whose rows tell their view type, whether they are highlighted or selected,
 * and whether they can be clicked. Its rows carry no id of their own (as attendance logs), so
 * every row received is kept: none is taken for a duplicate.
 */
public abstract class AbstractFeedArrayAdapter<T> extends com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter<T> {
	
	public AbstractFeedArrayAdapter(Activity activity, ListView listView) {
		super(activity, listView);
	}
	
	/**
	 * @return the view type of the row, 0 or more
	 */
	protected abstract int getViewTypeOf(T obj);
	
	protected abstract boolean isItemHighlighted(T obj);
	
	protected abstract boolean isItemSelected(T obj);
	
	@Override
	protected int getObjectId(T obj) {
		return 0;
	}
	
	@Override
	protected boolean isDuplicateObject(T obj) {
		return false;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getViewTypeOf(getItem(position));
	}
	
	protected boolean isItemClickable(int position) {
		return getItem(position) != null;
	}
	
	@Override
	protected boolean ollIsEnabled(int position) {
		return isItemClickable(position);
	}
	
	/**
	 * A highlighted row is shown activated, a selected one selected.
	 */
	@Override
	@NonNull
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		View row = super.ollGetView(position, convertView, parent);
		T item = getItem(position);
		row.setActivated(isItemHighlighted(item));
		row.setSelected(isItemSelected(item));
		return row;
	}
}
