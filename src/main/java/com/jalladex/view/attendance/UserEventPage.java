/*
 * Loads a school calendar for its name, then the user's attended events in it, and turns them into
 * the page's rows. The rows run newest check-in first. A day header string comes before each run
 * of events on the same day, and when any event has a duration, the total comes first as a Long.
 * The callback gets null if either request fails.
 */
package com.jalladex.view.attendance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The user's attendance at the events of a school calendar, most recent check-in first, under day
 * headers, with the total time on top when any event has a duration.
 */
public class UserEventPage extends AbstractAttendanceSummaryPage {
	
	private final int calendarId;
	
	public UserEventPage(@NonNull MainViewManager mainView, int calendarId) {
		super(mainView);
		this.calendarId = calendarId;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.SCHOOL_CALENDAR_ATTENDANCE_SUMMARY; }
	
	@Override
	protected void loadSummaryData(final ResultCallback<Tuple2<String, List<Object>>> callback) {
		controller.getAccountController().getUserCalendar(calendarId, new GetRequestCallBack<UserCalendar>() {
			@Override protected void requestResult(@Nullable final UserCalendar calendar) {
				if (calendar == null) {
					callback.result(null);
					return;
				}
				controller.getAccountController().getAttendedUserEventsForCalendar(calendarId, new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
					@Override protected void requestResult(@Nullable ResourcesListResource<UserEvent> events) {
						callback.result(events == null ? null : new Tuple2<String, List<Object>>(calendar.name, toRows(events.resourcesList)));
					}
				});
			}
		});
	}
	
	/**
	 * Returns a mixed list of String headers and UserEvent rows, plus at most one Long at index 0.
	 * An empty input gives an empty list.
	 */
	private List<Object> toRows(@NonNull List<UserEvent> events) {
		// Sorts a copy, so the list from the response keeps its order.
		List<UserEvent> sorted = new ArrayList<>(events);
		Collections.sort(sorted, new Comparator<UserEvent>() {
			// Sorts in descending check-in order. Long.compare avoids the overflow that
			// subtracting two epochs could cause.
			@Override public int compare(UserEvent a, UserEvent b) { return Long.compare(b.check_in_time_epoch, a.check_in_time_epoch); }
		});
		List<Object> rows = new ArrayList<>();
		// Starts as null, so the first event always gets a header.
		String previousHeader = null;
		long total = 0;
		boolean hasDuration = false;
		for (UserEvent event : sorted) {
			// check_in_time_epoch is read as seconds.
			String header = RETimeFormatter.calendarDayHeaderToString(controller.getActivity(), RETimeFormatter.Timestamp.fromSeconds(event.check_in_time_epoch));
			// Events are sorted by time, so each day's events sit together and get one header. For
			// example, check-ins at 10:00 and 09:00 on one day and 18:00 the day before give:
			// header, e1, e2, header, e3.
			if (!header.equals(previousHeader)) rows.add(header);
			previousHeader = header;
			// Events without a duration add nothing to the total and don't make the total row
			// appear.
			if (UIBAttendanceTimeSpent.hasAttendanceDuration(event)) {
				hasDuration = true;
				total += UIBAttendanceTimeSpent.calculateEntryAttendedTime(event);
			}
			rows.add(event);
		}
		// The total is inserted only after the loop, because it is known only then. With no
		// durations there is no Long row at all.
		if (hasDuration) rows.add(0, Long.valueOf(total));
		return rows;
	}
}
