package com.jalladex.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.action.MainController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.REService;
import com.jalladex.view.course.search.AddCourseSubpage;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.schedule.SchedulePage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.userevent.UserEventEditPage;
import com.oohlalamobiledsu.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.webservice.Json;
import stubs.webservice.WebService;

/** Base of J's job tests: the web service stand-in (seed), J's activity started with its service bound, small UI steps. */
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public abstract class JApp extends launch.AppSteps {

	protected WebService webService;
	protected MainActivity activity;
	private ActivityController<MainActivity> activityController;

	@Before
	public void startWebService() throws Exception {
		this.webService = new WebService(WebService.DEFAULT_PORT);
		this.webService.start();
	}

	@After
	public void stopWebService() throws Exception {
		// the next J activity's start waits for this one's onDestroy
		if (this.activityController != null) {
			// an answer to a call already made would be posted to the main looper after the test, and run there by the next test's setup (before its app is there)
			settle();
			this.activityController.pause().stop().destroy();
			// the service's threads outlive the test here (no process ends): this app copy's calls wait for ever, so that no late answer of its reaches the next test's screen
			network().interceptors().add(chain -> new CompletableFuture<com.squareup.okhttp.Response>().join());
			// and what its onDestroy had sent before
			settle();
		}
		this.webService.stop();
	}

	/** starts J's activity; nobody signed in: the welcome page is on top once the client is loaded */
	protected MainActivity start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, REService.class);
		IBinder binder = Robolectric.buildService(REService.class, serviceIntent).create().get().onBind(serviceIntent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, REService.class), binder);
		// kept before it starts: one that failed to start is destroyed too, leaving the start gate to the next
		this.activityController = Robolectric.buildActivity(MainActivity.class);
		this.activity = this.activityController.get();
		this.activityController.create().start().resume().visible();
		// a tap before the client is loaded is lost when the page is drawn again with it
		waitForTexts("Campus Test Client", "Sign in");
		return this.activity;
	}

	/** starts J's activity and signs in from the welcome page a seeded user who went through the onboarding slides on this device before */
	protected MainActivity startSignedIn(String email, String password) throws Exception {
		return startSignedIn(email, password, false);
	}

	/** the same, and with noticeRead a user who has also read the campus emergency notice there; returns once the login page has closed */
	protected MainActivity startSignedIn(String email, String password, boolean noticeRead) throws Exception {
		startBeforeSignIn(email, noticeRead);
		click(R.id.subpage_welcome_home_login_button);
		signIn(email, password);
		waitFor(() -> controller().getUserController().isLoggedIn() && controller().getMainView().getPagesContainer().findPage(LoginPage.class) == null);
		return this.activity;
	}

	/** starts J's activity for that user, as startSignedIn does before the welcome page's sign-in button */
	@SuppressWarnings("unchecked")
	protected void startBeforeSignIn(String email, boolean noticeRead) throws Exception {
		start();
		Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		for (Map<String, Object> user : (List<Map<String, Object>>) seed.get("user")) {
			for (String step : email.equals(user.get("email")) ? new String[] {"PROFILE_PICTURE", "FAVORITES", "ALL"} : new String[0]) {
				controller().getUiState().edit().putBoolean("onboarding_" + user.get("id") + "_" + step, true).apply();
			}
		}
		if (noticeRead) {
			RuntimeEnvironment.getApplication().getSharedPreferences("NotificationsModel", 0).edit()
					.putLong("emergencyReadEpochSeconds", System.currentTimeMillis() / 1000L).commit();
		}
	}

	/** the web service's answers to requests whose URL names that path wait until released, or for that many seconds, as on a slow network */
	protected void holdAnswers(String path, CompletableFuture<Void> release, int seconds) {
		holdAnswers(network(), path, release, seconds);
	}

	/** the network the app's web-service calls go through */
	protected com.squareup.okhttp.OkHttpClient network() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getService().getWebServiceCaller(), "wsCaller"), "okHttpClient");
	}

	/** taps the campus-guide tile whose link is in_app://name (link_params params) */
	protected void openTile(String name, String params) throws Exception {
		waitFor(() -> topPage() instanceof CampusGuidePage);
		tapTile(name, params);
	}

	protected void signIn(String email, String password) throws Exception {
		type(this.<TextView>waitFor(() -> find(R.id.subpage_login_email_edittext)), email);
		type(this.<TextView>find(R.id.subpage_login_password_edittext), password);
		click(R.id.subpage_login_sign_in_button);
	}

	protected MainController controller() {
		return this.activity.getPresenter();
	}

	/** the page object on top of the main view */
	protected BasePage topPage() {
		return controller().getMainView().getPagesContainer().getTopPage();
	}

	@Override
	protected android.app.Activity activity() {
		return this.activity;
	}

	@Override
	protected Object pages() {
		return this.activity == null || controller() == null ? null : controller().getMainView().getPagesContainer().getPagesList();
	}

	/** an intent delivered to the running activity (onNewIntent), as Android does for a tapped notification or a link */
	protected void deliver(Intent intent) {
		this.activityController.newIntent(intent);
	}

	/** the user leaves the app (home button) and comes back to it */
	protected void leaveAndReturn() {
		this.activityController.pause().stop().restart().start().resume();
	}

	/** opens the schedule tile (in_app://timetable), goes to today and picks New event in the FAB menu */
	protected void newEvent() throws Exception {
		openTile("timetable", "");
		waitForClasses();
		ViewGroup fabMenu = find(R.id.page_schedule_fab_menu_overlay);
		// the menu's own button is its last child
		tap(fabMenu.getChildAt(fabMenu.getChildCount() - 1));
		waitFor(() -> tap("New event"));
		waitFor(() -> topPage() instanceof UserEventEditPage);
	}

	/** in the event editor: the start day's button › the date picker set to that day › OK */
	protected void pickStartDay(LocalDate day) throws Exception {
		click(R.id.component_date_selector_start_day_button);
		DatePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> !picker.isShowing());
	}

	/** in the Schedule, once it has loaded: the user scrolls the days down to her weekly BIO101 (a Tuesday, within the week from today) and goes back to today; at the list's end, before her classes have loaded, she goes back to today and scrolls again */
	protected void waitForClasses() throws Exception {
		RecyclerView days = waitFor(() -> topPage() instanceof SchedulePage ? find(R.id.schedule_page_days_recycler_view) : null);
		waitFor(() -> {
			if (texts(top()).contains("BIO101")) {
				return true;
			}
			if (days.canScrollVertically(1)) {
				days.scrollBy(0, days.getHeight() / 2);
			} else {
				click(R.id.schedule_page_today_button);
			}
			return false;
		});
		click(R.id.schedule_page_today_button);
	}

	/** in the Schedule: FAB › New due date › the title typed, in the editor */
	protected void newDueDate(String title) throws Exception {
		ViewGroup fabMenu = find(R.id.page_schedule_fab_menu_overlay);
		// the menu's own button is its last child
		tap(fabMenu.getChildAt(fabMenu.getChildCount() - 1));
		waitFor(() -> tap("New due date"));
		waitFor(() -> topPage() instanceof UserEventEditPage);
		type(title);
	}

	/** in the Schedule: FAB › New class › the course code typed › the course of that name: the term picker opens */
	protected void newClass(String code, String name) throws Exception {
		ViewGroup fabMenu = find(R.id.page_schedule_fab_menu_overlay);
		// the menu's own button is its last child
		tap(fabMenu.getChildAt(fabMenu.getChildCount() - 1));
		waitFor(() -> tap("New class"));
		waitFor(() -> topPage() instanceof AddCourseSubpage);
		type(code);
		waitFor(() -> tap(name));
	}
}
