package com.jalladex.view.schedule;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/**
 * An event as a calendar event row shows it: its colour band, title, optional info line, time,
 * optional location (with directions) and instructor.
 */
public interface CalendarEventEntry {
	@ColorInt int getBandColor();
	String getTitle();
	/** Null hides the info line. */
	@Nullable String getInfoText();
	String getTime();
	@ColorInt int getTimeColor();
	/** Null hides the location. */
	@Nullable String getLocation();
	/** Null hides the directions button. */
	@Nullable LatLng getDirectionsDestination();
	@Nullable String getInstructor();
}
