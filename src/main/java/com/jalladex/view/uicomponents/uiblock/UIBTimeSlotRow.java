/*
 * Renders one schedule time slot as a row with a coloured dot, a title, time text and two
 * description lines, and offers static helpers that other views can call. applyParams reads the
 * slot from Params and derives the dot colour with getColor and the time text with getTimeText. A
 * null slot gives an empty row with the neutral theme colour. getOnTimeSlotClickAction maps a
 * schedule item to the page or calendar view it opens, and returns null for items that are not
 * clickable.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import app.core.ui.theme.ThemeUtils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.jalladex.controller.service.data.schedule.items.timeslot.CourseTimeSlot;
import com.jalladex.controller.service.schedule.model.calendar.items.EventItem;
import com.jalladex.controller.service.data.schedule.items.timeslot.ScheduleEntry;
import com.jalladex.controller.service.schedule.model.calendar.items.ScheduleItem;
import com.jalladex.controller.service.data.schedule.items.timeslot.SystemEventTimeSlot;
import com.jalladex.controller.service.schedule.model.calendar.items.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.userevent.UserEventDisplayPage;
import com.jalladex.view.course.examtimes.SchoolCourseHomePage;
import com.jalladex.view.events.EventDetailPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBTimeSlotRow extends AbstractUIB<UIBTimeSlotRow.Params> {
	
	private View dotView;
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView description1TextView;
	private TextView description2TextView;
	
	public UIBTimeSlotRow(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull UIBTimeSlotRow.Params params) {
		super.applyParams(params);
		// A null slot is allowed; each value derived below falls back to empty text, null time
		// text or the neutral colour.
		TimeSlot timeSlot = params.timeSlot;
		
		//set next UI state
		ViewUtils.setBackground(dotView, new CircleDrawable(getColor(timeSlot)));
		
		String titleText        = timeSlot == null ? "" : timeSlot.getTitle();
		String timeText         = getTimeText(timeSlot);
		String description1Text = timeSlot == null ? "" : timeSlot.getFirstDescription();
		String description2Text = timeSlot == null ? "" : timeSlot.getSecondDescription();
		
		// The title goes through the plain setter, while the time and both description lines go
		// through the visibility variant.
		AbstractUIB.setTextViewText(titleTextView, null,         titleText);
		AbstractUIB.setTextViewTextWithVisibily(timeTextView, null,        timeText);
		AbstractUIB.setTextViewTextWithVisibily(description1TextView, null,description1Text);
		AbstractUIB.setTextViewTextWithVisibily(description2TextView, null,description2Text);
		
	}
	
	/**
	 * @param timeSlot can be null
	 */
	private @ColorInt int getColor(@Nullable TimeSlot timeSlot) {
		// A null slot and a slot without its own colour both fall back to the theme's neutral
		// colour.
		Integer color = timeSlot == null ? null : timeSlot.getColor();
		if (color == null) {
			color = ThemeUtils.getNeutralColor(context);
		}
		return color;
	}
	
	
	/**
	 * @param _timeSlot can be null
	 * @return a Runnable to be ran when clicking on the view associated with the given _timeSlot or null if this timeslot is not a clickable type.
	 */
	public static @Nullable Runnable getOnTimeSlotClickAction(@NonNull MainViewManager _mainView, @Nullable ScheduleItem _timeSlot) {
		// The instanceof chain is checked in order and the first match wins. Each branch captures
		// only final values, so the returned Runnable can run later, after this call has returned.
		if (_timeSlot == null) 
			return null;

		else if (_timeSlot instanceof CourseTimeSlot) {
			final ScheduleItem finalTimeslot = _timeSlot;
			return new Runnable() { public void run() {
				CourseTimeSlot courseTimeSlot = (CourseTimeSlot) finalTimeslot;
				_mainView.getPagesContainer().pushPage(new SchoolCourseHomePage(_mainView, courseTimeSlot.getCourse().id));
			}};
			
		}else if (_timeSlot instanceof ScheduleEntry) {
			final UserEvent userEvent = ((ScheduleEntry)_timeSlot).userEvent;
			// A user event with a positive extra_id and type equal to 3 opens the event detail
			// page keyed by extra_id. Any other user event opens the generic display page keyed by
			// its own id and type.
			if (userEvent.extra_id > 0 && userEvent.type == 3) 
				return new Runnable() { public void run() {
					_mainView.getPagesContainer().pushPage(new EventDetailPage(_mainView, userEvent.extra_id));
				}};
			else
				return new Runnable() { public void run() {
					_mainView.getPagesContainer().pushPage(new UserEventDisplayPage(_mainView, userEvent.id, userEvent.type));
				}};
			
		} else if (_timeSlot instanceof SystemEventTimeSlot) {
			final SystemEventTimeSlot systemEventTimeSlot = (SystemEventTimeSlot) _timeSlot;
			return new Runnable() { public void run() {
				// Builds the calendar provider URI by appending the event id and asks the system
				// to view it. Any Throwable, such as no activity handling the intent, is printed
				// and swallowed, so the click cannot crash the caller.
				try {
					Uri systemEventUri = ContentUris.withAppendedId(SystemEventInfo.getCalendarEventsContentUri(), systemEventTimeSlot.calendarEvent.eventId);
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(systemEventUri);
					_mainView.getHost().getActivity().startActivity(intent);
				} catch (Throwable error) {
					error.printStackTrace();
				}
			}};
			
		} else {
			return null;
		}
	}

	
	/**
	 * @param timeSlot can be null
	 * @return the String representing the time of the given slot.
	 */
	public static @Nullable String getTimeText(@NonNull Context context, @Nullable TimeSlot timeSlot, boolean withUnkownEndTime) {
		if (timeSlot == null) 
			return null;
		
		long startMillisSlot     = timeSlot.getStartTime();
		
		String timeText;
		// Event items show only their start time of day and skip the range checks below.
		if (timeSlot instanceof EventItem) {
			timeText = RETimeFormatter.timeOfDayToString(context, startMillisSlot);
			
		}else {
			// timeSlot.range is the visible window, and the checks below run in order: all-day
			// first, then a start before the window, then an end after it. With a 9:00–17:00
			// window, a slot from 8:00 to 10:00 reads "until 10:00", and one from 16:00 to 18:00
			// reads "from 16:00". A slot from 10:00 to 11:00 gets start plus duration. A slot that
			// spans the whole window reads "until", because that check comes first.
			long startMillisDisplay = timeSlot.range.getStart();
			long endMillisDisplay   = timeSlot.range.getEnd();
			
			long endMillisSlot       = timeSlot.getEndTime();
			
			if (timeSlot.isAllDay()) {
				timeText = context.getString(R.string.all_day);
				
			} else if (startMillisSlot < startMillisDisplay) {
				timeText = context.getString(R.string.until_x_time, RETimeFormatter.timeOfDayToString(context, endMillisSlot));
				
			} else if (endMillisSlot > endMillisDisplay) { 
				timeText = context.getString(R.string.from) + " " + RETimeFormatter.timeOfDayToString(context, startMillisSlot);
				
			} else if (withUnkownEndTime) {
				timeText = RETimeFormatter.timeOfDayToString(context, startMillisSlot);
				
			} else {
				timeText = RETimeFormatter.timeWithDurationToString(context, startMillisSlot, endMillisSlot);
			}
		}
		return timeText;
	}
	
	/**
	 * Instance calls always pass false, so a slot that fits inside the window shows start plus
	 * duration.
	 */
	private @Nullable String getTimeText(@Nullable TimeSlot timeSlot) {
		return getTimeText(context, timeSlot, false);
	}

	

	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_timeslot_row;
	}

	@Override
	protected void initView(View sectionView) {
		dotView = sectionView.findViewById(R.id.ui_block_timeslot_row_dot_view);
		
		titleTextView  = sectionView.findViewById(R.id.ui_block_timeslot_row_title_textview);
		timeTextView   = sectionView.findViewById(R.id.ui_block_timeslot_row_time_textview);
		description1TextView = sectionView.findViewById(R.id.ui_block_timeslot_row_description1_textview);
		description2TextView = sectionView.findViewById(R.id.ui_block_timeslot_row_description2_textview);
	}
	
	
	public static class Params extends AbstractUIBParams<UIBTimeSlotRow> {

		@Nullable private TimeSlot timeSlot;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * reset to null to use this component emptily
		 */
		public Params setTimeSlot(@Nullable TimeSlot timeSlot) {
			this.timeSlot = timeSlot;
			return this;
		}
		
		public @Nullable TimeSlot getTimeSlot() {
			return timeSlot;
		}
	}

}
