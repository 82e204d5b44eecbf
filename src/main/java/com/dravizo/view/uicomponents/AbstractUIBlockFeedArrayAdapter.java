/*
 * Adapter for feeds of UI block parameter objects, which turns each item into a row view through
 * UIBlocksContainer. Subclasses pass the parameter classes they show. Each listed class gets its
 * own view type, so the list reuses rows only between items of the same class.
 */
package com.dravizo.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

public abstract class AbstractUIBlockFeedArrayAdapter extends AbstractFeedArrayAdapter<AbstractUIBParams> {

	@NonNull
	private final MainActivity mainActivity;

	@NonNull
	private final Class<? extends AbstractUIBParams>[] viewTypes;

	public AbstractUIBlockFeedArrayAdapter(@NonNull MainActivity mainActivity, ListView listView, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		super(mainActivity, listView);
		this.mainActivity = mainActivity;

		this.viewTypes = viewTypes;
	}

	public AbstractUIBlockFeedArrayAdapter(@NonNull MainActivity mainActivity, PullToRefreshListViewContainer listViewContainer, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		super(mainActivity, listViewContainer);
		this.mainActivity = mainActivity;

		this.viewTypes = viewTypes;
	}

	@Override
	protected View createView(int _position, AbstractUIBParams o, ViewGroup parent, View _convertView) {
		// The view is built from getItem(_position), not from the passed o.
		AbstractUIBParams cItem = this.getItem(_position);
		return UIBlocksContainer.getAsViewHolder(this.mainActivity, cItem, _convertView).getInflatedView();
	}

	@Override
	public final int getItemViewType(int _position) {

		AbstractUIBParams item = this.getItem(_position);
		// Type 0 covers null items and any unlisted class. Matching is by exact class, so a
		// subclass of a listed class also gets 0. With viewTypes {A, B}, a B item gives 2 and
		// getViewTypeCount gives 3.
		if (item == null) return 0;

		for (int i = 0; i < this.viewTypes.length; i++) {
			if (this.viewTypes[i] == item.getClass()) {
				return 1 + i;
			}
		}

		return 0;
	}

	@Override
	public final int getViewTypeCount() {
		// default + any others
		return 1 + this.viewTypes.length;
	}

}
