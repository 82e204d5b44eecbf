/*
 * Renders one special event from the week view as a day-header strip, tinting a background, a
 * color marker and the title text from the event's single color.
 */
package com.jalladex.view.uicomponents.legacyvh;

import app.core.ui.ViewUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.timetable.weekview.WeekViewAdapter;

public final class DayHeaderSpecialEventViewHolder extends AbstractREViewHolder<WeekViewAdapter.WeekViewEvent> {
	private final View backgroundView = rootView.findViewById(R.id.component_day_header_special_event_view_background);
	private final View colorView = rootView.findViewById(R.id.component_day_header_special_event_view_color_view);
	private final TextView textView = rootView.findViewById(R.id.component_day_header_special_event_view_textview);
	
	DayHeaderSpecialEventViewHolder(@NonNull MainViewManager mainViewManager, ViewGroup parent) {
		super(mainViewManager, parent);
	}
	
	/**
	 * Returns the bound row view from the inherited class-based factory, passing convertView and
	 * the item through to it.
	 */
	public static View getViewHolderRootView(MainViewManager mainViewManager, ViewGroup parent, View convertView, WeekViewAdapter.WeekViewEvent item) {
		return getViewHolderRootView(DayHeaderSpecialEventViewHolder.class, mainViewManager, parent, convertView, item);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_day_header_special_event_view;
	}
	
	@Override
	protected void setViewHolderContent(WeekViewAdapter.WeekViewEvent item) {
		// The background uses the event color passed through ViewUtils.adjustAlpha with 0.5F,
		// while the marker and the text use it unchanged, so all three share one hue; item must be
		// non-null here, because it is read without a check.
		backgroundView.setBackgroundColor(ViewUtils.adjustAlpha(item.color, 0.5F));
		
		colorView.setBackgroundColor(item.color);
		textView.setTextColor(item.color);
		textView.setText(item.title);
	}
}
