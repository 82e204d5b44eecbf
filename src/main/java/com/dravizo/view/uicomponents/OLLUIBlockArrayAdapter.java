/*
 * Lists UI block parameter objects, giving each exact parameter class its own list view type so
 * that recycled rows only come back for items of the same class. Row views are built through
 * UIBlocksContainer.
 */
package com.dravizo.view.uicomponents;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

public class OLLUIBlockArrayAdapter extends OLLArrayAdapter<AbstractUIBParams> {
	
	@NonNull
	private final MainActivity mainActivity;
	
	/**
	 * list of view types
	 */
	@NonNull
	private final Class<? extends AbstractUIBParams>[] viewTypes;
	
	/**
	 * Constructor
	 * 
	 * @param mainActivity the main activity
	 * @param possibleUIBTypes the possible UIB types
	 */
	public OLLUIBlockArrayAdapter(@NonNull MainActivity mainActivity, @NonNull Class<? extends AbstractUIBParams> ... possibleUIBTypes) {
		super(mainActivity, android.R.layout.simple_list_item_1 /* resource not used */ );
		this.mainActivity = mainActivity;
		this.viewTypes = possibleUIBTypes;
	}
	
	@Override
	public final int getItemViewType(int position) {
		AbstractUIBParams uiBParams = this.getItem(position);
		if(uiBParams == null) {
			return 0;
		}
		
		// Classes must match exactly, so a subclass of a listed type falls to type 0. With
		// viewTypes {A, B}, a B item returns 2.
		for(int i = 0; i < this.viewTypes.length; i++) {
			if(this.viewTypes[i] == uiBParams.getClass()) {
				return i + 1; //the view type
			}
		}
		
		//we didn't find the view type
		//return 0
		return 0;
	}
	
	@Override
	public final int getViewTypeCount() {
		// The extra slot covers type 0, which is used for null items and unlisted classes. Two
		// listed classes give a count of 3.
		return this.viewTypes.length + 1;
	}

	@NonNull
	@Override
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		AbstractUIBParams uiBParams = this.getItem(position);
		
		// convertView is handed on so the container can reuse a recycled row.
		return UIBlocksContainer.getAsViewHolder(this.mainActivity, uiBParams, convertView).getInflatedView();
	}
}
