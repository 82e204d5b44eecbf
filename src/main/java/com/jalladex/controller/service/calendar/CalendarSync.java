/*
 * Mirrors the user's schedule (to-dos, exams, other events and weekly course times) into Android
 * system calendars. The lifecycle controls when this runs: onStart registers a schedule listener,
 * each schedule change calls triggerSync, and triggerSync runs syncCalendars on a background
 * executor if calendar permission is held. syncCalendars prunes destination ids whose user
 * calendar no longer exists and deletes stale system calendars. It then groups freshly built event
 * entries by destination key in buildEventsByCalendar. syncCalendarEvents then diffs each group
 * against the events already in that calendar by their custom URI and inserts, deletes or updates
 * to match.
 */
package com.jalladex.controller.service.calendar;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.schedule.calendar.query.filter.CalendarFilter;
import com.jalladex.controller.service.schedule.provider.reader.filters.EventFilter;
import com.jalladex.controller.service.schedule.ServiceHost;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.data.CalendarDataSource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.utils.Utils;
import app.core.WhiteLabelConfig;
import app.core.ui.theme.ThemeUtils;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.logs.OLLLogsManager;
import app.permission.PermissionRequester;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

public class CalendarSync extends CalendarSyncBase {
	/**
	 * Kept as a field so onStop can unregister the same instance that onStart registered; each
	 * schedule change starts a full resync.
	 */
	@NonNull private final ScheduleListener refreshListener = new ScheduleListener() {
		@Override
		public void onScheduleChanged() {
			triggerSync();
		}
	};
	
	//Deletes local calendars of this app that are no longer synced or belong to another owner
	private static void removeStaleEvents(@NonNull Context context, 
	                                      @NonNull String id_tag_prefix, 
	                                      @NonNull String default_group, 
	                                      @NonNull Set<String> expected_uids) {
		//remove any stale calendars
		for (SystemCalendarInfo calendar : AndroidUtils.getSystemCalendarsList(context, true)) {
			
			String calendar_account_name = calendar.accountName;
			
			// An app calendar's account name is the prefix, a dot, then the destination key, the
			// same shape syncCalendarEvents passes as group_name + "." + calendar_uid; so
			// "grp.MY_TODOS" yields key "MY_TODOS".
			String app_prefix = id_tag_prefix + ".";
			// Calendars whose account name lacks the prefix are never touched, so system calendars
			// of other apps are left alone.
			if (!Utils.isStringNullOrEmpty(calendar_account_name) && calendar_account_name.startsWith(app_prefix)) {
				if (!expected_uids.contains(calendar_account_name.substring(app_prefix.length())) || 
					!default_group.equals(calendar.ownerAccount)) {
					
					AndroidUtils.deleteSystemCalendar(context, calendar.calendarId);
				}
			}
		}
	}
	
