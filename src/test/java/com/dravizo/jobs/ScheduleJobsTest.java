package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.SystemCalendarRoundTripTest;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.view.page.integration.IntegrationConfigSubPage;
import com.dravizo.view.page.campuslinks.FollettBookStoreWebSubPage;
import com.dravizo.view.page.schedule.SISOnboardingSubPage;
import com.dravizo.view.page.schedule.ScheduleSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SelectCalendarsToSyncWithSystemSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.TermSubPage;
import com.dravizo.view.page.schedule.subpage.courses.browse.MyCoursesSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.SchoolCourseDCommentsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseExamTimesSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForExamsSubPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** D's jobs 15, 16, 19, 20, 21, 22, 23: schedule, personal events, course hub, exams, school calendars, schedule sync, phone calendar (17, 18: CoursesJobsTest; 25: AcademicsJobsTest; 26: EnrollmentJobsTest) */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest extends DApp {

	/** job 15: the timetable tile opens the schedule listing the user's coming events */
	@Test
	public void timetableShowsMyEvents() throws Exception {
		// today, whatever the hour the test runs at
		long atTen = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() + 10 * 3600;
		otherDevice("bob@campus.test", "bob123", "POST", "user_event/", "{\"type\":1,\"title\":\"Chem tutoring\",\"start\":" + atTen + ",\"end\":" + (atTen + 1800) + "}");
		otherDevice("bob@campus.test", "bob123", "POST", "user_event/", "{\"type\":1,\"title\":\"Gym session\",\"start\":" + (atTen + 3600) + ",\"end\":" + (atTen + 5400) + "}");
		startSignedIn("bob@campus.test", "bob123");
		openTimetable();
		waitForScheduleSynced();
		waitOnToday("Chem tutoring", "Gym session");
		// the month's title above the days opens the month view: its weeks show
		String month = waitFor(() -> { android.widget.TextView title = find(R.id.schedule_page_month_textview); return title == null || title.length() == 0 ? null : title.getText().toString(); });
		waitFor(() -> tap(month));
		waitFor(() -> { android.view.View weeks = find(R.id.schedule_page_weeks_listview); return weeks != null && weeks.getHeight() > 0 && reachable(weeks); });
		// a week is a row: its Sunday and Saturday numbers shown side by side
		waitFor(() -> { android.view.View sun = find(R.id.component_schedule_day_button_sunday), sat = find(R.id.component_schedule_day_button_saturday);
			int[] sunAt = new int[2], satAt = new int[2];
			if (reachable(sun) && reachable(sat)) { sun.getLocationOnScreen(sunAt); sat.getLocationOnScreen(satAt); }
			return reachable(sat) && sunAt[1] == satAt[1] && satAt[0] > sunAt[0]; });
	}

	/** job 15: the schedule's drawer switches it to the week view, its header listing her due date Lab report due in its day's column under that day's label, back to the list and to the week view again, one of the two checked; opened again in the week view, List view shows today */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void weekViewAndListViewSwitch() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTimetable();
		String today = Day.getDayTitle(this.activity, new Day(new java.util.GregorianCalendar()));
		waitOnToday();
		click(R.id.header_drawer_button);
		String[] views = {"Week view", "List view", "Week view"};
		for (int i = 0; i < views.length; i++) {
			String view = views[i];
			boolean week = view.equals("Week view");
			// a radio button's tap is not taken as handled: tapped once, when the drawer shows it
			waitFor(() -> reachable(withText(top(), view)));
			tap(view);
			// the week view's grid in place of the days' list (today's title), or the list again; only the tapped button checked
			waitFor(() -> (find(R.id.schedule_page_horizontal_weekview) != null) == week && texts(top()).contains(today) != week);
			assertTrue(((android.widget.RadioButton) withText(top(), view)).isChecked());
			assertFalse(((android.widget.RadioButton) withText(top(), week ? "List view" : "Week view")).isChecked());
			if (i == 0) {
				// a tap beside the drawer closes it; the header is read, then the drawer opened again
				waitFor(() -> { if (reachable(withText(top(), view))) tapAt(20, activity.getWindow().getDecorView().getHeight() / 2f); return !reachable(withText(top(), view)); });
				weekHeaderShows(find(R.id.schedule_page_horizontal_weekview), "Lab report due", seedDate(1797518400L, "yyyy-MM-dd"), "coordToDayHeadersMap", day -> ((Day) day).getGregorianCalendar());
				click(R.id.header_drawer_button);
			}
		}
		// she closes the drawer and the Schedule; opened again in the week view, the list, hidden when the sync ends, starts on today too at List view
		this.activity.onBackPressed();
		waitFor(() -> !reachable(withText(top(), "List view")));
		openTimetable();
		waitForScheduleSynced();
		settle();
		click(R.id.header_drawer_button);
		waitFor(() -> reachable(withText(top(), "List view")));
		tap("List view");
		waitFor(() -> texts(top()).contains(today));
	}

	/** job 15: with 26 advisors in her term (Emma Stone's id that of her course BIO101), the schedule's Connect SIS › Current term lists each of them, the further ones as she scrolls on, and her courses */
	@Test
	public void currentTermListsEveryAdvisor() throws Exception {
		webService.update("advisor", 1, "calendar_id", 5L);
		List<Map<String, Object>> advisors = ReflectionHelpers.<Map<String, List<Map<String, Object>>>>getField(webService, "store").get("advisor");
		for (long id = 101; id <= 125; id++) {
			advisors.add(new HashMap<>(Map.of("id", id, "calendar_id", 5L, "name", "Advisor #" + (id - 100), "email", "advisor" + id + "@campus.test", "phone", "555-0" + id)));
		}
		startSignedIn("alice@campus.test", "alice123");
		openTimetable();
		waitFor(() -> tap("Connect SIS"));
		waitFor(() -> {
			if (topPage() instanceof IntegrationConfigSubPage) {
				tap("Current term");
			}
			return topPage() instanceof TermSubPage;
		});
		waitForTexts("Advisor #20", "Advisor #21", "Advisor #24", "Advisor #25", "BIO101", "MAT101");
	}

	/** job 16: "+" -> New event -> a title -> the event is saved and synced to the web service */
	@Test
	public void newEventIsSyncedToWebService() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTimetable();
		tap(((ViewGroup) find(R.id.page_schedule_fab_menu_overlay)).getChildAt(2));
		waitFor(() -> tap("New event"));
		waitFor(() -> topPage() instanceof UserEventEditSubPage);
		type("Physics review");
		click(R.id.header_validate_button);
		// back to the guide: the event is synced up in the background
		this.activity.onBackPressed();
		waitFor(() -> otherDevice("alice@campus.test", "alice123", "GET", "user_event/?search_str=Physics", null).contains("Physics review"));
	}

	/** a harmless mistake: saving a new event without a title is refused with a message; the editor stays open */
	@Test
	public void newEventWithoutTitleIsRefused() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTimetable();
		tap(((ViewGroup) find(R.id.page_schedule_fab_menu_overlay)).getChildAt(2));
		waitFor(() -> tap("New event"));
		waitFor(() -> topPage() instanceof UserEventEditSubPage);
		click(R.id.header_validate_button);
		String dialog = waitFor(this::dialogTexts);
		assertTrue(dialog, dialog.contains("The title cannot be empty."));
		assertTrue(topPage() instanceof UserEventEditSubPage);
	}

	/** job 20: with her due dates tied to BIO101 and MAT101 made in the schedule, the exams tile lists the courses with exams; a course shows its exam times; one is added to the schedule, the other still to Add, and removed again, her due dates kept on the server and in the schedule; the bookstore opens a term's book list */
	@Test
	public void examSearchListsExamTimesAndAddsOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitForSyncedCourses();
		// her due dates tied to BIO101 and MAT101 (courses 1 and 2): Schedule › New due date › a title › Link to a school course › the course › Save
		openTimetable();
		for (String[] dueDate : new String[][] {{"Read chapter 5 of the biology reader", "BIO101"}, {"Solve the limits problem set", "MAT101"}}) {
			// a new due date takes the day on top of the list, which the sync's refresh keeps where it was: Today first
			click(R.id.schedule_page_today_button);
			tap(((ViewGroup) find(R.id.page_schedule_fab_menu_overlay)).getChildAt(2));
			waitFor(() -> tap("New due date"));
			waitFor(() -> topPage() instanceof UserEventEditSubPage);
			type(dueDate[0]);
			waitFor(() -> tap("Link to a school course"));
			waitFor(() -> tap(dueDate[1]));
			waitFor(() -> click(R.id.header_validate_button));
			waitFor(() -> topPage() instanceof ScheduleSubPage);
		}
		waitOnToday("Read chapter 5 of the biology reader", "Solve the limits problem set");
		this.activity.onBackPressed();
		openTile("exam_search", "");
		waitFor(() -> topPage() instanceof SchoolCourseListForExamsSubPage);
		waitFor(() -> tap("Introduction to Biology"));
		waitFor(() -> topPage() instanceof SchoolCourseExamTimesSubPage);
		waitForTexts("Section A exam", "Science Hall", "Section B exam", "North Gym");
		// each exam's own times: 14:40-17:40 and 14:00-17:00
		waitForTexts(seedDate(1800456000L, "MMM d"), "at 2:40pm - 5:40pm", seedDate(1800626400L, "MMM d"), "at 2:00pm - 5:00pm");
		click(R.id.subpage_school_course_exam_time_list_element_add_button);
		waitFor(() -> otherDevice("alice@campus.test", "alice123", "GET", "user_event/?search_str=BIO101%20exams", null).contains("Science Hall"));
		// section A's row reads Remove, B's Add; Remove: Add again, the exam gone from the server, her due dates kept there and in the schedule
		waitFor(() -> withText(top(), "Remove") != null && withText(top(), "Add") != null);
		click(R.id.subpage_school_course_exam_time_list_element_remove_button);
		waitFor(() -> withText(top(), "Remove") == null);
		waitFor(() -> !otherDevice("alice@campus.test", "alice123", "GET", "user_event/", null).contains("BIO101 exams"));
		String events = otherDevice("alice@campus.test", "alice123", "GET", "user_event/", null);
		assertTrue(events, events.contains("Read chapter 5 of the biology reader") && events.contains("Solve the limits problem set"));
		openTimetable();
		waitOnToday("Read chapter 5 of the biology reader", "Solve the limits problem set");
		// the bookstore asks for a term, then opens that term's book list: the bookstore form of that term, posted in the page's web view
		openTile("int_follett_bookstore", "");
		waitFor(() -> tapInDialog("Fall 2026"));
		waitFor(() -> topPage() instanceof FollettBookStoreWebSubPage && webService.requestCount("GET", "follett_bookstore") == 1);
		for (int i = 0; i < 20; i++) {
			idle();
		}
		// a bookstore that cannot be had closes the page
		assertTrue(topPage() instanceof FollettBookStoreWebSubPage);
	}

	/** job 19: my courses lists the courses; a course's discussions list its thread with its 0 comments; a comment on the thread is posted to the course group, and once posted shows Discussion posted beside the posted picture */
	@Test
	public void courseDiscussionTakesComment() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitForSyncedCourses();
		openTile("my_courses", "");
		waitFor(() -> topPage() instanceof MyCoursesSubPage);
		waitForTexts("Introduction to Biology", "Calculus I");
		waitFor(() -> tap("Introduction to Biology"));
		waitFor(() -> topPage() instanceof SchoolCourseHomeSubPage);
		waitFor(() -> tap("Discussions"));
		// the threads list takes no reply: no reply field, Reply or Send shows under it
		waitForTexts("Does anyone have the lab 3 handout?", "0 comments");
		assertEquals(null, find(R.id.subpage_social_group_posts_reply_text_button));
		// on a slow network the thread's comments (none yet) come only once her comment is answered: the list loaded then lists it too (its id is the thread's)
		CompletableFuture<Void> answered = new CompletableFuture<>();
		holdAnswers("group_comment/1-", answered, 20);
		waitFor(() -> tap("Does anyone have the lab 3 handout?"));
		waitFor(() -> topPage() instanceof SchoolCourseDCommentsSubPage);
		android.widget.TextView reply = waitFor(() -> find(R.id.subpage_social_group_posts_reply_edittext));
		assertEquals(activity.getString(R.string.comment), String.valueOf(reply.getHint()));
		type(reply, "I have a spare copy");
		click(R.id.subpage_social_group_posts_reply_button);
		// once answered (the field takes text again) the field stays empty and the comment is listed in the thread
		waitFor(() -> reply.isEnabled());
		answered.complete(null);
		assertEquals("", reply.getText().toString());
		waitForTexts("Does anyone have the lab 3 handout?", "I have a spare copy");
		// her next comment, answered once it shows Syncing…, reads Discussion posted beside the posted picture (SENT), never the sync one, no taller than that line
		CompletableFuture<Void> synced = new CompletableFuture<>();
		holdComputedAnswers("POST", "group_comment", synced, 20);
		type(reply, "See you in the lab");
		click(R.id.subpage_social_group_posts_reply_button);
		waitForTexts(activity.getString(R.string.syncing));
		synced.complete(null);
		android.widget.ImageView icon = waitFor(() -> {
			android.widget.TextView status = containing(top(), "Discussion posted");
			android.widget.ImageView shown = status == null ? null : ((ViewGroup) status.getParent()).findViewById(R.id.component_ui_block_social_group_comment_status_iconview);
			android.graphics.Bitmap drawn = shown == null || shown.getDrawable() == null ? null : ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
			int picture = drawn == null ? 0 : shadowOf(drawn).getCreatedFromResId();
			assertTrue("the sync picture beside Discussion posted", picture != R.drawable.ic_post_sync);
			return picture == R.drawable.ic_post_success ? shown : null;
		});
		assertTrue(icon.getHeight() + " px high", icon.getHeight() > 0 && icon.getHeight() <= containing(top(), "Discussion posted").getHeight());
	}

	/** job 19: bob's thread in a course's discussions gives a web address: on the thread's page, alice's tap on it opens it in the browser */
	@Test
	public void courseDiscussionThreadLinkOpens() throws Exception {
		otherDevice("bob@campus.test", "bob123", "POST", "group_thread/", "{\"group_id\": 2, \"subject\": \"Lab 3 handout\", \"message\": \"The handout is on https://bio.campus.test/lab3\"}");
		startSignedIn("alice@campus.test", "alice123");
		waitForSyncedCourses();
		openTile("my_courses", "");
		waitFor(() -> tap("Introduction to Biology"));
		waitFor(() -> topPage() instanceof SchoolCourseHomeSubPage && tap("Discussions"));
		waitFor(() -> tap("Lab 3 handout"));
		android.widget.TextView message = waitFor(() -> topPage() instanceof SchoolCourseDCommentsSubPage ? containing(top(), "https://bio.campus.test/lab3") : null);
		tapAt(message, "https://bio.campus.test/lab3");
		android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://bio.campus.test/lab3", opened == null ? null : opened.getDataString());
	}

	/** job 21: the academic calendars tile lists the school's calendars; "Add to schedule" brings a calendar's events into the schedule; its page (no channel: no Join channel) then offers Add to calendar no more */
	@Test
	public void academicCalendarAddedToSchedule() throws Exception {
		// the school adds two past and five coming events to the calendar (records of nobody, user id 0): with its own two, seven are coming
		long now = System.currentTimeMillis() / 1000;
		String[] dates = {"Orientation day", "Club fair", "Add deadline", "Drop deadline", "Career day", "Convocation", "Open house"};
		for (int i = 0; i < dates.length; i++) {
			long start = now + (i < 2 ? i - 6 : i) * 2 * 86400;
			otherDevice("carol@campus.test", "carol123", "POST", "user_event/", "{\"user_id\":0,\"calendar_id\":7,\"type\":1,\"title\":\"" + dates[i] + "\",\"start\":" + start + ",\"end\":" + (start + 3600) + "}");
		}
		startSignedIn("alice@campus.test", "alice123");
		openTile("academic_calendar_list", "");
		waitFor(() -> topPage() instanceof SchoolCalendarsListSubPage);
		waitForTexts("Winter Term Dates", "Exam Schedule");
		waitFor(() -> tap("Winter Term Dates"));
		waitFor(() -> topPage() instanceof SchoolCalendarDetailsSubPage);
		// the Events preview, its cards read one by one as the user scrolls along them: six coming events, no past one
		ViewGroup cards = waitFor(() -> { ViewGroup row = find(R.id.component_ui_block_featured_tiles_container); return row != null && row.getChildCount() > 0 ? row : null; });
		// swiped as a user does, the row brings its last card into sight: the calendar's own Winter classes begin, after the five added
		swipeLeft(cards);
		assertTrue(texts(cards), texts(cards.getChildAt(cards.getChildCount() - 1)).contains("Winter classes begin"));
		StringBuilder preview = new StringBuilder();
		for (int i = 0; i < cards.getChildCount(); i++) {
			preview.append(texts(scrolledTo(cards.getChildAt(i))));
		}
		assertEquals(preview.toString(), 6, cards.getChildCount());
		assertTrue(preview.toString(), preview.indexOf("Add deadline") >= 0 && preview.indexOf("Orientation day") < 0 && preview.indexOf("Club fair") < 0);
		// the calendar has no channel to join
		assertFalse(texts(top()), texts(top()).contains("Join channel"));
		waitFor(() -> click(R.id.subpage_school_calendar_details_subscribe_button));
		waitFor(() -> otherDevice("alice@campus.test", "alice123", "GET", "user_calendar/7", null).contains("\"is_subscribed\":true"));
		// subscribed, its page offers Add to calendar no more
		waitFor(() -> !texts(top()).contains("Add to calendar"));
		String events = waitFor(() -> { String titles = localEventTitles(7); return titles.contains("Reading week") ? titles : null; });
		assertTrue(events, events.contains("Winter classes begin"));
	}

	/** job 21: the server fails Add to schedule: the calendar's page comes back from its wait, still offering Add to calendar */
	@Test
	public void failedSubscriptionEndsTheWait() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("academic_calendar_list", "");
		waitFor(() -> topPage() instanceof SchoolCalendarsListSubPage);
		waitFor(() -> tap("Winter Term Dates"));
		waitFor(() -> topPage() instanceof SchoolCalendarDetailsSubPage && texts(top()).contains("Winter classes begin") && find(R.id.subpage_school_calendar_details_subscribe_button) != null);
		CompletableFuture<Void> refused = new CompletableFuture<>();
		org.robolectric.util.ReflectionHelpers.<com.squareup.okhttp.OkHttpClient>getField(org.robolectric.util.ReflectionHelpers.getField(this.service.getWsAPIBridge(), "wsCaller"), "okHttpClient").interceptors().add(chain -> {
			if (!chain.request().method().equals("PUT") || !chain.request().urlString().contains("user_calendar")) {
				return chain.proceed(chain.request());
			}
			refused.complete(null);
			return new com.squareup.okhttp.Response.Builder().request(chain.request()).protocol(com.squareup.okhttp.Protocol.HTTP_1_1).code(500).message("Server Error")
					.body(com.squareup.okhttp.ResponseBody.create(com.squareup.okhttp.MediaType.parse("text/plain"), "")).build();
		});
		waitFor(() -> click(R.id.subpage_school_calendar_details_subscribe_button));
		waitFor(() -> refused.isDone() && !top().findViewById(R.id.page_wait_component).isShown() && find(R.id.subpage_school_calendar_details_subscribe_button) != null);
	}

	/** job 23: an event added from another device appears in the schedule when it syncs again */
	@Test
	public void eventFromOtherDeviceAppearsAfterSync() throws Exception {
		startSignedIn("bob@campus.test", "bob123");
		openTimetable();
		// today, whatever the hour the test runs at
		long atTen = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() + 10 * 3600;
		otherDevice("bob@campus.test", "bob123", "POST", "user_event/", "{\"type\":1,\"title\":\"Team meeting\",\"start\":" + atTen + ",\"end\":" + (atTen + 1800) + "}");
		this.activity.onBackPressed();
		waitFor(() -> !(topPage() instanceof ScheduleSubPage));
		// opened again, the timetable of a user with a school integration starts a full sync and shows its events once it is over:
		// the user waits on today's row, on the screen as the timetable opens
		openTimetable();
		waitOnToday("Team meeting");
	}

	/** job 23: carol's event made here with a reminder, synced, then deleted from her other device: the app opened again (its sync) takes it out of the schedule and its reminder with it */
	@Test
	public void eventDeletedOnOtherDeviceTakesItsReminder() throws Exception {
		startSignedIn("carol@campus.test", "carol123");
		openTimetable();
		newEventTomorrow("Lab notebook review");
		waitFor(() -> reminder("Lab notebook review") != null);
		String id = waitFor(() -> remoteId("notebook"));
		waitForScheduleSynced();
		otherDevice("carol@campus.test", "carol123", "DELETE", "user_event/" + id, null);
		relaunchSynced();
		assertTrue(!localEventTitles(0).contains("Lab notebook review"));
		assertEquals(null, reminder("Lab notebook review"));
	}

	/** job 23: her due date Study group (id 1) and her event Add/drop deadline (id 2), both in two days with a reminder, come with the sync: each has its own alarm */
	@Test
	public void syncedDueDateAndEventKeepTheirReminders() throws Exception {
		long start = System.currentTimeMillis() / 1000L + 2 * 86400;
		webService.update("user_event", 1, "type", 13L);
		for (long id = 1; id <= 2; id++) {
			webService.update("user_event", id, "start", start);
			webService.update("user_event", id, "end", start + 3600);
			webService.update("user_event", id, "alert_time", 3600L);
		}
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> reminder("Study group") != null && reminder("Add/drop deadline") != null);
	}

	/** job 16: carol's event made here, synced, then deleted here: the web service loses it, and the app opened again (its sync) brings back neither it nor its reminder */
	@Test
	public void eventDeletedHereStaysDeleted() throws Exception {
		startSignedIn("carol@campus.test", "carol123");
		openTimetable();
		newEventTomorrow("Dentist checkup");
		waitFor(() -> reminder("Dentist checkup") != null && remoteId("Dentist") != null);
		waitForScheduleSynced();
		// tomorrow's row comes after today's
		click(R.id.schedule_page_today_button);
		clickText(top(), "Dentist checkup");
		waitFor(() -> topPage() instanceof UserEventDisplaySubPage && tap("Delete"));
		waitFor(() -> tapInDialog("DELETE"));
		waitFor(() -> remoteId("Dentist") == null);
		relaunchSynced();
		assertEquals(null, reminder("Dentist checkup"));
		assertTrue(!localEventTitles(0).contains("Dentist checkup") && remoteId("Dentist") == null);
	}

	/** "+" › New event: the title, tomorrow picked as its day (8:00am), the reminder left at its 1 hour before, saved */
	private void newEventTomorrow(String title) throws Exception {
		tap(((ViewGroup) find(R.id.page_schedule_fab_menu_overlay)).getChildAt(2));
		waitFor(() -> tap("New event"));
		waitFor(() -> topPage() instanceof UserEventEditSubPage);
		type(title);
		click(R.id.component_date_selector_start_day_button);
		DatePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
		java.time.LocalDate tomorrow = java.time.LocalDate.now().plusDays(1);
		picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> !picker.isShowing());
		click(R.id.header_validate_button);
		waitFor(() -> topPage() instanceof ScheduleSubPage);
	}

	/** the app opened again, once its sync with the web service is over */
	private void relaunchSynced() throws Exception {
		int syncs = webService.requestCount("GET", "user_event");
		relaunch();
		waitFor(() -> webService.requestCount("GET", "user_event") > syncs);
		waitForScheduleSynced();
	}

	/** the id of carol's event whose title holds that word on the web service, or null */
	private static String remoteId(String word) throws Exception {
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("[{,]\"id\":(\\d+)").matcher(otherDevice("carol@campus.test", "carol123", "GET", "user_event/?search_str=" + word, null));
		return id.find() ? id.group(1) : null;
	}

	/** job 22: an event made on the phone, an exam added; schedule drawer › Configure › the term, my events and my exams on; the app opened again syncs them: the device calendar holds them under the app's name, with the term's classes, the event and the exam */
	@Test
	public void linkedCalendarAppearsInDeviceCalendar() throws Exception {
		Robolectric.setupContentProvider(SystemCalendarRoundTripTest.PhoneCalendarProvider.class, CalendarContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		startSignedIn("alice@campus.test", "alice123");
		waitForSyncedCourses();
		openTile("exam_search", "");
		waitFor(() -> tap("Introduction to Biology"));
		waitFor(() -> click(R.id.subpage_school_course_exam_time_list_element_add_button));
		openTimetable();
		tap(((ViewGroup) find(R.id.page_schedule_fab_menu_overlay)).getChildAt(2));
		waitFor(() -> tap("New event"));
		waitFor(() -> topPage() instanceof UserEventEditSubPage);
		type("Return library books");
		click(R.id.header_validate_button);
		waitFor(() -> topPage() instanceof ScheduleSubPage);
		click(R.id.header_drawer_button);
		waitFor(() -> tap("Configure"));
		waitFor(() -> topPage() instanceof SelectCalendarsToSyncWithSystemSubPage);
		// the page lists the calendars once read (the drawer behind it lists them too)
		waitForTexts("Fall 2026\n");
		assertTrue(tap("Fall 2026"));
		assertTrue(tap("My events"));
		assertTrue(tap("My exams"));
		// the schedule syncs when the app is opened again
		relaunch();
		String calendar = waitFor(() -> { String names = deviceCalendar(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME); return names != null && names.contains("My exams") ? names : null; });
		String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		assertTrue(calendar, calendar.contains(app + " Fall 2026\n") && calendar.contains(app + " My events\n"));
		// the term's classes, one recurring event each, the event and the exam
		waitFor(() -> {
			String titles = deviceCalendar(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE);
			return titles != null && titles.contains("BIO101\n") && titles.contains("MAT101\n") && titles.contains("Return library books\n") && titles.contains("BIO101 exams\n");
		});
	}

	/** the device calendar's rows of a table (calendars or events): the columns, one row a line; null while empty */
	private static String deviceCalendar(Uri table, String... columns) {
		StringBuilder rows = new StringBuilder();
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, columns, null, null, null)) {
			while (cursor.moveToNext()) {
				for (int i = 0; i < columns.length; i++) {
					rows.append(i == 0 ? "" : " ").append(cursor.getString(i));
				}
				rows.append('\n');
			}
		}
		return rows.length() == 0 ? null : rows.toString();
	}

	/** waits until the schedule's sync with the web service is over (the schedule page refreshes then) */
	/** waits for the texts on today's part of the timetable, as a user does: when the list shows another day, Today */
	private void waitOnToday(String... expected) throws Exception {
		String today = Day.getDayTitle(this.activity, new Day(new java.util.GregorianCalendar()));
		waitFor(() -> {
			String shown = texts(top());
			if (!shown.contains(today)) {
				click(R.id.schedule_page_today_button);
			}
			return java.util.Arrays.stream(expected).allMatch(shown::contains);
		});
	}

	private void waitForScheduleSynced() throws Exception {
		waitFor(() -> controller().getScheduleManager().getSyncingStatus() == 0);
	}

	/** waits until the schedule's sync has brought the user's courses to the app */
	private void waitForSyncedCourses() throws Exception {
		waitFor(() -> {
			int[] count = {-1};
			java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
			controller().getScheduleManager().getSchoolCoursesList(new com.dravizo.utils.Callback<java.util.List<com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo>>() {
				@Override
				public void result(java.util.List<com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo> courses) {
					count[0] = courses == null ? 0 : courses.size();
					done.countDown();
				}
			});
			done.await(5, java.util.concurrent.TimeUnit.SECONDS);
			return count[0] >= 2;
		});
	}

	/** the titles of the events the app holds for a calendar, one a line */
	private String localEventTitles(int calendarId) throws Exception {
		StringBuilder titles = new StringBuilder();
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		controller().getScheduleManager().getAllUserEventsForCalendarId(calendarId, new com.dravizo.utils.CallbackNN<java.util.List<com.dravizo.studentlifemobileapi.resource.UserEvent>>() {
			@Override
			public void result(java.util.List<com.dravizo.studentlifemobileapi.resource.UserEvent> events) {
				for (com.dravizo.studentlifemobileapi.resource.UserEvent event : events) {
					titles.append(event.title).append('\n');
				}
				done.countDown();
			}
		});
		done.await(5, java.util.concurrent.TimeUnit.SECONDS);
		return titles.toString();
	}

	/** opens the timetable tile and goes back from the first visit's offer to connect the school account */
	private void openTimetable() throws Exception {
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof SISOnboardingSubPage);
		this.activity.onBackPressed();
		waitFor(() -> topPage() instanceof ScheduleSubPage);
	}

}
