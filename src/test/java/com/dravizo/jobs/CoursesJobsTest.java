package com.dravizo.jobs;

import com.dravizo.R;
import com.dravizo.view.page.schedule.ScheduleSubPage;
import com.dravizo.view.page.schedule.subpage.NewOrEditSemesterSubPage;
import com.dravizo.view.page.schedule.subpage.courses.browse.MyCoursesSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.info.SelectCourseSectionTimeSubPage;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D's jobs 17 and 18: terms and courses the user keeps himself (at a school whose SIS brings no schedule) */
@RunWith(RobolectricTestRunner.class)
public class CoursesJobsTest extends DApp {

	/** job 18: My courses › Add › "MATH 101" › its term › Section A: the section's two class times are in the timetable */
	@Test
	public void sectionAddedShowsInTimetable() throws Exception {
		signedInWithoutScheduleIntegration();
		openTile("my_courses", "");
		waitFor(() -> topPage() instanceof MyCoursesSubPage && click(R.id.header_add_button));
		type("MATH 101");
		waitFor(() -> tap("Calculus I"));
		waitFor(() -> tapInDialog("Winter 2027"));
		waitFor(() -> topPage() instanceof SelectCourseSectionTimeSubPage);
		waitFor(() -> tap("Lecture - Section A"));
		waitFor(() -> tapInDialog("YES"));
		// synced: the web service has the section's times in dan's new term
		waitFor(() -> otherDevice("dan@west.test", "dan123", "GET", "school_course/5", null).contains("\"added_user_id\":4"));
		this.activity.onBackPressed();
		this.activity.onBackPressed();
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof ScheduleSubPage);
		waitForTexts(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US).format(LocalDate.now()));
		// the user swipes the days down to the coming Monday, the section's first class day, and on to Wednesday
		waitForTexts("Monday", "9:00am   MATH 101");
		waitForTexts("Wednesday", "9:00am   MATH 101");
	}

	/** job 17: at a school whose SIS brings no courses, the schedule drawer's "My terms" adds a new term, kept on the web service */
	@Test
	public void newTermFromDrawerIsStored() throws Exception {
		signedInWithoutScheduleIntegration();
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof ScheduleSubPage);
		waitFor(() -> click(R.id.header_drawer_button));
		waitForTexts("My terms", "Fall Term");
		waitFor(() -> tap("Add"));
		waitFor(() -> topPage() instanceof NewOrEditSemesterSubPage);
		type("Winter Term");
		click(R.id.header_validate_button);
		waitFor(() -> otherDevice("dan@west.test", "dan123", "GET", "user_calendar/", null).contains("Winter Term"));
	}

	/** dan of West Campus signed in, the client's SIS bringing no courses or events (so the user keeps his own) */
	private void signedInWithoutScheduleIntegration() throws Exception {
		webService.update("integration_data", 1, "has_course_data", false);
		webService.update("integration_data", 1, "has_user_event_data", false);
		start();
		waitFor(() -> click(R.id.subpage_onboarding_home_login_button));
		signIn("dan@west.test", "dan123");
		waitFor(() -> controller().getSessionManager().getConnectionState() == 2 && controller().getSessionManager().getCurrentUser() != null);
	}
}