	/**
	 * Returns destination key to entries, where a key is "MY_TODOS", "MY_EXAMS", "MY_EVENTS"
	 * (events with calendar_id 0) or a user calendar id as a decimal string; keys with no entries,
	 * apart from the two fixed ones, are simply absent.
	 */
	private static Map<String, List<SystemEventInfo>> buildEventsByCalendar(@NonNull Context context, @NonNull CalendarDataSource data_source) {
		Map<String, List<SystemEventInfo>> calendar_to_events = new HashMap<>();
		
		List<UserEvent>     events       = data_source.getUserEvents();
		// Holds ids already placed in the to-do or exam bucket so the general event pass below
		// does not add them a second time.
		Set<Integer>        todo_ids     = new TreeSet<>();
		List<UserEvent>     todos        = new EventFilter().setTypes(UserEvent.UserEventType.TODO_EVENT_TYPES).filter(events);
		List<UserEvent>     exams        = new EventFilter().setTypes(UserEvent.UserEventType.EXAM_EVENT_TYPES).filter(events);
		List<SchoolCourse>  courses      = data_source.getSchoolCourses();
		List<UserCalendar>  calendars    = new CalendarFilter().setEnabled(true).filter(data_source.getUserCalendars());
		// Built only from enabled calendars, so course times that belong to disabled or unknown
		// calendars are dropped in the course pass.
		Map<Integer, UserCalendar> uid_to_calendar = new TreeMap<>();
		for (UserCalendar calendar : calendars) {
			uid_to_calendar.put(calendar.id, calendar);
		}

		String group_name  = WhiteLabelConfig.getGroupName(context);
		int color = ThemeUtils.getMainColor(context);
		
		//first add todos
		UserCalendar todo_calendar                  = CalendarLookup.getTodoCalendar(data_source);
		// With no to-do calendar the id becomes -1, and the loop below then places no to-dos in
		// "MY_TODOS".
		int          todo_calendar_id               = todo_calendar == null ? -1 : todo_calendar.id;
		List<SystemEventInfo> calendar_events_entries = new ArrayList<>();
		calendar_to_events.put("MY_TODOS", calendar_events_entries);
		for (UserEvent todo : todos) {
			if (todo.calendar_id != todo_calendar_id) {
				continue;
			}
			todo_ids.add(todo.id);
			calendar_events_entries.add(buildUserEventEntry(group_name, color, todo));
		}
		
		//add exams 
		calendar_events_entries = new ArrayList<>();
		calendar_to_events.put("MY_EXAMS", calendar_events_entries);
		for (UserEvent exam: exams) {
			// Every exam goes to "MY_EXAMS" whatever its calendar, and its id is recorded so it is
			// skipped in the event pass.
			todo_ids.add(exam.id);
			calendar_events_entries.add(buildUserEventEntry(group_name, color, exam));
		}
		
		//add events
		for (UserEvent event : events) {
			if (todo_ids.contains(event.id)) {
				continue;
			}
			
			String cal_id = event.calendar_id == 0 ? "MY_EVENTS" : Integer.toString(event.calendar_id);
			calendar_events_entries = calendar_to_events.get(cal_id);
			if (calendar_events_entries == null) {
				calendar_events_entries = new ArrayList<>();
				calendar_to_events.put(cal_id, calendar_events_entries);
			}
			calendar_events_entries.add(buildUserEventEntry(group_name, color, event));
		}

		//add courses
		for (SchoolCourse school_course : courses) {
			// One entry is made per course time, so a course meeting on two weekdays yields two
			// weekly-repeating entries.
			for (SchoolCourseTime school_course_time : school_course.time_info) {
				UserCalendar calendar = uid_to_calendar.get(school_course_time.calendar_id);
				if (calendar == null) {
					continue;
				}
				String cal_id = Integer.toString(school_course_time.calendar_id);
				calendar_events_entries = calendar_to_events.get(cal_id);
				if (calendar_events_entries == null) {
					calendar_events_entries = new ArrayList<>();
					calendar_to_events.put(cal_id, calendar_events_entries);
				}
				calendar_events_entries.add(buildCourseTimeEvent(group_name, color, calendar, school_course, school_course_time));
			}
		}

		return calendar_to_events;
	}

