/*
 * Starts the app signed out and opens the dev console through the controller. It then clicks the
 * start-on-launch option twice and checks each time that the view's checked state and the settings
 * manager's flag change together. The asserts follow the clicks with no looper idling, so both the
 * view and the setting must update synchronously inside performClick.
 */
package com.dravizo.androidutils.view.uicomponents;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravizo.R;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.MainActivityLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.webservice.WebService;

/** Tapping an on/off option row flips its switch and the setting behind it, and tapping again flips both back. */
@RunWith(RobolectricTestRunner.class)
public class OnOffOptionViewToggleTest {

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
		if (this.activityController != null) {
			this.activityController.pause().stop().destroy();
		}
	}

	@Test
	public void tappingTheRowTogglesTheSetting() throws Exception {
		this.activityController = MainActivityLauncher.start(false);
		OLLController controller = this.activityController.get().getController();
		// The console is started and then toggled to show it; idling afterwards lets its views be
		// attached before the lookup.
		controller.getDevConsoleSubController().startDevConsole();
		controller.getDevConsoleSubController().toggleDevConsole();
		shadowOf(Looper.getMainLooper()).idle();
		OnOffOptionView option = this.activityController.get().findViewById(R.id.dev_console_start_console_on_app_launch);
		// Expects the setting to be off in the fresh preferences of a new test.
		assertFalse(option.isChecked());

		option.performClick();
		assertTrue(option.isChecked());
		assertTrue(controller.getSettingsManager().isStartDevConsoleOnAppLaunch());

		option.performClick();
		assertFalse(option.isChecked());
		assertFalse(controller.getSettingsManager().isStartDevConsoleOnAppLaunch());
	}
}
