/*
 * Binds a schedule drawer list entry to a row with an optional checkbox, a title, an optional
 * description and an optional settings button. Which optional parts appear depends only on what
 * the entry carries: a null checkbox listener hides the checkbox, a null description hides the
 * description and a null settings listener hides the button. The static getViewHolder returns the
 * row view, not the holder.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.jalladex.view.MainViewManager;

public final class DrawerElementViewHolder extends AbstractREViewHolder<ScheduleDrawerListEntry> {
	
	private final View     checkboxContainer          = rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox_container);
	private final CheckBox checkbox                   = rootView.findViewById(R.id.component_schedule_drawer_list_element_checkbox);
	private final TextView titleTextView              = rootView.findViewById(R.id.component_schedule_drawer_list_element_title_textview);
	private final TextView descriptionTextView        = rootView.findViewById(R.id.component_schedule_drawer_list_element_description_textview);
	private final View     settingsButton             = rootView.findViewById(R.id.component_schedule_drawer_list_element_settings_button);
	
	DrawerElementViewHolder(@NonNull MainViewManager mainViewManager, ViewGroup parent) {
		super(mainViewManager, parent);
	}
	
	public static View getViewHolder(MainViewManager mainViewManager, ViewGroup parent, View convertView, @Nullable ScheduleDrawerListEntry item) {
		return AbstractViewHolder.getViewHolderRootView(DrawerElementViewHolder.class, mainViewManager, parent, convertView, item);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_schedule_drawer_list_element;
	}
	
	@Override
	protected void setViewHolderContent(ScheduleDrawerListEntry item) {
		// A null listener means the entry has no checkbox; detaching the listener as well keeps a
		// recycled row from reacting with a listener from an earlier entry.
		if (item.onCheckedChangeListener == null) {
			checkboxContainer.setVisibility(View.GONE);
			checkbox.setOnCheckedChangeListener(null);
		} else {
			checkboxContainer.setVisibility(View.VISIBLE);
			// The listener is removed before setChecked because CheckBox calls its
			// OnCheckedChangeListener on a state change; otherwise binding a recycled row would
			// fire the previous or the new listener as if the user had toggled it.
			checkbox.setOnCheckedChangeListener(null);
			checkbox.setChecked(item.checkboxChecked);
			checkbox.setOnCheckedChangeListener(item.onCheckedChangeListener);
		}
		
		titleTextView.setText(item.title);
		
		// Only null hides the description; an empty string leaves an empty line visible.
		if (item.description == null) {
			descriptionTextView.setVisibility(View.GONE);
		} else {
			descriptionTextView.setVisibility(View.VISIBLE);
			descriptionTextView.setText(item.description);
		}
		
		if (item.settingsButtonOnClickListener == null) {
			settingsButton.setVisibility(View.GONE);
		} else {
			settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setOnClickListener(item.settingsButtonOnClickListener);
		}
	}
	
}
