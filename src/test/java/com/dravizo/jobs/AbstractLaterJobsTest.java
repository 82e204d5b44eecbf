package com.dravizo.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.reminder.ReminderManager;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import stubs.webservice.WebService;

/** Starts D's activity against the web service stand-in (jobs 23-45), signs in, opens tile links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public abstract class AbstractLaterJobsTest {

	protected WebService webService;
	protected MainActivity activity;
	protected ActivityController<MainActivity> activityController;
	protected OLLService service;
	private ServiceController<OLLService> serviceController;

	@Before
	public void startApp() throws Exception {
		// each test is a new app process: the reminder manager singleton of an earlier test goes
		java.lang.reflect.Field reminders = ReminderManager.class.getDeclaredField("currentInstance");
		reminders.setAccessible(true);
		reminders.set(null, null);
		webService = new WebService(WebService.DEFAULT_PORT);
		webService.start();
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, OLLService.class);
		serviceController = Robolectric.buildService(OLLService.class, serviceIntent).create();
		service = serviceController.get();
		IBinder binder = service.onBind(serviceIntent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, OLLService.class), binder);
		activityController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		activity = activityController.get();
		waitFor(() -> activity.getController() != null && activity.getController().getModel().getSchoolInfo().getClient() != null);
	}

	@After
	public void stopApp() {
		try {
			activityController.pause().stop().destroy();
			serviceController.destroy();
			idle();
		}
		finally {
			webService.stop();
		}
	}

	protected OLLController controller() {
		return activity.getController();
	}

	protected void signIn(String email, String password) throws Exception {
		controller().getWebserviceAPISubController().actionLogin(email, password);
		waitFor(() -> controller().getSessionManager().getCurrentUser() != null && controller().getModel().getSchoolInfo().getSchool() != null);
		// the seed's school holds an emergency announcement, shown once signed in: read it and go back
		waitForTopPage(EmergencyNotificationSubPage.class);
		activity.onBackPressed();
		waitFor(() -> !(topPage() instanceof EmergencyNotificationSubPage));
	}

	/** taps a tile whose link is in_app://name with the given link_params */
	protected void openTile(String name, String params) throws Exception {
		MainView mainView = controller().getMainView();
		CampusLink link = new CampusLink("{\"id\":99,\"name\":\"" + name + "\",\"description\":\"\",\"link_type\":"
				+ CampusLink.CampusLinkType.TYPE_APP_INTERNAL.typeCode + ",\"link_url\":\"" + CampusLink.APP_LINK_PREFIX + name
				+ "\",\"link_params\":\"" + params.replace("\"", "\\\"") + "\",\"img_url\":\"\",\"open_in_browser\":false}");
		CampusLinksSubPage.openCampusLink(mainView, link);
		idle();
	}

	protected AbstractPage topPage() {
		return controller().getMainView().getPagesContainer().getPagesList().get(0);
	}

	@SuppressWarnings("unchecked")
	protected <T extends AbstractPage> T waitForTopPage(Class<T> pageClass) throws Exception {
		try {
			waitFor(() -> pageClass.isInstance(topPage()));
		}
		catch (AssertionError e) {
			StringBuilder pages = new StringBuilder();
			for (AbstractPage page : controller().getMainView().getPagesContainer().getPagesList()) {
				pages.append(page.getClass().getSimpleName()).append(' ');
			}
			throw new AssertionError("no " + pageClass.getSimpleName() + " on top of: " + pages);
		}
		return (T) topPage();
	}

	/** waits until a TextView under view shows text */
	protected void waitForText(View view, String text) throws Exception {
		try {
			waitFor(() -> findText(view, text) != null);
		}
		catch (AssertionError e) {
			StringBuilder shown = new StringBuilder();
			dumpTexts(view, shown);
			throw new AssertionError("no \"" + text + "\" among: " + shown);
		}
	}

	private static void dumpTexts(View view, StringBuilder out) {
		if (view instanceof TextView && view.isShown()) {
			out.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				dumpTexts(((android.view.ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	protected static TextView findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** taps the list row showing text */
	protected void clickRow(View root, String text) throws Exception {
		waitForText(root, text);
		View row = findText(root, text);
		while (!(row.getParent() instanceof android.widget.AbsListView)) {
			row = (View) row.getParent();
		}
		android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** taps the view showing text (or its clickable parent) */
	protected void clickText(View root, String text) throws Exception {
		waitForText(root, text);
		View view = findText(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** the visible bottom tab with the given id */
	protected View tab(int tabId) {
		View tabs = activity.findViewById(com.dravizo.R.id.main_view_tabs_container_normal);
		if (!tabs.isShown()) {
			tabs = activity.findViewById(com.dravizo.R.id.main_view_tabs_container_large);
		}
		return tabs.findViewById(tabId);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			if (condition.call()) {
				return;
			}
		}
		assertTrue("timed out", condition.call());
	}
}
