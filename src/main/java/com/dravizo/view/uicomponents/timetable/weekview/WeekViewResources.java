/*
 * Reads the week view's sizes and colours from resources once, in the constructor, and hands them
 * out through getters. Four fixed constants come alongside them: the faded-hour bounds, the hour
 * count and the press delay. Dimensions come from Resources.getDimension, already converted to
 * pixels for the display. getDayWidth and getHourHeight truncate to int, while the other sizes
 * stay float. Colours use the single-argument Resources.getColor, which does not take a theme into
 * account.
 */
package com.dravizo.view.uicomponents.timetable.weekview;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.dravizo.R;

/**
 * The dimensions and colors of the week view, read once from the resources
 */
class WeekViewResources {

	//hours before this one and after getFaintedBackgroundStartHour are drawn faded
	private static final double FAINTED_BACKGROUND_END_HOUR = 7.0;
	/**
	 * With 7.0 and 19.0, the unfaded band is the 12 hours from 7:00 to 19:00. Both are hour-of-day
	 * values in the same scale as TimetableResources.epochTimeMillisToHourOfDay, where 19:30 is
	 * 19.5.
	 */
	private static final double FAINTED_BACKGROUND_START_HOUR = 19.0;
	/**
	 * Number of hour rows in a day, matching the 24 labels built by
	 * TimetableResources.getHoursString.
	 */
	private static final int HOURS_NUMBER = 24;
	//milliseconds a touched time slot waits before it is drawn pressed
	private static final long PRESSED_BACKGROUND_SWITCH_DELAY = 100;

	/**
	 * In pixels, like every float dimension below, as returned by getDimension.
	 */
	private final float dayWidth;
	private final float hourHeight;
	private final float hourLabelsWidth;
	private final float hourLabelTextSize;
	private final float dayHeaderDayNumberTextSize;
	private final float dayHeaderDayNameTextSize;
	private final float dayHeaderNumberToNamePadding;
	private final float dayHeaderTotalHeight;
	private final float specialEventsHeaderHeight;
	private final float timeSlotRoundRectRadius;
	private final float dayLineWidth;
	private final float hourLineWidth;
	private final float halfHourLineWidth;
	private final int hourLineColor;
	private final int halfHourLineColor;
	private final int dayHeaderBackgroundColor;
	private final int dayHeaderTextColor;
	private final int dayHeaderTodayTextColor;
	private final int dayHeaderPressedBackgroundColor;
	private final int timeSlotPressedBackgroundColor;
	private final int faintedHourBackgroundColor;
	private final int hourBackgroundColor;
	private final int hourTextColor;

	/**
	 * Silences the deprecation warning of the single-argument getColor, which is replaced by a
	 * theme-aware overload on newer API levels.
	 */
	@SuppressWarnings("deprecation")
	WeekViewResources(@NonNull Resources resources) {
		this.dayWidth = resources.getDimension(R.dimen.weekview_day_width);
		this.hourHeight = resources.getDimension(R.dimen.weekview_hour_height);
		this.hourLabelsWidth = resources.getDimension(R.dimen.weekview_hour_labels_width);
		this.hourLabelTextSize = resources.getDimension(R.dimen.weekview_hour_label_text_size);
		this.dayHeaderDayNumberTextSize = resources.getDimension(R.dimen.weekview_day_header_number_text_size);
		this.dayHeaderDayNameTextSize = resources.getDimension(R.dimen.weekview_day_header_name_text_size);
		this.dayHeaderNumberToNamePadding = resources.getDimension(R.dimen.weekview_day_header_number_to_name_padding);
		this.dayHeaderTotalHeight = resources.getDimension(R.dimen.weekview_header_day_label_height);
		this.specialEventsHeaderHeight = resources.getDimension(R.dimen.weekview_header_special_events_height);
		this.timeSlotRoundRectRadius = resources.getDimension(R.dimen.weekview_header_timeslot_round_rect_radius);
		this.dayLineWidth = resources.getDimension(R.dimen.weekview_day_line_width);
		this.hourLineWidth = resources.getDimension(R.dimen.weekview_hour_line_width);
		this.halfHourLineWidth = resources.getDimension(R.dimen.weekview_half_hour_line_width);
		this.hourLineColor = resources.getColor(R.color.weekview_hour_line_color);
		this.halfHourLineColor = resources.getColor(R.color.weekview_half_hour_line_color);
		this.dayHeaderBackgroundColor = resources.getColor(R.color.weekview_header_background_color);
		this.dayHeaderTextColor = resources.getColor(R.color.weekview_day_header_text_color);
		// Today's day header takes the app's base control colour rather than a dedicated week view
		// colour.
		this.dayHeaderTodayTextColor = resources.getColor(R.color.ui_control_base_color);
		this.dayHeaderPressedBackgroundColor = resources.getColor(R.color.weekview_day_header_pressed_background_color);
		this.timeSlotPressedBackgroundColor = resources.getColor(R.color.weekview_timeslot_pressed_background_color);
		this.faintedHourBackgroundColor = resources.getColor(R.color.weekview_timeslot_fainted_hour_background_color);
		this.hourBackgroundColor = resources.getColor(R.color.weekview_timeslot_hour_background_color);
		this.hourTextColor = resources.getColor(R.color.weekview_hour_text_color);
	}

