package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravizo.androidutils.SystemCalendarRoundTripTest;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.view.calendar.SchoolCalendarDetailsPage;
import com.jalladex.view.calendar.SyncCalendarsPage;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.schedule.SchedulePage;
import com.jalladex.view.subpage.userevent.UserEventEditPage;
import com.oohlalamobiledsu.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 23-25: personal schedule, terms and school-calendar subscriptions, device-calendar sync. The tiles are opened
 * through the router (CampusLinkListPage.openLink) as a campus-guide tile tap does (the seed's
 * guide has no tile with these links).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest extends JApp {

	/** job 23: Today, FAB › New event, a title, Save; the schedule lists the event under today, beside the classes; the month view opens on its week */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void newEventSavedShowsOnItsDay() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		newEvent();
		type("Chemistry study session");
		click(R.id.header_validate_button);
		String list = waitFor(() -> topPage() instanceof SchedulePage && texts(top()).contains("Chemistry study session") ? texts(top()) : null);
		// the day header above the event's row is today's
		Matcher headers = Pattern.compile("(?m)^\\w+day, \\w+ \\d+$").matcher(list.substring(0, list.indexOf("Chemistry study session")));
		String day = null;
		while (headers.find()) {
			day = headers.group();
		}
		assertEquals(list, DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US).format(LocalDate.now()), day);
		// the month's title opens the month view: a week is a row, its Sunday and Saturday side by side
		waitFor(() -> tap(((android.widget.TextView) find(R.id.schedule_page_month_textview)).getText().toString()));
		waitFor(() -> { android.view.View sun = find(R.id.uib_week_row_day_button_sunday), sat = find(R.id.uib_week_row_day_button_saturday);
			int[] sunAt = new int[2], satAt = new int[2];
			if (reachable(sun) && reachable(sat)) { sun.getLocationOnScreen(sunAt); sat.getLocationOnScreen(satAt); }
			return reachable(sat) && sunAt[1] == satAt[1] && satAt[0] > sunAt[0]; });
		// it opens on today's week: today's number shows, in the school's colour
		String today = Integer.toString(LocalDate.now().getDayOfMonth());
		waitFor(() -> { android.view.ViewGroup weeks = find(R.id.schedule_page_weeks_recycler_view);
			for (int i = 0; i < weeks.getChildCount(); i++) {
				android.widget.TextView number = (android.widget.TextView) withText(weeks.getChildAt(i), today);
				if (reachable(number) && number.getCurrentTextColor() == app.core.ui.theme.ThemeUtils.getMainColor(activity)) return true;
			}
			return false; });
	}

	/** job 23, a harmless mistake: saving a new event without a title says so, and the editor stays open */
	@Test
	public void newEventWithoutTitleIsRefused() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		newEvent();
		click(R.id.header_validate_button);
		String dialog = waitFor(this::dialogTexts);
		assertTrue(dialog, dialog.contains("The title cannot be empty."));
		assertTrue(topPage() instanceof UserEventEditPage);
	}

	/** job 23: a new event two months ahead, Set recurring › Monday › Save: the editor repeats it every Monday from its day, and each saved Monday lasts the hour the event does */
	@Test
	public void newEventMadeWeeklyKeepsItsRepetitionAndHour() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		newEvent();
		type("Lab prep");
		pickStartDay(LocalDate.now().plusMonths(2));
		waitFor(() -> tap("Set recurring"));
		waitFor(() -> tap("Monday"));
		click(R.id.header_validate_button);
		waitFor(() -> topPage() instanceof UserEventEditPage && texts(top()).contains("Repeats every"));
		click(R.id.header_validate_button);
		waitFor(() -> topPage() instanceof SchedulePage);
		JSONObject event = waitFor(() -> { JSONArray events = new JSONArray(otherDevice("alice@campus.test", "alice123", "GET", "user_event/", null));
			for (int i = 0; i < events.length(); i++) if ("Lab prep".equals(events.getJSONObject(i).optString("title"))) return events.getJSONObject(i);
			return null; });
		// a Monday as sent: day, start, end
		JSONArray monday = event.getJSONArray("times_to_add").getJSONArray(0);
		assertEquals(event.toString(), 3600, monday.getLong(2) - monday.getLong(1));
	}

	/** job 23: in the Schedule's drawer, Week view shows the week view, its header listing her due date Lab report due in its day's column under that day's label, List view the list again, Week view the week view again, the tapped one alone checked; opened again in the week view, List view starts on today, under it her event that runs from yesterday until midnight tonight */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void weekViewAndListViewSwitch() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		openTile("timetable", "");
		waitForClasses();
		waitFor(() -> topPage() instanceof SchedulePage && click(R.id.header_drawer_button));
		String today = DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US).format(LocalDate.now());
		String[] views = {"Week view", "List view", "Week view"};
		for (int i = 0; i < views.length; i++) {
			String view = views[i];
			RadioButton button = waitFor(() -> reachable(withText(top(), view)) ? withText(top(), view) : null);
			tap(button);
			// the list's days are rows under their dates, the week view's days are drawn on it
			boolean week = view.equals("Week view");
			waitFor(() -> button.isChecked() && (find(R.id.schedule_page_horizontal_weekview) != null) == week && texts(top()).contains(today) != week);
			assertFalse(view + " and the other checked", ((RadioButton) withText(top(), week ? "List view" : "Week view")).isChecked());
			if (i == 0) {
				// a tap beside the drawer closes it; the header is read, then the drawer opened again
				waitFor(() -> { if (reachable(button)) tapAt(20, activity.getWindow().getDecorView().getHeight() / 2f); return !reachable(button); });
				weekHeaderShows(find(R.id.schedule_page_horizontal_weekview), "Lab report due", seedDate(1797518400L, "yyyy-MM-dd"), "dayRects", day -> ((CalendarDate) day).toGregorianCalendar());
				click(R.id.header_drawer_button);
			}
		}
		// Back closes the drawer, then the Schedule; opened again in the week view while the sync brings an event of yesterday's, made on her other device, List view starts on today
		waitFor(() -> {
			activity.onBackPressed();
			return !(topPage() instanceof SchedulePage);
		});
		long yesterdayAtTen = LocalDate.now().minusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() + 10 * 3600;
		otherDevice("alice@campus.test", "alice123", "POST", "user_event/", "{\"type\":1,\"title\":\"Chem tutoring\",\"start\":" + yesterdayAtTen + ",\"end\":" + (yesterdayAtTen + 1800) + "}");
		long tonight = LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		otherDevice("alice@campus.test", "alice123", "POST", "user_event/", "{\"type\":1,\"title\":\"Science fair\",\"start\":" + yesterdayAtTen + ",\"end\":" + tonight + "}");
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof SchedulePage);
		// the sync (and the list's refresh) is over while the list is hidden under the week view
		settle();
		click(R.id.header_drawer_button);
		waitFor(() -> reachable(withText(top(), "List view")));
		tap("List view");
		String list = waitFor(() -> { String days = texts(find(R.id.schedule_page_days_recycler_view)); return days.startsWith(today + "\n") ? days : null; });
		Matcher nextDay = Pattern.compile("(?m)^\\w+day, \\w+ \\d+$").matcher(list);
		String todays = nextDay.find(today.length()) ? list.substring(0, nextDay.start()) : list;
		assertTrue(list, todays.contains("Science fair"));
	}

	/** job 24: the academic calendars tile lists the school's calendars; after Subscribe on one (with no channel: no Join channel), its page offers Add to calendar no more, and the Schedule shows its events; the page lists the calendar's own articles only */
	@Test
	public void subscribedCalendarShowsInSchedule() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		openTile("academic_calendar_list", "");
		waitForTexts("Winter Term Dates", "Exam Schedule");
		tap("Winter Term Dates");
		waitFor(() -> topPage() instanceof SchoolCalendarDetailsPage && texts(top()).contains("Winter classes begin") && !texts(top()).contains("Join channel"));
		// the seed's store article belongs to no calendar
		assertFalse(texts(top()), containing(top(), "Opening hours") != null);
		waitFor(() -> click(R.id.subpage_school_calendar_details_subscribe_button));
		// the subscription reached the web service
		waitFor(() -> webService.requestCount("PUT", "user_calendar") == 1);
		waitFor(() -> !texts(top()).contains("Add to calendar"));
		activity.onBackPressed();
		activity.onBackPressed();
		openTile("timetable", "");
		waitForClasses();
		// the user scrolls the days down to the term's first day (weeks apart: the screen shows a few days at a time) and, that day on top, sees its date listed
		// under the calendar's name once the sync the subscription started has brought the calendar's events (the list takes them in where it stands)
		RecyclerView days = find(R.id.schedule_page_days_recycler_view);
		waitFor(() -> {
			TextView day = containing(days, seedDate(1799672400L, "EEEE, MMMM d"));
			days.scrollBy(0, day == null ? days.getHeight() / 2 : days.findContainingItemView(day).getTop());
			return day != null;
		});
		waitFor(() -> texts(top()).contains("Winter classes begin") && texts(top()).contains("Winter Term Dates"));
		waitFor(() -> {
			days.scrollBy(0, days.getHeight() / 2);
			return texts(top()).contains("Reading week");
		});
		// opened again from the drawer, the subscribed calendar's page offers no Add to calendar, and lists an article the school gave it since
		otherDevice("bob@campus.test", "bob123", "POST", "article/", "{\"school_id\": 1, \"calendar_id\": 7, \"title\": \"Winter survival guide\"}");
		click(R.id.header_drawer_button);
		// the drawer's row, not the row of the list under the drawer that names the calendar too
		waitFor(() -> {
			ListView drawer = find(R.id.page_schedule_drawer_listview);
			for (int i = 0; drawer != null && i < drawer.getChildCount(); i++) {
				if (withText(drawer.getChildAt(i), "Winter Term Dates") != null) return tap(drawer.getChildAt(i));
			}
			return false;
		});
		waitFor(() -> topPage() instanceof SchoolCalendarDetailsPage && texts(top()).contains("Winter classes begin") && !texts(top()).contains("Add to calendar"));
		waitForTexts("Winter survival guide");
	}

	/** job 24: the server fails Subscribe: the calendar's page comes back from its wait, still offering Add to calendar */
	@Test
	public void failedSubscriptionEndsTheWait() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		openTile("academic_calendar_list", "");
		waitFor(() -> tap("Winter Term Dates"));
		waitFor(() -> topPage() instanceof SchoolCalendarDetailsPage && texts(top()).contains("Winter classes begin"));
		CompletableFuture<Void> refused = new CompletableFuture<>();
		network().interceptors().add(chain -> {
			if (!chain.request().method().equals("PUT") || !chain.request().urlString().contains("user_calendar")) {
				return chain.proceed(chain.request());
			}
			refused.complete(null);
			return new com.squareup.okhttp.Response.Builder().request(chain.request()).protocol(com.squareup.okhttp.Protocol.HTTP_1_1).code(500).message("Server Error")
					.body(com.squareup.okhttp.ResponseBody.create(com.squareup.okhttp.MediaType.parse("text/plain"), "")).build();
		});
		waitFor(() -> click(R.id.subpage_school_calendar_details_subscribe_button));
		waitFor(() -> refused.isDone() && !top().findViewById(R.id.page_wait_component).isShown() && texts(top()).contains("Add to calendar"));
	}

	/** job 24: a subscription is the user's own: with alice subscribed to the Winter Term Dates on her phone, bob's schedule drawer lists his terms and calendars, none of hers; dan at West Campus gets none of North's calendar events */
	@Test
	public void subscriptionIsTheUsersOwn() throws Exception {
		otherDevice("alice@campus.test", "alice123", "PUT", "user_calendar/7", "{\"subscribe\":1}");
		startSignedIn("bob@campus.test", "bob123", true);
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof SchedulePage && click(R.id.header_drawer_button));
		String drawer = waitForTexts("Fall 2026", "Exam Schedule");
		assertFalse(drawer, drawer.contains("Winter Term Dates") || drawer.contains("Fall 2026 classes"));
		assertFalse(otherDevice("dan@west.test", "dan123", "GET", "user_event/", null).contains("Final exams begin"));
	}

	/** job 25: a due date made, then Schedule drawer › Configure (link to the device calendar) › My due dates and the classes' term on; the next sync gives the device calendar both, the due date under My due dates, with the classes */
	@Test
	public void linkedCalendarsAppearInDeviceCalendar() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		openTile("timetable", "");
		waitForClasses();
		saveDueDate("Return the lab coat");
		linkToDevice("My due dates", "Fall 2026");
		// the term's classes, one recurring event each
		waitFor(() -> {
			String titles = deviceCalendar(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, null);
			return titles.contains("BIO101\n") && titles.contains("MAT101\n");
		});
		String calendars = deviceCalendar(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, null);
		assertTrue(calendars, calendars.contains("My due dates\n") && calendars.contains("Fall 2026\n"));
		assertEquals("Return the lab coat\n", deviceCalendar(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, "My due dates"));
		// Back closes the drawer, then the Schedule
		waitFor(() -> {
			activity.onBackPressed();
			return !(topPage() instanceof SchedulePage);
		});
	}

	/** job 25, a user with no to-do calendar (devon): his first due date is stored in a to-do calendar made for him, his second in the same one; linked, both reach the device's My due dates, not My events */
	@Test
	public void dueDatesWithoutToDoCalendarAppearUnderMyDueDates() throws Exception {
		startSignedIn("devon@campus.test", "devon123", true);
		openTile("timetable", "");
		saveDueDate("Return the library books");
		saveDueDate("Renew the bus pass");
		String calendars = otherDevice("devon@campus.test", "devon123", "GET", "user_calendar/", null);
		assertEquals(calendars, 2, calendars.split("\"type\": ?3\\b", -1).length);
		linkToDevice("My due dates", "My events");
		waitFor(() -> deviceCalendar(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, null).split("\n").length == 2);
		String dueDates = deviceCalendar(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, "My due dates");
		assertTrue(dueDates, dueDates.contains("Return the library books\n") && dueDates.contains("Renew the bus pass\n"));
		assertEquals("", deviceCalendar(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, "My events"));
	}

	/** Schedule FAB › New due date › the title › Save; returns once the Schedule lists it */
	private void saveDueDate(String title) throws Exception {
		waitFor(() -> topPage() instanceof SchedulePage);
		newDueDate(title);
		waitFor(() -> click(R.id.header_validate_button));
		waitFor(() -> topPage() instanceof SchedulePage && texts(top()).contains(title));
	}

	/** on the phone that lets the app use its calendar: Schedule drawer › Configure › All › the calendars, then back to the Schedule; the schedule syncs again when the app comes back to the foreground */
	private void linkToDevice(String... calendars) throws Exception {
		Robolectric.setupContentProvider(SystemCalendarRoundTripTest.PhoneCalendarProvider.class, CalendarContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		click(R.id.header_drawer_button);
		waitFor(() -> tap("Configure"));
		waitFor(() -> topPage() instanceof SyncCalendarsPage);
		waitFor(() -> tap("All"));
		for (String calendar : calendars) {
			waitFor(() -> tap(calendar));
		}
		activity.onBackPressed();
		leaveAndReturn();
	}

	/** a column of the device calendar's rows (calendars, or events, of the calendar of that name if one is given), one a line */
	private static String deviceCalendar(Uri table, String column, String calendar) {
		String values = "";
		try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[] {column}, calendar == null ? null
				: CalendarContract.Events.CALENDAR_ID + " IN (SELECT _id FROM calendars WHERE " + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?)", calendar == null ? null : new String[] {calendar}, null)) {
			while (rows.moveToNext()) {
				values += rows.getString(0) + "\n";
			}
		}
		return values;
	}

}
