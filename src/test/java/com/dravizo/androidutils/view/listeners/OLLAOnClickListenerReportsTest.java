/*
 * Starts the app with nobody signed in, waits for onboarding to show the client's name, taps Get
 * started, and checks that the top page's analytics context becomes school selection. It then
 * polls the analytics SQLite store for the get-started action and checks that the row carries the
 * onboarding-home context, the page the tap came from. Work finishes on other threads and posts
 * back to the main thread. Each wait loop therefore drains the main looper every 50 ms until its
 * condition holds or its deadline passes.
 */
package com.dravizo.androidutils.view.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.MainActivityLauncher;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.webservice.WebService;

/** A click through an analytics listener runs its action and records it, from the page it was made on, in the analytics store. */
@RunWith(RobolectricTestRunner.class)
public class OLLAOnClickListenerReportsTest {

	/**
	 * Started before each test and stopped after it, so every test gets its own web service on the
	 * same port.
	 */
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
		// Null when the test failed before the launcher returned; the lifecycle is then unwound in
		// reverse: pause, stop, destroy.
		if (this.activityController != null) {
			this.activityController.pause().stop().destroy();
		}
	}

	@Test
	public void getStartedOpensSchoolSelectionAndIsRecorded() throws Exception {
		this.activityController = MainActivityLauncher.start(false);
		MainActivity activity = this.activityController.get();
		// the client is loaded once onboarding shows its name
		for (long end = System.currentTimeMillis() + 20000; !clientShown(activity) && System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Runs the tasks posted to the main thread so loading can finish while the loop waits.
			shadowOf(Looper.getMainLooper()).idle();
		}

		// Clicked only after the client is shown, so the button acts on loaded data.
		activity.findViewById(R.id.subpage_onboarding_home_get_started_button).performClick();
		// the school's personas are loaded before the selection page opens
		for (long end = System.currentTimeMillis() + 20000; topContext(activity) != OLLAAppContext.ONBOARDING_SCHOOL_SELECTION && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The loop also ends on its deadline, so this assert turns a timeout into a failure.
		assertEquals(OLLAAppContext.ONBOARDING_SCHOOL_SELECTION, topContext(activity));

		// recorded from the analytics queue into the local store the batches are sent from
		File db = new File(activity.getService().getFilesDir(), "analytics/analytics.db");
		// Zero stands for "no row yet"; the loop stops at the first nonzero context id it reads.
		int recorded = 0;
		for (long end = System.currentTimeMillis() + 10000; recorded == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Opened read-only and closed again on each pass, so each poll sees the rows written
			// since the last one.
			SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = database.rawQuery("SELECT current_context_id FROM app_event WHERE action_id = ?", new String[] { String.valueOf(OLLAAppAction.ONBOARDING_GET_STARTED.getId()) });
			if (cursor.moveToFirst()) {
				recorded = cursor.getInt(0);
			}
			cursor.close();
			database.close();
		}
		// The expected context is the page the click was made on, not the selection page it
		// opened.
		assertEquals(OLLAAppContext.ONBOARDING_HOME.getId(), recorded);
	}

	private static OLLAAppContext topContext(MainActivity activity) {
		return activity.getController().getMainView().getPagesContainer().getTopPage().getAnalyticsCurrentContext();
	}

	/**
	 * Null until the onboarding layout is inflated, and empty until the client has loaded.
	 */
	private static boolean clientShown(MainActivity activity) {
		TextView name = activity.findViewById(R.id.subpage_onboarding_home_school_name_textview);
		return name != null && name.getText().length() > 0;
	}
}
