package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.calendar.CurriculumListPage;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.course.examtimes.SchoolCourseHomePage;
import com.jalladex.view.coursediscussion.DiscussionThreadPage;
import com.jalladex.view.course.search.CurrentCoursesPage;
import com.jalladex.view.courseannouncement.AnnouncementDetailsPage;
import com.jalladex.view.courseannouncement.AnnouncementListPage;
import com.jalladex.view.d.personal.FinancesPage;
import com.jalladex.view.form.FormBlockResponsePage;
import com.jalladex.view.health.HealthPassPage;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.page.enrollment.EnrollmentHomePage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.schedule.SchedulePage;

import com.oohlalamobiledsu.R;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.enrollment.EnrollmentService;
import stubs.webservice.WebService;

/**
 * Jobs 26-32: courses, course hub, academic integrations, enrollment, finances, health pass, forms.
 * The seed's campus guide has no tiles for these links: each test opens its in_app:// link through the router
 * (CampusLinkListPage.openLink), as a tile tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class AcademicsJobsTest extends JApp {

	/** alice signed in, her campus guide alone on the page stack (the sign-in pages closed) */
	private void signedIn() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitFor(() -> controller().getMainView().getPagesContainer().getPagesList().size() == 1 && topPage() instanceof CampusGuidePage);
	}
	/** job 30: the finances link shows the balance and the secondary balance */
	@Test
	public void financesShowBalance() throws Exception {
		signedIn();
		openTile("my_finances", "");
		waitFor(() -> topPage() instanceof FinancesPage);
		waitForTexts("$ 152.40", "Meal plan", "$ 20.00", "There is no hold on your account.");
	}

	/** job 30, no finance record (devon, 404): Profile › Finances shows, inside the screen, that the information is not available, and the empty state's picture */
	@Test
	public void financesNotAvailableShowsPictureAndMessage() throws Exception {
		startSignedIn("devon@campus.test", "devon123", true);
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("Finances"));
		waitForTexts("Financial information is not available.");
		waitFor(() -> reachable(find(R.id.component_feed_listview_empty_state_list_footer_icon)));
	}

	/** job 32: the answers, the typed comment too, are submitted on the way to the terminal block, which shows once they are; filled in again with the optional comment empty, it is sent too; My form responses shows a sent one's answers */
	@Test
	public void formReachesTerminalBlock() throws Exception {
		signedIn();
		openTile("start_form_response", "{\"id\": \"1\"}");
		// the form opens on its plain first page
		waitForTexts("Wellness check", "Two short questions about your health today.");
		waitFor(() -> tap("Next"));
		waitForTexts("How do you feel today?", "Unwell");
		// a finger on the word, where the row shows it
		tapAt(withText(top(), "Well"));
		waitFor(() -> tap("Next"));
		waitForTexts("Anything to add?");
		type("Headache since Friday");
		waitFor(() -> tap("Next"));
		waitForTexts("Thank you, your answers were sent.", "Done");
		String sent = otherDevice("alice@campus.test", "alice123", "GET", "form_response/", null);
		assertTrue(sent, sent.contains("Headache since Friday") && sent.contains("\"response_form_block_content_ids\":[1]"));
		// the next day's check, the optional comment left empty: sent as a response of its own
		tap("Done");
		openTile("start_form_response", "{\"id\": \"1\"}");
		waitFor(() -> withText(top(), "Two short questions about your health today.") != null && tap("Next"));
		tapAt(waitFor(() -> withText(top(), "Unwell")));
		waitFor(() -> tap("Next"));
		waitForTexts("Anything to add?");
		waitFor(() -> tap("Next"));
		waitForTexts("Thank you, your answers were sent.", "Done");
		sent = otherDevice("alice@campus.test", "alice123", "GET", "form_response/", null);
		assertTrue(sent, sent.contains("Headache since Friday") && sent.contains("\"response_form_block_content_ids\":[2]"));
		// Profile › My form responses › the first one sent: its answers are listed, the first question's too
		tap("Done");
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("My form responses"));
		waitFor(() -> tap("Wellness check"));
		String summary = waitForTexts("How do you feel today?", "Anything to add?", "Headache since Friday");
		assertTrue(summary, summary.contains("How do you feel today?\nWell\n"));
	}

	/** job 32, harmless mistake: an expired form says so and closes */
	@Test
	public void expiredFormShowsExpiredMessage() throws Exception {
		signedIn();
		openTile("start_form_response", "{\"id\": \"2\"}");
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("This form has expired."));
		waitFor(() -> !(topPage() instanceof FormBlockResponsePage));
	}

	/** job 32: a form added through the web service that opens on a question, filled in; My form responses › the form: its summary lists the first answer */
	@Test
	public void formOpeningOnQuestionListsFirstAnswer() throws Exception {
		// the stand-in numbers them on: form 3, its question block 7 and its terminal block 8
		String question = "{\"plain_text\": \"Did you stay with your group?\", \"rows\": [{\"type\": \"text\", \"content\": {\"children\": [{\"text\": \"Did you stay with your group?\", \"text_size\": 14}]}}], "
				+ "\"v2\": {\"children\": [{\"type\": \"paragraph\", \"children\": [{\"text\": \"Did you stay with your group?\"}]}]}}";
		otherDevice("bob@campus.test", "bob123", "POST", "form_block/", "[{\"form_id\": 3, \"block_type\": 1, \"is_terminal\": false, \"is_required\": true, \"next_form_block_id\": 8, \"body_json\": " + question + ", "
				+ "\"form_block_content_list\": [{\"id\": 4, \"text\": \"Yes, the whole time\"}, {\"id\": 5, \"text\": \"No\"}]}, "
				+ "{\"form_id\": 3, \"block_type\": 0, \"is_terminal\": true, \"is_required\": false, \"body_json\": {\"plain_text\": \"Thanks\"}, \"form_block_content_list\": []}]");
		otherDevice("bob@campus.test", "bob123", "POST", "form/", "{\"school_id\": 1, \"name\": \"Field trip debrief\", \"init_form_block_id\": 7, \"is_confirmation_required\": false}");
		otherDevice("bob@campus.test", "bob123", "POST", "campus_link/", "{\"school_id\": 1, \"name\": \"Field trip debrief\", \"description\": \"\", \"link_type\": 3, \"link_url\": \"in_app://start_form_response\", "
				+ "\"link_params\": \"{\\\"id\\\": \\\"3\\\"}\", \"img_url\": \"\", \"open_in_browser\": false}");
		// All Links › the form's link: it opens on the question
		signedIn();
		openTile("default_campus_link_list", "");
		waitFor(() -> tap("Field trip debrief"));
		waitForTexts("Did you stay with your group?");
		tapAt(waitFor(() -> withText(top(), "Yes, the whole time")));
		waitFor(() -> tap("Next"));
		waitFor(() -> tap("Done"));
		activity.onBackPressed(); // All Links, over the tab bar
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("My form responses"));
		waitFor(() -> tap("Field trip debrief"));
		String summary = waitForTexts("Did you stay with your group?", "Yes, the whole time");
		assertTrue(summary, summary.contains("Did you stay with your group?\nYes, the whole time\n"));
	}

	/** job 31: the health pass shows today's date and closes itself after valid_for seconds */
	@Test
	public void healthPassShowsTodayAndCloses() throws Exception {
		signedIn();
		openTile("open_health_pass", "");
		String today = RETimeFormatter.dateToString(activity, System.currentTimeMillis(), Boolean.FALSE);
		waitForTexts("Campus access", "Cleared", today, "alice");
		assertTrue(topPage() instanceof HealthPassPage);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(92));
		waitFor(() -> !(topPage() instanceof HealthPassPage));
	}

	/** job 27: a course row of My courses opens its hub; its roster lists the faculty and the students under their titles */
	@Test
	public void courseHubRosterShowsFacultyAndStudents() throws Exception {
		signedIn();
		// the school's course integration (it syncs the courses) is loaded
		waitFor(() -> controller().getApiController().hasCourses());
		openTile("my_courses", "");
		waitForTexts("Fall 2026 classes", "Organic Chemistry", "World History");
		assertTrue(tap("Organic Chemistry"));
		waitFor(() -> topPage() instanceof SchoolCourseHomePage && tap("Course roster"));
		String roster = waitForTexts("Victor Hale", "Alice Martin", "Bob Chen");
		assertTrue(roster, roster.indexOf("Faculty") < roster.indexOf("Victor Hale") && roster.indexOf("Students") < roster.indexOf("Bob Chen"));
	}

	/** job 27: carol, a student of MAT101, opens its hub from My courses: with no announcement, its picture, "No announcements yet" and its text show on the screen; bob of the faculty posts an announcement for MAT101: the hub, opened again, lists it, and it opens; My courses › Announcements lists it, its course and title above its body */
	@Test
	public void courseHubListsPostedAnnouncement() throws Exception {
		webService.update("integration_data", 1, "has_announcement_data", true);
		webService.update("school_course", 2, "_user_ids", new ArrayList<Object>(Arrays.asList(1L, 3L)));
		startSignedIn("carol@campus.test", "carol123", true);
		openTile("my_courses", "");
		waitFor(() -> tap("Calculus I"));
		waitFor(() -> topPage() instanceof SchoolCourseHomePage && reachable(find(R.id.ui_block_empty_state_list_footer_icon))
				&& reachable(containing(top(), "No announcements yet")) && reachable(containing(top(), "Announcements from your campus will show up here.")));
		otherDevice("bob@campus.test", "bob123", "POST", "course_announcement/", "{\"school_course_id\": 2, \"subject\": \"Museum trip moved\", \"message\": \"The trip is now on Friday.\", "
				+ "\"message_html\": \"<p>The trip is now on Friday.</p>\", \"publish_time\": " + (1796913600L + WebService.seedShift()) + "}");
		waitFor(() -> click(R.id.header_back_button));
		waitFor(() -> tap("Calculus I"));
		waitForTexts("Announcements", "Museum trip moved", "The trip is now on Friday.");
		assertTrue(tap("Museum trip moved"));
		waitFor(() -> topPage() instanceof AnnouncementDetailsPage && texts(top()).contains("Museum trip moved"));
		// My courses › Announcements: its row reads the course, the title, then the body
		waitFor(() -> click(R.id.header_back_button));
		waitFor(() -> topPage() instanceof SchoolCourseHomePage && click(R.id.header_back_button));
		waitFor(() -> topPage() instanceof CurrentCoursesPage && tap("Announcements"));
		waitFor(() -> topPage() instanceof AnnouncementListPage);
		String row = waitForTexts("MAT101", "Museum trip moved", "The trip is now on Friday.");
		assertTrue(row, row.indexOf("MAT101") < row.indexOf("Museum trip moved") && row.indexOf("Museum trip moved") < row.indexOf("The trip is now on Friday."));
	}

	/** job 27: bob comments on BIO101's discussion thread; alice opens BIO101's hub from My courses, its Discussions (the thread's row counts 1 comment) and the thread: bob's comment is listed under it (the stand-in numbers it 2, as the thread) */
	@Test
	public void courseDiscussionThreadListsComments() throws Exception {
		otherDevice("bob@campus.test", "bob123", "POST", "group_comment/", "{\"group_thread_id\": 2, \"comment\": \"I can lend you mine after class.\"}");
		biologyDiscussions();
		waitForTexts("Does anyone have the lab 3 handout?", "1 comment");
		waitFor(() -> tap("Does anyone have the lab 3 handout?"));
		waitForTexts("Does anyone have the lab 3 handout?", "I can lend you mine after class.");
	}

	/** job 27: bob's thread in BIO101's discussions gives a web address: on the thread's page, alice's tap on it opens it in the browser */
	@Test
	public void courseDiscussionThreadLinkOpens() throws Exception {
		otherDevice("bob@campus.test", "bob123", "POST", "group_thread/", "{\"group_id\": 2, \"subject\": \"Lab 3 handout\", \"message\": \"The handout is on https://bio.campus.test/lab3\"}");
		biologyDiscussions();
		waitFor(() -> tap("Lab 3 handout"));
		TextView message = waitFor(() -> topPage() instanceof DiscussionThreadPage ? containing(top(), "https://bio.campus.test/lab3") : null);
		tapAt(message, "https://bio.campus.test/lab3");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://bio.campus.test/lab3", opened == null ? null : opened.getDataString());
	}

	/** job 27: with her due dates tied to BIO101 and MAT101 made in the Schedule, the guide's Exams lists BIO101 under its term, no search controls shown until Find, and its row opens both exam times, each ending when it does, both to Add; an exam's Add turns to Remove on the page, the other still Add, the exam added once, and Remove back to Add, the exam removed, her due dates kept on the server and in the Schedule; Find and typing "MAT" lists MAT101, not BIO101, among the results, and MAT101 there opens its exam time; Course materials lists BIO101, the course with material, and not MAT101, nor search controls */
	@Test
	public void examsAndMaterialsListTheCourses() throws Exception {
		signedIn();
		waitFor(() -> controller().getApiController().hasCourses());
		// her due dates tied to BIO101 and MAT101 (courses 1 and 2): Schedule › New due date › a title › Link to a school course › the course › Save
		openTile("timetable", "");
		waitForClasses();
		for (String[] dueDate : new String[][] {{"Read chapter 5 of the biology reader", "BIO101"}, {"Solve the limits problem set", "MAT101"}}) {
			newDueDate(dueDate[0]);
			waitFor(() -> tap("Link to a school course"));
			waitFor(() -> tap(dueDate[1]));
			waitFor(() -> click(R.id.header_validate_button));
			waitFor(() -> topPage() instanceof SchedulePage && texts(top()).contains(dueDate[0]));
		}
		activity.onBackPressed();
		openTile("exam_search", "");
		String exams = waitForTexts("Fall 2026", "BIO101");
		assertFalse(exams, exams.contains("Type at least 2 characters to search."));
		assertTrue(tap("BIO101"));
		// section A's exam: 14:40-17:40
		waitForTexts("Science Hall", "North Gym", seedDate(1800456000L, "MMM d"), "at 2:40pm - 5:40pm");
		// her due dates are no exams: both rows read Add; section A's Add, on a slow network (answered after the tap): its row reads Remove on the page, B's Add, the exam added once; Remove: Add again, the exam gone, her due dates kept
		CompletableFuture<Void> added = new CompletableFuture<>(), removed = new CompletableFuture<>();
		holdAnswers("user_event", added, 20);
		assertTrue(tap("Add"));
		added.complete(null);
		waitFor(() -> withText(top(), "Remove") != null && withText(top(), "Add") != null);
		String events = otherDevice("alice@campus.test", "alice123", "GET", "user_event/", null);
		assertTrue(events, events.split("BIO101 exams", -1).length == 2 && events.contains("Read chapter 5 of the biology reader") && events.contains("Solve the limits problem set"));
		holdAnswers("user_event", removed, 20);
		assertTrue(tap("Remove"));
		removed.complete(null);
		waitFor(() -> withText(top(), "Remove") == null);
		events = otherDevice("alice@campus.test", "alice123", "GET", "user_event/", null);
		assertTrue(events, !events.contains("BIO101 exams") && events.contains("Read chapter 5 of the biology reader") && events.contains("Solve the limits problem set"));
		waitFor(() -> click(R.id.header_back_button));
		waitFor(() -> click(R.id.header_search_button));
		type("MAT");
		// the results list MAT101's exam time, not BIO101's; MAT101 there opens it (9:00-12:00)
		waitFor(() -> withText(find(R.id.component_search_bar_result_listview), "MAT101"));
		String results = texts(find(R.id.component_search_bar_result_listview));
		assertFalse(results, results.contains("BIO101"));
		assertTrue(tap("MAT101"));
		waitForTexts("Math Hall 1", seedDate(1800522000L, "MMM d"), "at 9:00am - 12:00pm");
		while (!(topPage() instanceof CampusGuidePage)) {
			waitFor(() -> click(R.id.header_back_button));
		}
		openTile("user_school_course_material_list", "");
		String materials = waitForTexts("Fall 2026", "BIO101");
		assertFalse(materials, materials.contains("MAT101") || materials.contains("Type at least 2 characters to search."));
		// the Schedule still lists her due dates
		waitFor(() -> click(R.id.header_back_button));
		openTile("timetable", "");
		waitFor(() -> topPage() instanceof SchedulePage && texts(top()).contains("Read chapter 5 of the biology reader") && texts(top()).contains("Solve the limits problem set"));
	}

	/** job 27: the school takes BIO101's exams off while her Exams list is open; once an exam added from BIO101's exam times reloads the list, BIO101 is no longer listed, MAT101 still is */
	@Test
	public void examsListDropsACourseWithoutExams() throws Exception {
		signedIn();
		waitFor(() -> controller().getApiController().hasCourses());
		openTile("exam_search", "");
		waitForTexts("Fall 2026", "BIO101", "MAT101");
		webService.update("exam_time", 1, "school_course_id", 99L);
		webService.update("exam_time", 2, "school_course_id", 99L);
		assertTrue(tap("BIO101"));
		waitForTexts("Science Hall", "North Gym");
		assertTrue(tap("Add"));
		waitFor(() -> withText(top(), "Remove") != null);
		waitFor(() -> click(R.id.header_back_button));
		waitFor(() -> texts(top()).contains("MAT101") && !texts(top()).contains("BIO101"));
	}

	/** job 29: Profile › Enrollment (middleware) › Shopping Cart › the cart's class › Enroll; the class is then listed beside the first */
	@Test
	public void enrollmentEnrollsCartClass() throws Exception {
		EnrollmentService middleware = new EnrollmentService(EnrollmentService.DEFAULT_PORT);
		middleware.start();
		try {
			signedIn();
			// the school account's extra row on the Profile
			waitFor(() -> click(R.id.main_view_tab_profile));
			waitFor(() -> tap("Enrollment"));
			// the page's title in its header; a class row reads its title, then its meetings; the class rows show no selection radio (nothing on this page selects one)
			waitForTexts("Enrollment", "Fall 2026\nMATH 101 LEC 01 Calculus I\nMon, Wed, Fri\n9:00 AM - 9:50 AM\n");
			assertNull(find(R.id.enrollment_list_item_radio_button));
			// the actions drawer opens from its button
			assertTrue(tap("More"));
			waitForTexts("College Scheduler", "Planner");
			waitFor(() -> tap("Shopping Cart"));
			waitForTexts("Shopping cart", "MATH 101 LEC 02 Calculus I");
			assertTrue(tap("MATH 101 LEC 02 Calculus I"));
			// the class's detail page (CoreqDetailPage) and its enroll button; no Drop class for a class in the cart
			waitFor(() -> "CoreqDetailPage".equals(topPage().getClass().getSimpleName()));
			assertNull(find(R.id.header_drop_button));
			waitFor(() -> click(R.id.enrollment_action_container_id));
			waitForTexts("Class added");
			// back to the enrollment home, which lists both classes of the term
			backToHome();
			waitForTexts("MATH 101 LEC 01 Calculus I", "MATH 101 LEC 02 Calculus I");
		}
		finally {
			middleware.stop();
		}
	}

	/** job 29: Enrollment › More › Planner lists the planned courses of the term */
	@Test
	public void enrollmentPlannerListsPlannedCourses() throws Exception {
		EnrollmentService middleware = new EnrollmentService(EnrollmentService.DEFAULT_PORT);
		middleware.start();
		try {
			enrollmentHome();
			assertTrue(tap("More"));
			waitFor(() -> tap("Planner"));
			waitForTexts("Academic Writing");
		}
		finally {
			middleware.stop();
		}
	}

	/** job 29 on a slow network: the enrollment home lists the term's classes while the school's College Scheduler address is still on its way; once it comes, More › College Scheduler opens its page; a link on that page to a slow host gives the tap back at once and opens in place once the host answers */
	@Test
	public void enrollmentCollegeSchedulerOnSlowNetwork() throws Exception {
		EnrollmentService middleware = new EnrollmentService(EnrollmentService.DEFAULT_PORT);
		middleware.start();
		CompletableFuture<Void> address = new CompletableFuture<>(), page = new CompletableFuture<>();
		holdEnrollmentAnswers(middleware, uri -> uri.getPath().endsWith("collegescheduler"), address);
		HttpServer host = slowPage(page);
		try {
			enrollmentHome();
			assertFalse(address.isDone());
			address.complete(null);
			waitFor(() -> {
				if (find(R.id.actionsView) == null) {
					tap("More");
				}
				tap("College Scheduler");
				return "CollegeSchedulerPage".equals(topPage().getClass().getSimpleName());
			});
			// the scheduler's page has loaded; a link on it to the slow host is tapped
			WebView web = find(R.id.web_id);
			shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
			String link = "http://127.0.0.1:" + host.getAddress().getPort() + "/term";
			boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
			// the tap is given back before the host has answered
			assertFalse(page.isDone());
			assertTrue(handled);
			page.complete(null);
			waitFor(() -> link.equals(shadowOf(web).getLastLoadedUrl()));
		}
		finally {
			host.stop(0);
			middleware.stop();
		}
	}

	/** job 29: Search › Chemistry › CHEM 110 LEC 01 › Add: the class and the lab picked on its lab page are enrolled; Spring 2027's "Enrollment opens on" line goes when back on Fall 2026; the lab page opened again takes lab 02L beside the held lab 01L; HIST 220 put in the cart, its page's details held; Back, HIST 200 (full) added: the details landing while it asks for its wait list, Yes joins HIST 200's, not HIST 220; HIST 220 then added says added; HIST 200 and HIST 260 (full, nobody on their wait lists) ask for their wait lists and, joined, say added to the waitlist and show the wait-list indicator on their pages and carry the wait-list mark on the home (HIST 260 with its wait list full); HIST 260's page opened from the home shows the indicator and the class's dates, instructors and meetings */
	@Test
	public void enrollmentEnrollsClassWithLabFromSearch() throws Exception {
		EnrollmentService middleware = new EnrollmentService(EnrollmentService.DEFAULT_PORT);
		middleware.start();
		CompletableFuture<Void> hist220Details = new CompletableFuture<>();
		holdClassDetails(middleware, "1022", hist220Details);
		try {
			chemistryLectureSelected();
			click(R.id.enrollment_action_container_id);
			enrollWithLab();
			waitFor(() -> choose(find(R.id.enrollment_spinner_id), "Spring 2027"));
			waitForTexts("Enrollment opens on ");
			waitFor(() -> choose(find(R.id.enrollment_spinner_id), "Fall 2026"));
			String texts = waitForTexts("CHEM 110 LEC 01 General Chemistry");
			assertFalse(texts, texts.contains("Enrollment opens on "));
			// the lab page opened again lists the held lab 01L (no radio); lab 02L is picked and the service's refusal shows
			searchSubject("Chemistry");
			tap(select("CHEM 110 LEC 01 General Chemistry"));
			click(R.id.enrollment_action_container_id);
			waitFor(() -> "CoreqClassesPage".equals(topPage().getClass().getSimpleName()));
			assertTrue(tap(select("CHEM 110 LAB 02L General Chemistry Lab")));
			click(R.id.enrollment_action_container_id);
			waitFor(() -> tapInDialog("Yes"));
			waitFor(() -> dialogTexts() != null && dialogTexts().contains("You are already enrolled in CHEM 110 LEC 01"));
			tapInDialog("OK");
			backToHome();
			// HIST 220 put in the cart, its details held (a slow network); Back before they show, HIST 200 picked and added: they land while HIST 200 asks for its wait list, and Yes joins HIST 200's; HIST 220 added says added, not the cart; HIST 260, full, asks for its wait list too; each wait list joined shows the indicator on the class's page
			searchSubject("History");
			tap(select("HIST 220 LEC 01 Modern Europe"));
			assertTrue(tap("Add to shopping cart"));
			waitForTexts("Added to your shopping cart");
			View cartPageDetails = ((View) find(R.id.enrollment_class_detail_container)).findViewById(R.id.component_ui_block_main_container);
			for (String title : new String[] {"HIST 200 LEC 01 World History", "HIST 220 LEC 01 Modern Europe", "HIST 260 LEC 01 American History"}) {
				activity.onBackPressed();
				waitFor(() -> "EnrollmentClassListPage".equals(topPage().getClass().getSimpleName()));
				tap(select(title));
				click(R.id.enrollment_action_container_id);
				if (title.startsWith("HIST 220")) {
					waitForTexts("Class added");
				} else {
					dialogWith(title + " is full. Do you want to join the waitlist?");
					// HIST 220's held details reach its closed cart page now
					hist220Details.complete(null);
					waitFor(() -> ((ViewGroup) cartPageDetails).getChildCount() > 0);
					assertTrue(tapInDialog("Yes"));
					waitFor(() -> "CoreqDetailPage".equals(topPage().getClass().getSimpleName()));
					waitForTexts("Added to the waitlist");
					assertTrue(title, reachable(scrolledTo(find(R.id.waitlist_indicator_container_id))));
				}
			}
			// on the home their rows carry the wait-list mark (HIST 260's wait list is full), CHEM 110's none
			backToHome();
			for (String held : new String[] {"HIST 200 LEC 01 World History", "HIST 260 LEC 01 American History"}) {
				waitForTexts(held);
				assertTrue(held, reachable(scrolledTo(row(held).findViewById(R.id.enrollment_list_item_waitlist_image))));
			}
			waitForTexts("CHEM 110 LEC 01 General Chemistry");
			assertFalse(row("CHEM 110 LEC 01 General Chemistry").findViewById(R.id.enrollment_list_item_waitlist_image).isShown());
			// HIST 260's page, held on its full wait list, shows the wait-list indicator and the class's dates, instructors and meetings
			waitFor(() -> tap("HIST 260 LEC 01 American History"));
			waitFor(() -> "CoreqDetailPage".equals(topPage().getClass().getSimpleName()));
			assertTrue(reachable(scrolledTo(find(R.id.waitlist_indicator_container_id))));
			waitForTexts("HIST 260 LEC 01 American History\nStart Date:\n", "End Date:\n", "Instructors:\nMarcus Bell\nMeetings:\nTue, Thu\n1:00 PM - 2:15 PM\nHumanities Hall\n");
		}
		finally {
			middleware.stop();
		}
	}

	/** job 29: CHEM 110 LEC 01 put in the cart from Search; Shopping Cart › the class › Add opens its lab page, which stays: the class and the lab picked are enrolled */
	@Test
	public void enrollmentEnrollsCartClassWithLab() throws Exception {
		EnrollmentService middleware = new EnrollmentService(EnrollmentService.DEFAULT_PORT);
		middleware.start();
		try {
			chemistryLectureSelected();
			assertTrue(tap("Add to shopping cart"));
			waitFor(() -> "CoreqDetailPage".equals(topPage().getClass().getSimpleName()));
			backToHome();
			assertTrue(tap("More"));
			waitFor(() -> tap("Shopping Cart"));
			waitFor(() -> tap("CHEM 110 LEC 01 General Chemistry"));
			waitFor(() -> "CoreqDetailPage".equals(topPage().getClass().getSimpleName()));
			waitFor(() -> click(R.id.enrollment_action_container_id));
			enrollWithLab();
		}
		finally {
			middleware.stop();
		}
	}

	/** job 29: HIST 220 put in the cart from Search; Shopping Cart: HIST 220 removed says removed from the cart; Back, MATH 101 LEC 02 added from the cart says Class added */
	@Test
	public void enrollmentCartClassAddedAfterRemovalSaysAdded() throws Exception {
		EnrollmentService middleware = new EnrollmentService(EnrollmentService.DEFAULT_PORT);
		middleware.start();
		try {
			enrollmentHome();
			searchSubject("History");
			tap(select("HIST 220 LEC 01 Modern Europe"));
			assertTrue(tap("Add to shopping cart"));
			waitForTexts("Added to your shopping cart");
			backToHome();
			assertTrue(tap("More"));
			waitFor(() -> tap("Shopping Cart"));
			assertTrue(tap(select("HIST 220 LEC 01 Modern Europe")));
			click(R.id.classes_delete_shoppingcart_container_id);
			waitForTexts("Removed from your shopping cart");
			activity.onBackPressed();
			waitFor(() -> "EnrollmentClassesPage".equals(topPage().getClass().getSimpleName()));
			assertTrue(tap(select("MATH 101 LEC 02 Calculus I")));
			click(R.id.enrollment_action_container_id);
			waitFor(() -> "CoreqDetailPage".equals(topPage().getClass().getSimpleName()));
			waitForTexts("Class added");
		}
		finally {
			middleware.stop();
		}
	}

	/** alice: Profile › Enrollment, its home listing her classes */
	private void enrollmentHome() throws Exception {
		signedIn();
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("Enrollment"));
		waitForTexts("MATH 101 LEC 01 Calculus I");
	}

	/** alice: Profile › Enrollment › Search, the subject Chemistry; CHEM 110 LEC 01's radio checked */
	private void chemistryLectureSelected() throws Exception {
		enrollmentHome();
		searchSubject("Chemistry");
		tap(select("CHEM 110 LEC 01 General Chemistry"));
	}

	/** from the enrollment home: Search, the subject picked by its name, Search classes */
	private void searchSubject(String name) throws Exception {
		click(R.id.enrollment_search_container_id);
		Spinner subject = waitFor(() -> find(R.id.search_request_spinner));
		waitFor(() -> choose(subject, name));
		click(R.id.enrollment_button2_id);
	}

	/** on the lab page, once on top: lab 01L picked by its radio, Add, Yes, OK; the enrollment home then lists the class and the lab */
	private void enrollWithLab() throws Exception {
		waitFor(() -> "CoreqClassesPage".equals(topPage().getClass().getSimpleName()));
		assertTrue(tap(select("CHEM 110 LAB 01L General Chemistry Lab")));
		click(R.id.enrollment_action_container_id);
		// CHEM 110 has free seats: neither the question nor the result speaks of its wait list
		dialogWith("This class has corequisites that will be added too. Continue?");
		waitFor(() -> tapInDialog("Yes"));
		dialogWith("Class and corequisites added CHEM 110 LEC 01");
		waitFor(() -> tapInDialog("OK"));
		backToHome();
		waitForTexts("CHEM 110 LEC 01 General Chemistry", "CHEM 110 LAB 01L General Chemistry Lab");
	}

	/** waits for the dialog on screen to show the text */
	private void dialogWith(String text) throws Exception {
		waitFor(() -> dialogTexts() != null && dialogTexts().contains(text));
	}

	/** Back until the enrollment home is on top */
	private void backToHome() throws Exception {
		while (!(topPage() instanceof EnrollmentHomePage)) {
			Object page = topPage();
			activity.onBackPressed();
			waitFor(() -> topPage() != page);
		}
	}

	/** alice signed in: My courses › Introduction to Biology › Discussions */
	private void biologyDiscussions() throws Exception {
		signedIn();
		waitFor(() -> controller().getApiController().hasCourses());
		openTile("my_courses", "");
		waitFor(() -> tap("Introduction to Biology"));
		waitFor(() -> topPage() instanceof SchoolCourseHomePage && tap("Discussions"));
	}

	/** the enrollment stand-in's answers to the class details of that class number wait until released (20 s at most), as on a slow network */
	private static void holdClassDetails(EnrollmentService middleware, String classNo, CompletableFuture<Void> release) {
		holdEnrollmentAnswers(middleware, uri -> uri.getPath().endsWith("classdetails") && ("&" + uri.getRawQuery() + "&").contains("&classNo=" + classNo + "&"), release);
	}

	/** the selection radio of the list row showing the title */
	private View select(String title) throws Exception {
		return row(title).findViewById(R.id.enrollment_list_item_radio_button);
	}

	/** the list row showing the title */
	private View row(String title) throws Exception {
		View row = waitFor(() -> withText(top(), title));
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** job 28: Profile › Connect SIS › Connect signs the student account in and syncs it at once; Sync data syncs it again: each part's status and the last sync time show */
	@Test
	public void integrationSignInThenSyncShowsLastSync() throws Exception {
		openIntegrationAndSignIn("campus7");
		waitForTexts("Account", "s1234567", "Sync data", "Profile sync\nLast synced: ");
		waitFor(() -> tap("Sync data"));
		waitFor(() -> tapInDialog("Yes, continue"));
		signInToSchool("campus7");
		waitForTexts("Profile sync\nLast synced: ", "Assignments sync\nLast synced: ", "Courses sync\nLast synced: ");
	}

	/** job 28, harmless mistake: a wrong school password is refused with a dialog, on the integration page */
	@Test
	public void integrationWrongPasswordShowsDialog() throws Exception {
		openIntegrationAndSignIn("wrong");
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("The username or password is incorrect."));
		assertTrue(topPage() instanceof IntegrationConfigPage);
	}

	/** job 28: with 26 advisors in her term (Emma Stone's id that of her course BIO101), the school account's Current term lists each of them, the further ones as she scrolls on, and her courses */
	@Test
	public void integrationCurrentTermListsEveryAdvisor() throws Exception {
		webService.update("advisor", 1, "calendar_id", 5L);
		List<Map<String, Object>> advisors = ReflectionHelpers.<Map<String, List<Map<String, Object>>>>getField(webService, "store").get("advisor");
		for (long id = 101; id <= 125; id++) {
			advisors.add(new HashMap<>(Map.of("id", id, "calendar_id", 5L, "name", "Advisor #" + (id - 100), "email", "advisor" + id + "@campus.test", "phone", "555-0" + id)));
		}
		openIntegrationAndSignIn("campus7");
		waitFor(() -> {
			if (topPage() instanceof IntegrationConfigPage) {
				tap("Current term");
			}
			return topPage() instanceof CurriculumListPage;
		});
		waitForTexts("Advisor #20", "Advisor #21", "Advisor #24", "Advisor #25", "BIO101", "MAT101");
	}

	/** alice: Profile › Connect SIS › Connect with SIS, the prompt, her student number and the password given */
	private void openIntegrationAndSignIn(String password) throws Exception {
		signedIn();
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("Connect SIS"));
		waitFor(() -> topPage() instanceof IntegrationConfigPage && tap("Connect with SIS"));
		waitFor(() -> tapInDialog("Yes, continue"));
		type(this.<TextView>waitFor(() -> find(R.id.subpage_integration_native_auth_username_edittext)), "s1234567");
		signInToSchool(password);
	}

	private void signInToSchool(String password) throws Exception {
		type(this.<TextView>waitFor(() -> find(R.id.subpage_integration_native_auth_password_edittext)), password);
		click(R.id.subpage_integration_native_auth_sign_in_button);
	}
}
