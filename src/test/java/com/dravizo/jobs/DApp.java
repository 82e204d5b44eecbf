package com.dravizo.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;
import com.dravizo.view.page.AbstractPage;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.webservice.WebService;

/** Base of D's job tests: the web service stand-in (seed), D's activity started with its service bound, small UI steps. */
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public abstract class DApp extends launch.AppSteps {

	protected WebService webService;
	protected MainActivity activity;
	protected org.robolectric.android.controller.ActivityController<MainActivity> activityController;
	protected OLLService service;
	private org.robolectric.android.controller.ServiceController<OLLService> serviceController;

	@Before
	public void startWebService() throws Exception {
		// each test is a new app process: the reminder manager singleton of an earlier test goes
		java.lang.reflect.Field reminders = com.dravizo.controller.service.reminder.ReminderManager.class.getDeclaredField("currentInstance");
		reminders.setAccessible(true);
		reminders.set(null, null);
		this.webService = new WebService(WebService.DEFAULT_PORT);
		this.webService.start();
	}

	@After
	public void stopWebService() throws Exception {
		if (this.activityController != null) {
			// an answer to a call already made would be posted to the main looper after the test, and run there by the next test's setup (before its app is there)
			settle();
			// the service's threads outlive the test here (no process ends): signed out, they leave the next test's data alone
			if (controller() != null && controller().getSessionManager().getCurrentUser() != null) {
				this.activity.actionLogout();
				idle();
			}
			this.activityController.pause().stop().destroy();
			this.serviceController.destroy();
			settle();
		}
		this.webService.stop();
	}

	/** starts D's activity; nobody signed in: the onboarding page is on top once the client is loaded */
	protected MainActivity start() throws Exception {
		launch();
		// a tap before the client is loaded is lost when the page is drawn again with it
		waitForTexts("Campus Test Client", "Get started");
		return this.activity;
	}

	/** the app process killed and started again from the launcher: a new service and activity on the same prefs */
	protected MainActivity relaunch() throws Exception {
		this.activityController.pause().stop().destroy();
		this.serviceController.destroy();
		idle();
		launch();
		waitFor(() -> controller() != null && controller().getMainView() != null);
		return this.activity;
	}

	private void launch() {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, OLLService.class);
		this.serviceController = Robolectric.buildService(OLLService.class, serviceIntent).create();
		this.service = this.serviceController.get();
		IBinder binder = this.service.onBind(serviceIntent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, OLLService.class), binder);
		this.activityController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		this.activity = this.activityController.get();
	}

	/** starts D's activity and signs in from the onboarding page's "Login" */
	protected MainActivity startSignedIn(String email, String password) throws Exception {
		start();
		waitFor(() -> click(R.id.subpage_onboarding_home_login_button));
		signIn(email, password);
		waitFor(() -> controller().getSessionManager().getConnectionState() == 2 && controller().getSessionManager().getCurrentUser() != null);
		// the seed's emergency announcement opens over the guide once signed in: the user reads it and closes it
		waitFor(() -> topPage() instanceof com.dravizo.view.page.campusguide.EmergencyNotificationSubPage);
		holdEmergencyAlertClose();
		return this.activity;
	}

	protected void signIn(String email, String password) throws Exception {
		type(this.<TextView>waitFor(() -> find(R.id.subpage_login_email_edittext)), email);
		type(this.<TextView>find(R.id.subpage_login_password_edittext), password);
		click(R.id.subpage_login_sign_in_button);
	}

	/** the web service's answers to requests whose URL names that path wait until released, or for that many seconds, as on a slow network */
	protected void holdAnswers(String path, CompletableFuture<Void> release, int seconds) {
		holdAnswers(ReflectionHelpers.getField(ReflectionHelpers.getField(this.service.getWsAPIBridge(), "wsCaller"), "okHttpClient"), path, release, seconds);
	}

	/** as holdAnswers, but those requests of that method reach the server at once: only their answers (computed before what the app does meanwhile) wait */
	protected void holdComputedAnswers(String method, String path, CompletableFuture<Void> release, int seconds) {
		holdComputedAnswers(ReflectionHelpers.getField(ReflectionHelpers.getField(this.service.getWsAPIBridge(), "wsCaller"), "okHttpClient"), method, path, release, seconds);
	}

	/** the alarm set for the reminder of the event with that title, or null */
	protected static ShadowAlarmManager.ScheduledAlarm reminder(String title) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(alarms).getScheduledAlarms().stream().filter(a -> title.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("oll_intent_message"))).findFirst().orElse(null);
	}

	protected OLLController controller() {
		return this.activity.getController();
	}

	/** the page object on top of the main view */
	protected AbstractPage topPage() {
		return controller().getMainView().getPagesContainer().getTopPage();
	}

	/** taps the guide's tile whose link is in_app://name with the given link_params */
	protected void openTile(String name, String params) throws Exception {
		// from a page over the guide, the user goes back to the guide first
		for (int i = 0; i < 5 && !(topPage() instanceof com.dravizo.view.page.campusguide.CampusGuidePage); i++) {
			this.activity.onBackPressed();
			idle();
		}
		tapTile(name, params);
	}

	@SuppressWarnings("unchecked")
	protected <T extends AbstractPage> T waitForTopPage(Class<T> pageClass) throws Exception {
		waitFor(() -> pageClass.isInstance(topPage()));
		return (T) topPage();
	}

	/** waits until a TextView under view shows text on the screen */
	protected void waitForText(View view, String text) throws Exception {
		waitFor(() -> findText(view, text) != null);
	}

	/** the TextView under view whose text contains text, shown on the screen (scrolled or swiped to, as a user scrolls), or null */
	protected TextView findText(View view, String text) {
		TextView found = containing(view, text);
		if (found == null) {
			swipe();
		}
		return found != null && scrolledTo(found).getGlobalVisibleRect(new android.graphics.Rect()) ? found : null;
	}

	/** taps the list row showing text */
	protected void clickRow(View root, String text) throws Exception {
		waitFor(() -> {
			View row = findText(root, text);
			while (row != null && !(row.getParent() instanceof AbsListView)) {
				row = (View) row.getParent();
			}
			return row != null && tap(row);
		});
		idle();
	}

	/** taps the view showing text (or its clickable parent) */
	protected void clickText(View root, String text) throws Exception {
		waitFor(() -> {
			View view = findText(root, text);
			if (!reachable(view)) {
				return false;
			}
			while (!view.hasOnClickListeners()) {
				view = (View) view.getParent();
			}
			return tap(view);
		});
		idle();
	}

	/** the visible bottom tab with the given id */
	protected View tab(int tabId) {
		View tabs = this.activity.findViewById(R.id.main_view_tabs_container_normal);
		if (!tabs.isShown()) {
			tabs = this.activity.findViewById(R.id.main_view_tabs_container_large);
		}
		return tabs.findViewById(tabId);
	}

	@Override
	protected android.app.Activity activity() {
		return this.activity;
	}

	@Override
	protected Object pages() {
		return this.activity == null || controller() == null ? null : controller().getMainView().getPagesContainer().getPagesList();
	}
}
