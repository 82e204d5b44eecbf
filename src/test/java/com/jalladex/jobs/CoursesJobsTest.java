package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.view.classtime.ClassTimeEditPage;
import com.jalladex.view.classtime.SectionTimeSelectPage;
import com.jalladex.view.schedule.SchedulePage;
import com.oohlalamobiledsu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 26: courses the user adds himself (at a school whose SIS brings no schedule) */
@RunWith(RobolectricTestRunner.class)
public class CoursesJobsTest extends JApp {

	/** job 26: Schedule FAB › New class › "MATH 101" › its term › Section A: the section's class times show in the Schedule; a class time of a new term without a location shows none */
	@Test
	public void sectionAddedShowsInSchedule() throws Exception {
		webService.update("integration_data", 1, "has_course_data", false);
		webService.update("integration_data", 1, "has_user_event_data", false);
		startSignedIn("dan@west.test", "dan123", true);
		// his terms changed since he accepted them: the terms page follows the sign-in
		waitFor(() -> tap("Accept"));
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof SchedulePage);
		newClass("MATH 101", "Calculus I");
		// the term picker offers the course's term once (its two sections are picked on the next page)
		String terms = waitFor(() -> dialogTexts() != null && dialogTexts().contains("Winter 2027") ? dialogTexts() : null);
		assertEquals(terms, 1, terms.split("Winter 2027\n", -1).length - 1);
		waitFor(() -> choose("Winter 2027"));
		waitFor(() -> topPage() instanceof SectionTimeSelectPage);
		waitFor(() -> tap("Lecture - Section A"));
		waitFor(() -> tapInDialog("Yes"));
		waitFor(() -> otherDevice("dan@west.test", "dan123", "GET", "school_course/5", null).contains("\"added_user_id\":4"));
		activity.onBackPressed();
		waitFor(() -> topPage() instanceof SchedulePage);
		// the user scrolls the days down to the section's classes: on its days (Monday, Wednesday), not on section B's (Tuesday)
		RecyclerView days = find(R.id.schedule_page_days_recycler_view);
		String list = waitFor(() -> {
			String shown = texts(top());
			boolean both = shown.matches("(?s).*Monday, [^\n]*\nMATH 101\n.*") && shown.matches("(?s).*Wednesday, [^\n]*\nMATH 101\n.*");
			days.scrollBy(0, both ? 0 : days.getHeight() / 2);
			return both ? shown : null;
		});
		assertFalse(list, list.matches("(?s).*Tuesday, [^\n]*\nMATH 101\n.*"));
		// a class time of a new term saved without a location shows none on its day (Friday)
		newClass("MATH 101", "Calculus I");
		waitFor(() -> tapInDialog("New term"));
		waitFor(() -> topPage() instanceof ClassTimeEditPage);
		type("Spring labs");
		tap("Fri");
		waitFor(() -> click(R.id.header_validate_button));
		waitFor(() -> otherDevice("dan@west.test", "dan123", "GET", "school_course/5", null).contains("\"day_of_week\":5"));
		activity.onBackPressed();
		waitFor(() -> topPage() instanceof SchedulePage);
		// the days from today on, back to their start once at their end: the new term's class shows once the schedule has read it again, which can come after the scrolling passed its weeks
		waitFor(() -> click(R.id.schedule_page_today_button));
		String friday = waitFor(() -> {
			String shown = texts(top());
			days.scrollBy(0, days.canScrollVertically(1) ? days.getHeight() / 2 : -1000000);
			return shown.matches("(?s).*Friday, [^\n]*\nMATH 101\n9:00-10:00am\n.*") ? shown : null;
		});
		assertFalse(friday, friday.contains("null"));
	}

	/** job 26: bob adds Calculus I's section A, whose time lies in the school's Fall 2026 calendar he has, to Fall 2026: MAT101 shows once on Thursday and Calculus I once in My courses, and alice's MAT101 keeps its one time */
	@Test
	public void sectionInHisCalendarAddedOnce() throws Exception {
		webService.update("integration_data", 1, "has_course_data", false);
		startSignedIn("bob@campus.test", "bob123", true);
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof SchedulePage);
		newClass("calc", "Calculus I");
		waitFor(() -> choose("Fall 2026"));
		waitFor(() -> topPage() instanceof SectionTimeSelectPage);
		waitFor(() -> tap("Section A"));
		waitFor(() -> tapInDialog("Yes"));
		waitFor(() -> otherDevice("bob@campus.test", "bob123", "GET", "school_course/", null).contains("MAT101"));
		activity.onBackPressed();
		waitFor(() -> topPage() instanceof SchedulePage);
		String schedule = waitFor(() -> texts(top()).matches("(?s).*Thursday, [^\n]*\nMAT101\n.*") ? texts(top()) : null);
		assertFalse(schedule, schedule.matches("(?s).*Thursday, [^\n]*\nMAT101\n[^,]*\nMAT101\n.*"));
		activity.onBackPressed();
		openTile("my_courses", "");
		String courses = waitForTexts("Calculus I");
		assertEquals(courses, 1, courses.split("Calculus I", -1).length - 1);
		String alices = otherDevice("alice@campus.test", "alice123", "GET", "school_course/2", null);
		assertEquals(alices, 1, alices.split("\"day_of_week\"", -1).length - 1);
	}

	/** picks the option with that text in the choice dialog on screen */
	private boolean choose(String text) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		ListView options = dialog instanceof AlertDialog && dialog.isShowing() ? ((AlertDialog) dialog).getListView() : null;
		for (int i = 0; options != null && i < options.getCount(); i++) {
			if (text.contentEquals(String.valueOf(options.getItemAtPosition(i)))) {
				// a user scrolls the list to the option first
				options.setSelection(i);
				return tap(options.getChildAt(i - options.getFirstVisiblePosition()));
			}
		}
		return false;
	}
}
