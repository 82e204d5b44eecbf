/*
 * Binds one calendar event entry into a row layout: a colored band, the title, the time in its own
 * color, and optional info, location, instructor and get-directions sections. The static
 * getViewHolder overloads delegate to the inherited class-based factory, which receives
 * convertView and the item, and setViewHolderContent fills the views looked up once in the field
 * initializers. Each optional section is shown or set to GONE on every binding, so a recycled row
 * never keeps a section from an earlier entry visible.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.schedule.CalendarEventEntry;

public final class CalendarEventViewHolder extends AbstractREViewHolder<CalendarEventEntry> {
	
	/**
	 * These lookups run as field initializers, after the superclass constructor returns, so they
	 * rely on rootView being set by then; each view is found once per holder, not once per
	 * binding.
	 */
	public final View colorBandView             = rootView.findViewById(R.id.component_event_row_view_color_band);
	public final TextView titleTextView         = rootView.findViewById(R.id.component_event_row_view_title_textview);
	public final View infoTextContainer         = rootView.findViewById(R.id.component_event_row_view_info_text_container);
	public final TextView infoTextTextView      = rootView.findViewById(R.id.component_event_row_view_info_text_textview);
	public final TextView timeTextView          = rootView.findViewById(R.id.component_event_row_view_time_textview);
	public final View locationContainer         = rootView.findViewById(R.id.component_event_row_view_location_container);
	public final TextView locationTextView      = rootView.findViewById(R.id.component_event_row_view_location_textview);
	public final View instructorContainer       = rootView.findViewById(R.id.component_event_row_view_instructor_container);
	public final TextView instructorTextView    = rootView.findViewById(R.id.component_event_row_view_instructor_textview);
	public final View directionsButton          = rootView.findViewById(R.id.subpage_school_course_time_get_directions_button);
	
	public CalendarEventViewHolder(MainViewManager mainViewManager, ViewGroup parent) {
		super(mainViewManager, parent);
	}
	
	/**
	 * Convenience overload that passes a null item to the four-argument form.
	 */
	public static CalendarEventViewHolder getViewHolder(final MainViewManager mainViewManager, final ViewGroup parent, final View convertView) {
		return getViewHolder(mainViewManager, parent, convertView, null);
	}
	
	public static CalendarEventViewHolder getViewHolder(final MainViewManager mainViewManager, final ViewGroup parent, final View convertView, @Nullable final CalendarEventEntry item) {
		return getViewHolder(CalendarEventViewHolder.class, mainViewManager, parent, convertView, item);
	}
	/**
	 * Returns only the holder's rootView, for callers that work with plain views rather than
	 * holders.
	 */
	public static View getViewHolderRootView(MainViewManager mainViewManager, ViewGroup parent, View convertView, CalendarEventEntry item) {
		return getViewHolder(mainViewManager, parent, convertView, item).rootView;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_event_row_view;
	}
	
	@Override
	public void setViewHolderContent(@Nullable CalendarEventEntry item) {
		// A null item returns before any view is touched, so the row keeps whatever it showed
		// last.
		if (item == null) {
			return;
		}
		
		colorBandView.setBackgroundColor(item.getBandColor());
		titleTextView.setText(item.getTitle());
		
		final String infoText = item.getInfoText();
		// Only null collapses the info section; an empty string keeps it visible with blank text,
		// unlike the instructor check below.
		if (infoText == null) {
			infoTextContainer.setVisibility(View.GONE);
		} else {
			infoTextContainer.setVisibility(View.VISIBLE);
			infoTextTextView.setText(infoText);
		}
		
		timeTextView.setText(item.getTime());
		timeTextView.setTextColor(item.getTimeColor());
		
		final String location = item.getLocation();
		if (location == null) {
			locationContainer.setVisibility(View.GONE);
		} else {
			locationContainer.setVisibility(View.VISIBLE);
			locationTextView.setText(location);
		}
		
		// The button shows only when the entry has a destination; the listener closes over this
		// LatLng, so a click opens directions to the coordinates of the entry that was bound when
		// the listener was set.
		final LatLng directionsDestination = item.getDirectionsDestination();
		if (directionsDestination == null) {
			directionsButton.setVisibility(View.GONE);
		} else {
			directionsButton.setVisibility(View.VISIBLE);
			directionsButton.setOnClickListener(new ActionClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {
				@Override
				public void onClickImpl(final View v, @NonNull final ClickCallback parentClickCallback) {
					controller.openDirections(directionsDestination.latitude, directionsDestination.longitude);
					// Reports the click as finished to the callback handed in by
					// ActionClickListener, once openDirections has been called.
					parentClickCallback.complete();
				}
			});
		}
		
		final String instructor = item.getInstructor();
		// Here both null and empty hide the row; for example, an instructor of "" collapses the
		// container.
		if (Utils.isStringNullOrEmpty(instructor)) {
			instructorContainer.setVisibility(View.GONE);
		} else {
			instructorContainer.setVisibility(View.VISIBLE);
			instructorTextView.setText(instructor);
		}
	}
	
}