	@NonNull
	private static SystemEventInfo buildCourseTimeEvent(String group_name, int color,
													  UserCalendar course_calendar,
													  SchoolCourse course,
													  SchoolCourseTime time) {
		// The course code becomes the event title.
		String course_name        = course.course_code;
		String course_description = course.course_description;
		String location    	      = time.location;
		String time_zone_id       = TimeZone.getDefault().getID();
		// A time value of -1 means the range is inherited from the course's calendar; both are in
		// seconds, hence the conversion to milliseconds below.
		long calendar_active_from = time.active_from == -1 ? course_calendar.active_from : time.active_from;
		long ms_from     = calendar_active_from * 1000L;
		int day = UserEvent.getGregorianCodeFromDayCode(time.day_of_week);

		GregorianCalendar greg_cal = new GregorianCalendar();
		greg_cal.setTimeInMillis(ms_from);
		int ms_year  = greg_cal.get(GregorianCalendar.YEAR);
		int ms_month = greg_cal.get(GregorianCalendar.MONTH);
		int ms_day   = greg_cal.get(GregorianCalendar.DAY_OF_MONTH);

		// truncate start date to midnight
		greg_cal.clear();
		greg_cal.set(GregorianCalendar.YEAR, ms_year);
		greg_cal.set(GregorianCalendar.MONTH, ms_month);
		greg_cal.set(GregorianCalendar.DAY_OF_MONTH, ms_day);

		// if the first time we want isn't on the right weekday, increment day
		while (greg_cal.get(GregorianCalendar.DAY_OF_WEEK) != day) {
			// GregorianCalendar is lenient by default, so pushing the day past month end rolls
			// into the next month. Example: starting on a Wednesday with a Monday target advances
			// five days.
			greg_cal.set(GregorianCalendar.DAY_OF_MONTH, greg_cal.get(GregorianCalendar.DAY_OF_MONTH) + 1);
		}
		// add the number of seconds since midnight to get the time this event starts
		ms_from = greg_cal.getTimeInMillis() + time.start_time * 1000L;

		long calendar_active_until = time.active_until == -1 ? course_calendar.active_until : time.active_until;
		long ms_to     = calendar_active_until * 1000L;
		// toIcalDate adds a day, so the last active day still gets its occurrence.
		String repeat_until_iCal = toIcalDate(ms_to);
		String repeat = "FREQ=WEEKLY;UNTIL=" + repeat_until_iCal + ";WKST=SU;BYDAY=" + UserEvent.get2LettersDayCodeFromDayCode(time.day_of_week);
		// Event duration is in seconds, so we subtract the start and end time of an
		// event, put that into a string with a "P" and an "S", and voila! that's the
		// length of time the event should last, as an ical string.
		String extra	  = "P" + (time.end_time - time.start_time) + "S";
		// Combining course and time ids keeps each weekly slot's URI distinct; this URI is the key
		// syncCalendarEvents diffs on.
		String course_time_uid = "CourseTime-" + course.id + "/" + time.id;
		return new SystemEventInfo(0, 0, course_name, course_description, location, color, ms_from, 0, time_zone_id, 0, repeat, extra, ms_to, group_name, course_time_uid);
		
	}

	private static void syncCalendars(@NonNull Context context, @NonNull CalendarDataSource data_source, @NonNull SettingsManager sync_settings) {
		Set<String>        app_calendars = sync_settings.getDestinationSystemCalendarIds();
		Map<String,String> uid_to_name   = new HashMap<>();
		
		uid_to_name.put("MY_EVENTS", context.getString(R.string.my_events));
		uid_to_name.put("MY_TODOS",  context.getString(R.string.my_due_dates));
		uid_to_name.put("MY_EXAMS",  context.getString(R.string.my_exams));

		// Uses the iterator so stale ids can be removed from the set while walking it. Any id
		// other than the three fixed keys must parse as an integer, else parseInt throws and the
		// whole sync ends in triggerSync's catch.
		for (Iterator<String> iterator = app_calendars.iterator(); iterator.hasNext(); ) {
			String cal_id = iterator.next();
			if (!"MY_EVENTS".equals(cal_id) && 
				!"MY_TODOS".equals(cal_id) &&
				!"MY_EXAMS".equals(cal_id)) {
				
				int id = Integer.parseInt(cal_id);
				UserCalendar c = data_source.getCalendar(id);
				if (c == null) {
					// Dropped here and from the stored settings so it is neither synced now nor
					// kept for next time.
					iterator.remove();
					sync_settings.removeDestinationSystemCalendarId(cal_id);
				} else {
					uid_to_name.put(cal_id, c.name);
				}
			}
		}
		String group_name = WhiteLabelConfig.getGroupName(context);
		String full_name  = WhiteLabelConfig.getFullName(context);
		int color = ThemeUtils.getMainColor(context);
		
		//clean stale calendars
		removeStaleEvents(context, group_name, full_name, app_calendars);
	
		//sync any updates
		if (!app_calendars.isEmpty()) {
			// Entries are built only when at least one destination is enabled.
			Map<String, List<SystemEventInfo>> calendar_to_events = buildEventsByCalendar(context, data_source);
			for (String calendar_uid : app_calendars) {
				List<SystemEventInfo> events = calendar_to_events.get(calendar_uid);
				// A selected destination with no current entries still syncs with an empty list,
				// which deletes every event it holds.
				if (events == null) {
					events = new ArrayList<>();
				}
				String name = uid_to_name.get(calendar_uid);
				if (name == null) {
					continue;
				}
				syncCalendarEvents(context, events, group_name, full_name, calendar_uid, name, color);
			}
		}
	}
	
