package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.Spinner;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.view.page.enrollment.CollegeSchedulerSubPage;
import com.dravizo.view.page.enrollment.EnrollmentSubPage;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;

import stubs.enrollment.EnrollmentService;

/** Job 26: course enrollment through the school's enrollment service (its stand-in started per test). */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentJobsTest extends DApp {

	private EnrollmentService enrollment;

	@Before
	public void startEnrollmentService() throws Exception {
		this.enrollment = new EnrollmentService(EnrollmentService.DEFAULT_PORT);
		this.enrollment.start();
	}

	@After
	public void stopEnrollmentService() {
		this.enrollment.stop();
		if (ShadowView.useRealGraphics()) {
			ShadowView.setUseRealViewAnimations(false);
			ShadowView.setUseRealDrawTraversals(false);
		}
	}

	/** job 26: the term's enrolled classes; a class found by subject is added to the cart and listed there; both cart classes picked and removed together: once the answer shows, no row stays checked; Drop refreshes the list; More's College Scheduler opens its page */
	@Test
	public void enrollmentListsSearchesAddsAndDrops() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("int_native_enrollment", "");
		waitForTexts("Fall 2026", "MATH 101 LEC 01 Calculus I");
		// search the History classes and add one to the shopping cart
		searchSubject("History");
		waitForTexts("HIST 200 LEC 01 World History");
		selectRow("HIST 200 LEC 01 World History");
		click(R.id.classes_add_shoppingcart_container_id);
		waitForTexts("Added to your shopping cart");
		// back to the term's classes; the cart (the planned classes) lists it beside the one planned before
		viewSchedule();
		drawerAction("Shopping Cart");
		waitForTexts("Shopping cart", "HIST 200 LEC 01 World History", "MATH 101 LEC 02 Calculus I");
		selectRow("HIST 200 LEC 01 World History");
		selectRow("MATH 101 LEC 02 Calculus I");
		waitFor(() -> click(R.id.classes_delete_shoppingcart_container_id));
		waitFor(() -> dialogTexts());
		idle();
		for (String title : new String[] {"HIST 200 LEC 01 World History", "MATH 101 LEC 02 Calculus I"}) {
			assertFalse(title + " stays checked", ((Checkable) row(title).findViewById(R.id.enrollment_list_item_radio_button)).isChecked());
		}
		tapInDialog("OK");
		activity.onBackPressed();
		// Drop: the enrolled class goes and the term's list is loaded again
		drawerAction("Drop class");
		selectRow("MATH 101 LEC 01 Calculus I");
		click(R.id.header_drop_button);
		waitFor(() -> tapInDialog("Yes"));
		waitForTexts("Class dropped");
		viewSchedule();
		String texts = waitForTexts("You are not enrolled in any classes. Fall 2026");
		assertFalse(texts, texts.contains("MATH 101 LEC 01"));
		// More holds College Scheduler, which opens its page
		drawerAction("College Scheduler");
		waitFor(() -> topPage() instanceof CollegeSchedulerSubPage);
		waitForTexts("College Scheduler");
	}

	/** job 26 on a slow network: the enrollment home lists the term's classes while the school's College Scheduler address is still on its way; once it comes, More's College Scheduler opens its page; a link on that page to a slow host gives the tap back at once and opens in place once the host answers */
	@Test
	public void collegeSchedulerOnSlowNetwork() throws Exception {
		CompletableFuture<Void> address = new CompletableFuture<>(), page = new CompletableFuture<>();
		holdEnrollmentAnswers(this.enrollment, uri -> uri.getPath().endsWith("collegescheduler"), address);
		HttpServer host = slowPage(page);
		try {
			startSignedIn("alice@campus.test", "alice123");
			openTile("int_native_enrollment", "");
			waitForTexts("Fall 2026", "MATH 101 LEC 01 Calculus I");
			assertFalse(address.isDone());
			address.complete(null);
			drawerAction("College Scheduler");
			waitFor(() -> topPage() instanceof CollegeSchedulerSubPage);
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
		}
	}

	/** job 26: Search › Chemistry › CHEM 110 LEC 01 › Add opens its lab page: the class and the lab picked there are enrolled; Spring 2027 shows when enrollment opens (in the phone's 24-hour time), not Fall's classes, and its line goes when back on Fall 2026; a pull to refresh ends on either term; the lab page opened again takes lab 02L beside the held lab 01L; HIST 200, full, asks to join its wait list, its page shows the wait-list indicator and its row on the home carries the wait-list mark */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void enrollmentEnrollsClassWithLabFromSearch() throws Exception {
		// the phone shows 24-hour time; the window is drawn as the phone draws it, so that the refresh spinner's view animation runs (only at its end is the page told to refresh)
		ShadowSettings.set24HourTimeFormat(true);
		ShadowView.setUseRealViewAnimations(true);
		ShadowView.setUseRealDrawTraversals(true);
		chemistryLectureSelected();
		click(R.id.enrollment_action_container_id);
		enrollWithLab();
		waitFor(() -> choose(find(R.id.enrollment_spinner_id), "Spring 2027"));
		String spring = waitForTexts("Enrollment opens on ");
		assertFalse(spring, spring.contains("CHEM 110"));
		assertTrue(spring, spring.matches("(?s).*Enrollment opens on \\d\\d/\\d\\d/\\d{4} at \\d\\d:\\d\\d\\.\n.*"));
		pullToRefresh();
		waitFor(() -> choose(find(R.id.enrollment_spinner_id), "Fall 2026"));
		String texts = waitForTexts("CHEM 110 LEC 01 General Chemistry");
		assertFalse(texts, texts.contains("Enrollment opens on "));
		pullToRefresh();
		// the lab page opened again lists the held lab 01L (no radio); lab 02L is picked and the service's refusal shows
		searchSubject("Chemistry");
		selectRow("CHEM 110 LEC 01 General Chemistry");
		click(R.id.enrollment_action_container_id);
		waitFor(() -> "CoreqClassesSubPage".equals(topPage().getClass().getSimpleName()));
		selectRow("CHEM 110 LAB 02L General Chemistry Lab");
		click(R.id.enrollment_action_container_id);
		waitFor(() -> tapInDialog("Yes"));
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("You are already enrolled in CHEM 110 LEC 01"));
		tapInDialog("OK");
		backToHome();
		// HIST 200 is full: it asks, Yes to its wait list; its page shows the wait-list indicator; on the home its row carries the wait-list mark, CHEM 110's none
		searchSubject("History");
		selectRow("HIST 200 LEC 01 World History");
		click(R.id.enrollment_action_container_id);
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("HIST 200 LEC 01 World History is full. Do you want to join the waitlist?"));
		waitFor(() -> tapInDialog("Yes"));
		waitFor(() -> "EnrollmentDetailSubPage".equals(topPage().getClass().getSimpleName()));
		assertTrue(reachable(scrolledTo(find(R.id.waitlist_indicator_container_id))));
		backToHome();
		assertTrue(reachable(scrolledTo(row("HIST 200 LEC 01 World History").findViewById(R.id.enrollment_list_item_waitlist_image))));
		assertFalse(row("CHEM 110 LEC 01 General Chemistry").findViewById(R.id.enrollment_list_item_waitlist_image).isShown());
	}

	/** job 26: CHEM 110 LEC 01 put in the cart from Search; Shopping Cart › the class › Add opens its lab page, which stays: the class and the lab picked are enrolled */
	@Test
	public void enrollmentEnrollsCartClassWithLab() throws Exception {
		chemistryLectureSelected();
		click(R.id.classes_add_shoppingcart_container_id);
		waitForTexts("Added to your shopping cart");
		backToHome();
		drawerAction("Shopping Cart");
		waitFor(() -> tap("CHEM 110 LEC 01 General Chemistry"));
		waitFor(() -> click(R.id.enrollment_action_container_id));
		enrollWithLab();
	}

	/** job 26: bob's home shows each class's title above its meetings and ARTS 120, held on its full wait list, with the wait-list mark; its page shows the wait-list indicator and the class's dates, instructors and meetings; Search › Mathematics: MATH 101 LEC 01 to the cart, Back, MATH 101 LEC 02 Enroll: the class is added, not put in the cart */
	@Test
	public void enrollmentMarksHeldWaitListAndEnrollsAfterCartAdd() throws Exception {
		startSignedIn("bob@campus.test", "bob123");
		openTile("int_native_enrollment", "");
		waitForTexts("Fall 2026\nCHEM 110 LAB 02L General Chemistry Lab\nThu\n2:00 PM - 4:50 PM\n");
		assertTrue(reachable(scrolledTo(row("ARTS 120 LEC 01 Drawing I").findViewById(R.id.enrollment_list_item_waitlist_image))));
		assertFalse(row("HIST 200 LEC 01 World History").findViewById(R.id.enrollment_list_item_waitlist_image).isShown());
		// ARTS 120's page shows the wait-list indicator and the class's dates, instructors and meetings
		assertTrue(tap("ARTS 120 LEC 01 Drawing I"));
		waitFor(() -> "EnrollmentDetailSubPage".equals(topPage().getClass().getSimpleName()));
		assertTrue(reachable(scrolledTo(find(R.id.waitlist_indicator_container_id))));
		waitForTexts("ARTS 120 LEC 01 Drawing I\nStart Date:\n", "End Date:\n", "Instructors:\nInes Alvarado\nMeetings:\nFri\n1:00 PM - 3:50 PM\nArt Studio\n");
		backToHome();
		searchSubject("Mathematics");
		selectRow("MATH 101 LEC 01 Calculus I");
		click(R.id.classes_add_shoppingcart_container_id);
		waitForTexts("Added to your shopping cart");
		activity.onBackPressed();
		waitFor(() -> "ClassesSubPage".equals(topPage().getClass().getSimpleName()));
		selectRow("MATH 101 LEC 02 Calculus I");
		click(R.id.enrollment_action_container_id);
		String texts = waitForTexts("Class added");
		assertFalse(texts, texts.contains("shopping cart"));
	}

	/** alice: the enrollment home, Search, the subject Chemistry; CHEM 110 LEC 01's radio checked */
	private void chemistryLectureSelected() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("int_native_enrollment", "");
		waitForTexts("MATH 101 LEC 01 Calculus I");
		searchSubject("Chemistry");
		selectRow("CHEM 110 LEC 01 General Chemistry");
	}

	/** on the lab page, once on top: lab 01L picked by its radio, Add, Yes; the page closes itself after its notice and the enrollment home lists the class and the lab */
	private void enrollWithLab() throws Exception {
		waitFor(() -> "CoreqClassesSubPage".equals(topPage().getClass().getSimpleName()));
		selectRow("CHEM 110 LAB 01L General Chemistry Lab");
		click(R.id.enrollment_action_container_id);
		// CHEM 110 has free seats: neither the question nor the notice speaks of a wait list
		String question = waitFor(() -> dialogTexts() != null && dialogTexts().contains("Continue?") ? dialogTexts() : null);
		assertFalse(question, question.contains("waitlist"));
		waitFor(() -> tapInDialog("Yes"));
		String notice = waitFor(() -> dialogTexts() != null && dialogTexts().contains("Class and corequisites added") ? dialogTexts() : null);
		assertFalse(notice, notice.contains("waitlist"));
		waitFor(() -> !"CoreqClassesSubPage".equals(topPage().getClass().getSimpleName()));
		backToHome();
		waitForTexts("CHEM 110 LEC 01 General Chemistry", "CHEM 110 LAB 01L General Chemistry Lab");
	}

	/** a finger pulls the home's class list down from its top and lifts: its refresh spinner turns, then stops once the term is loaded again */
	private void pullToRefresh() throws Exception {
		PullToRefreshListViewContainer list = find(R.id.enrollment_list);
		Rect place = new Rect();
		assertTrue(list.getGlobalVisibleRect(place));
		View window = activity.getWindow().getDecorView();
		float x = place.exactCenterX(), y = place.top + 10;
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			idle();
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + step * 40, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + 400, 0));
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
	}

	/** Back until the enrollment home is on top */
	private void backToHome() throws Exception {
		while (!(topPage() instanceof EnrollmentSubPage)) {
			Object page = topPage();
			activity.onBackPressed();
			waitFor(() -> topPage() != page);
		}
	}

	/** harmless mistake: a subject without classes this term; the results page says none was found */
	@Test
	public void searchWithoutClassesSaysNoneFound() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("int_native_enrollment", "");
		waitForTexts("MATH 101 LEC 01 Calculus I");
		searchSubject("English");
		waitForTexts("No classes found.");
	}

	/** from the enrollment home: Search, the subject picked by its name, Search classes */
	private void searchSubject(String name) throws Exception {
		click(R.id.enrollment_search_container_id);
		Spinner subject = waitFor(() -> find(R.id.search_request_spinner));
		// the school searches by subject alone: no blank subject button, no day or time buttons show
		assertEquals(null, find(R.id.searchable_spinner));
		assertEquals(null, find(R.id.starttime_search));
		waitFor(() -> choose(subject, name));
		click(R.id.enrollment_button2_id);
	}

	/** taps the result page's "view schedule" until the enrollment home is on top (a tap while the page loads is ignored) */
	private void viewSchedule() throws Exception {
		waitFor(() -> {
			click(R.id.view_schedule_container_id);
			idle();
			return topPage() instanceof EnrollmentSubPage;
		});
	}

	/** on the enrollment home: opens the actions drawer with More and puts a finger on the action (what lies over it takes the tap), again until a page opens (a tap while the list loads is ignored) */
	private void drawerAction(String action) throws Exception {
		waitFor(() -> {
			if (topPage() instanceof EnrollmentSubPage && tap("More")) {
				idle();
				View row = withText(top(), action);
				if (reachable(row)) {
					tapAt(row);
				}
			}
			return !(topPage() instanceof EnrollmentSubPage);
		});
	}

	/** taps the radio button of the list row showing text */
	private void selectRow(String text) throws Exception {
		tap(row(text).findViewById(R.id.enrollment_list_item_radio_button));
		idle();
	}

	/** the list row showing text */
	private View row(String text) throws Exception {
		View row = waitFor(() -> findText(top(), text));
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		return row;
	}
}
