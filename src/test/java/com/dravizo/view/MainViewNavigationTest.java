/*
 * Launches MainActivity through MainActivityLauncher with a WebService running on its default
 * port, after writing a JSON page stack into the "UIState" prefs under "openedPages". The start
 * helper writes the prefs before launching so the activity finds them when it builds its pages,
 * then returns the main view's pages container for the assertions. tearDown stops the server and,
 * if an activity was started, takes it through pause, stop and destroy.
 */
package com.dravizo.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.MainActivityLauncher;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.home.HomePage;
import com.dravizo.view.page.schedule.ScheduleSubPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.webservice.WebService;

/** A signed-in user's page stack comes back from the prefs, and the bottom tabs switch the root page. */
@RunWith(RobolectricTestRunner.class)
public class MainViewNavigationTest {

	private WebService webService;
	private ActivityController<MainActivity> activityController;

	@Before
	public void setUp() throws Exception {
		this.webService = new WebService(WebService.DEFAULT_PORT);
		this.webService.start();
	}

	@After
	public void tearDown() {
		this.webService.stop();
		// activityController stays null if start was never reached, so teardown only winds down an
		// activity that exists.
		if (this.activityController != null) {
			this.activityController.pause().stop().destroy();
		}
	}

	private MainViewPagesContainer start(String openedPages) throws Exception {
		// commit writes synchronously, so the stack is stored before the launcher starts the
		// activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("UIState", Context.MODE_PRIVATE).edit().putString("openedPages", openedPages).commit();
		this.activityController = MainActivityLauncher.start(true);
		return this.activityController.get().getController().getMainView().getPagesContainer();
	}

	@Test
	public void pageStackIsRestoredFromPrefs() throws Exception {
		// Two entries, page_id 1 then 2, must come back as a CampusGuidePage root with a
		// ScheduleSubPage above it.
		MainViewPagesContainer pages = start("[{\"page_id\":1},{\"page_id\":2}]");

		assertTrue(pages.getCurrentRootPage() instanceof CampusGuidePage);
		// the schedule is reopened above the guide (it may put its own prompt on top)
		assertTrue(pages.getPagesList().get(pages.getPagesList().size() - 2) instanceof ScheduleSubPage);
	}

	@Test
	public void bottomTabOpensItsRootPageAndTheStackIsSaved() throws Exception {
		MainViewPagesContainer pages = start("[{\"page_id\":1}]");

		// The home tab is looked up inside the normal tabs container, then clicked as a user
		// would.
		this.activityController.get().findViewById(R.id.main_view_tabs_container_normal).findViewById(R.id.main_view_tab_home).performClick();
		// Running the queued main-looper work lets the page switch and the prefs save finish
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(pages.getCurrentRootPage() instanceof HomePage);
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("UIState", Context.MODE_PRIVATE).getString("openedPages", null);
		// The saved stack must now start with page_id 0; the saved string is the failure message,
		// so a mismatch shows what was written.
		assertTrue(saved, saved.startsWith("[{\"page_id\":0}"));
	}
}