	private static void syncCalendarEvents(@NonNull Context   context, 
	                                       @NonNull List<SystemEventInfo> new_events, 
	                                       String group_name, 
	                                       String full_name,
	                                       String calendar_uid, 
	                                       @NonNull String calendar_name, 
	                                       int color) {
		
		// Get or create the local calendar that holds the synced events.
		SystemCalendarInfo calendar = AndroidUtils.getOrCreateSystemLocalCalendar(context, full_name, group_name + "." + calendar_uid, calendar_name, color);

		// On failure this destination is skipped after logging; the other destinations are still
		// synced by the caller's loop.
		if (calendar == null) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_MANAGER, "Failed to create local system calendar", true);
			return;
		}
		//fix color if needed
		if (calendar.color != color) {
			AndroidUtils.setSystemCalendarColor(context, calendar.calendarId, color);
		}
		
		long calendar_uid_long = calendar.calendarId;
		List<SystemEventInfo> existing_events = AndroidUtils.getAllSystemCalendarEventsWithAppPackageName(context, group_name, calendar_uid_long);
		
		Map<String, SystemEventInfo> existing_uid_to_entry_map = new HashMap<>();
		Set<String> existing_uids = new TreeSet<>();
		// Existing events are indexed by custom URI; if two share a URI, the later one wins in the
		// map.
		for (SystemEventInfo entry : existing_events) {
			existing_uids.add(entry.customAppUri);
			existing_uid_to_entry_map.put(entry.customAppUri, entry);
		}
		
		Map<String, SystemEventInfo> new_uid_to_entry_map = new HashMap<>();
		Set<String> new_uids = new TreeSet<>();
		for (SystemEventInfo entry : new_events) {
			new_uids.add(entry.customAppUri);
			new_uid_to_entry_map.put(entry.customAppUri, entry);
		}
		
		// Plain set algebra on URIs. Example: existing {A,B} and new {B,C} give insert {C}, delete
		// {A}, and update {B}, the intersection.
		Set<String> entries_to_insert = new TreeSet<>(new_uids);
		entries_to_insert.removeAll(existing_uids);

		Set<String> entries_to_delete = new TreeSet<>(existing_uids);
		entries_to_delete.removeAll(new_uids);
		
		Set<String> entries_to_maybe_update = new TreeSet<>();
		entries_to_maybe_update.addAll(new_uids);
		entries_to_maybe_update.addAll(existing_uids);
		entries_to_maybe_update.removeAll(entries_to_insert);
		entries_to_maybe_update.removeAll(entries_to_delete);
		
		for (String uid : entries_to_insert) {
			SystemEventInfo entry_to_insert = new_uid_to_entry_map.get(uid);

			SystemEventInfo.insertSystemEventInfo(context, calendar_uid_long, entry_to_insert);
		}
		
		for (String uid : entries_to_delete) {
			// Deletion is addressed by group name and URI rather than by the event id in this
			// calendar.
			AndroidUtils.deleteSystemCalendarEventWithCustomAppURI(context, group_name, uid);
		}
		
		for (String uid : entries_to_maybe_update) {
			SystemEventInfo entry_to_maybe_update = new_uid_to_entry_map.get(uid);
			SystemEventInfo existing_entry = existing_uid_to_entry_map.get(uid);
			if (existing_entry == null) {
				continue;
			}
			
			// Shared entries are rewritten with the new data without comparing fields, so each
			// sync updates every surviving event.
			SystemEventInfo.updateSystemEventInfo(context, calendar_uid_long, existing_entry.id, entry_to_maybe_update);
		}
	}
	
	public CalendarSync(@NonNull ServiceHost host_) {
		super(host_);
	}

	private void triggerSync() {
		// Permission is checked on the calling thread before any background work is queued;
		// without calendar access nothing happens.
		final REService           service    = AppServices.getService();

		if (!PermissionRequester.hasPermissionGroup(service, PermissionRequester.CALENDAR)) {
			return;
		}
		// The data source and settings are fetched on the calling thread and handed to the
		// background task.
		final CalendarDataSource data_source = AppServices.getCalendarDataSource();
		final SettingsManager    settings    = service.getSyncSettings();
		
		AppServices.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Throwable is caught so any failure, including a bad stored id, is printed and
				// does not propagate out of the executor task.
				try {
					syncCalendars(service, data_source, settings);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	@NonNull
	private static String toIcalDate(@NonNull Long date) {
		GregorianCalendar greg_cal = new GregorianCalendar();
		greg_cal.setTimeInMillis(date);
		// One day is added, rolling over month and year ends, so the last day is not cut off.
		greg_cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
		int ms_year  = greg_cal.get(GregorianCalendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get the 1-12 month of the yyyymmdd
		// UNTIL form.
		int ms_month = greg_cal.get(GregorianCalendar.MONTH) + 1;
		int ms_day   = greg_cal.get(GregorianCalendar.DAY_OF_MONTH);
		// Zero-padded to four, two and two digits, giving a compact date such as a year followed
		// by "0101" when the added day rolls over a year end.
		String repeat_until_iCal = Utils.numberToString(ms_year, 4)  +
		                           Utils.numberToString(ms_month, 2) +
		                           Utils.numberToString(ms_day, 2);
		return repeat_until_iCal;
	}
	
	@NonNull
	private static SystemEventInfo buildUserEventEntry(String group_name, int color, UserEvent event) {
		final String name        = event.title;
		final String description = event.description;
		final String location    = event.location;
		final String time_zone_id = TimeZone.getDefault().getID();
		String repeat;
		String extra;
		long ms_from;
		long ms_to;

		// Recurring events are treated separately: they have no end time, their
		// length is given as a duration and they repeat until the event's end.
		Long recur_ms_to;
		boolean is_all_day = event.is_all_day;
		// A recurring event with an empty time-info list falls through to the one-off branch
		// below.
		if (event.is_recurring && event.recurring_time_info.size() > 0) {
			ms_from          = event.start * 1000L;
			ms_to            = 0;

			// Recurring events repeat once a week on each of their days.
			RecurringTimeInformation firstTimeInfo = event.recurring_time_info.get(0);
			// A sorted set merges repeated weekdays, so two slots on the same day yield one BYDAY
			// code.
			Set<String> days = new TreeSet<>();
			for (RecurringTimeInformation time_info : event.recurring_time_info) {
				days.add(UserEvent.get2LettersDayCodeFromDayCode(time_info.recurring_day_of_week));
			}
			// One day is added here and toIcalDate adds another, so UNTIL falls two calendar days
			// after the event's end.
			recur_ms_to = event.end * 1000L + (24L * 60L * 60L * 1000L);
			repeat = "FREQ=WEEKLY;UNTIL=" + toIcalDate(recur_ms_to) +
			         ";WKST=SU;BYDAY=" + Utils.objectCollectionToString(days);

			// Event duration is in seconds, so we subtract the start and end time of an
			// event, put that into a string with a "P" and an "S", and voila! that's the
			// length of time the event should last, as an ical string.
			extra	  = "P" + (firstTimeInfo.recurring_end_time -
			                   firstTimeInfo.recurring_start_time) + "S";
		} else {
			ms_from = event.start * 1000L;
			ms_to   = event.end * 1000L;
			// A one-off event has an empty rule, no duration and no repeat end; it spans start to
			// end instead.
			repeat = "";
			extra  = null;
			recur_ms_to = null;
		}
		long cal_is_all_day = is_all_day ? 1 : 0;
		// The "UserEvent-" prefix keeps these URIs apart from "CourseTime-" ones, so a user event
		// and a course time sharing a numeric id cannot collide in the diff.
		String uid = "UserEvent-" + event.id;

		return new SystemEventInfo(0, 0, name, description, location, color, ms_from, ms_to, time_zone_id, cal_is_all_day, repeat, extra, recur_ms_to, group_name, uid);
		
	}

	@Override
	public void onStart() {
		// After registration, schedule changes trigger syncs; no sync is started here directly.
		AppServices.addListener(refreshListener);
	}

	@Override
	public void onStop() {
		// Removing the listener stops further triggers, but a sync already queued on the executor
		// still runs.
		AppServices.removeListener(refreshListener);
	}
}