	int getDayWidth() {
		// The cast drops the fraction: a 96.7 pixel dimension gives 96.
		return (int) this.dayWidth;
	}

	int getHourHeight() {
		// Truncated the same way, so an hour height of 60.5 pixels gives 60.
		return (int) this.hourHeight;
	}

	float getHourLabelsWidth() {
		return this.hourLabelsWidth;
	}

	float getHourLabelTextSize() {
		return this.hourLabelTextSize;
	}

	float getDayHeaderDayNumberTextSize() {
		return this.dayHeaderDayNumberTextSize;
	}

	float getDayHeaderDayNameTextSize() {
		return this.dayHeaderDayNameTextSize;
	}

	float getDayHeaderNumberToNamePadding() {
		return this.dayHeaderNumberToNamePadding;
	}

	float getDayHeaderTotalHeight() {
		return this.dayHeaderTotalHeight;
	}

	float getSpecialEventsHeaderHeight() {
		return this.specialEventsHeaderHeight;
	}

	float getTimeSlotRoundRectRadius() {
		return this.timeSlotRoundRectRadius;
	}

	float getDayLineWidth() {
		return this.dayLineWidth;
	}

	float getHourLineWidth() {
		return this.hourLineWidth;
	}

	float getHalfHourLineWidth() {
		return this.halfHourLineWidth;
	}

	int getHourLineColor() {
		return this.hourLineColor;
	}

	int getHalfHourLineColor() {
		return this.halfHourLineColor;
	}

	int getDayHeaderBackgroundColor() {
		return this.dayHeaderBackgroundColor;
	}

	int getDayHeaderTextColor() {
		return this.dayHeaderTextColor;
	}

	int getDayHeaderTodayTextColor() {
		return this.dayHeaderTodayTextColor;
	}

	int getDayHeaderPressedBackgroundColor() {
		return this.dayHeaderPressedBackgroundColor;
	}

	int getTimeSlotPressedBackgroundColor() {
		return this.timeSlotPressedBackgroundColor;
	}

	int getFaintedHourBackgroundColor() {
		return this.faintedHourBackgroundColor;
	}

	int getHourBackgroundColor() {
		return this.hourBackgroundColor;
	}

	int getHourTextColor() {
		return this.hourTextColor;
	}

	/**
	 * Returns a constant rather than a resource, so it is the same on every device.
	 */
	double getFaintedBackgroundEndHour() {
		return FAINTED_BACKGROUND_END_HOUR;
	}

	double getFaintedBackgroundStartHour() {
		return FAINTED_BACKGROUND_START_HOUR;
	}

	int getHoursNumber() {
		return HOURS_NUMBER;
	}

	/**
	 * A delay of 100 milliseconds.
	 */
	long getPressedBackgroundSwitchDelay() {
		return PRESSED_BACKGROUND_SWITCH_DELAY;
	}
}
