package com.jalladex.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * List view adapter of UI block params: each row is the UI block of its params, recycled between
 * the rows of the same params class (J twin of D's OLLUIBlockArrayAdapter, made in J's activity)
 */
public class UIBListAdapter extends OLLArrayAdapter<AbstractUIBParams> {

	@NonNull
	private final MainActivity mainActivity;

	// The params classes listed; a row's view type is the index of its params class plus 1
	@NonNull
	private final Class<? extends AbstractUIBParams>[] viewTypes;

	@SafeVarargs
	public UIBListAdapter(@NonNull MainActivity mainActivity, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		// The layout resource is not used: the rows come from UIBlocksContainer
		super(mainActivity, android.R.layout.simple_list_item_1);
		this.mainActivity = mainActivity;
		this.viewTypes = viewTypes;
	}

	@Override
	public int getItemViewType(int position) {
		AbstractUIBParams params = this.getItem(position);
		// Type 0: no params, or a params class not listed
		if (params != null) {
			for (int i = 0; i < this.viewTypes.length; i++) {
				if (this.viewTypes[i] == params.getClass()) {
					return i + 1;
				}
			}
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return this.viewTypes.length + 1;
	}

	@NonNull
	@Override
	@SuppressWarnings("unchecked")
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		return UIBlocksContainer.getAsViewHolder(this.mainActivity, this.getItem(position), convertView).getInflatedView();
	}
}
