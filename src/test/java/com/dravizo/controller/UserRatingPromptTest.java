package com.dravizo.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.MainActivityLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.webservice.WebService;

/** Once the rating prompt is due, leaving the app asks for a rating first; "maybe later" lets the next exit through. */
@RunWith(RobolectricTestRunner.class)
public class UserRatingPromptTest {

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

	private void clickInLatestDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void duePromptInterceptsExitAndMaybeLaterPostponesIt() throws Exception {
		// the prompt time (a week after the first launch) has passed
		RuntimeEnvironment.getApplication().getSharedPreferences("UserRatingState", Context.MODE_PRIVATE).edit().putLong("next_prompt_epoch_seconds", 1L).commit();
		this.activityController = MainActivityLauncher.start(true);
		MainActivity activity = this.activityController.get();

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		clickInLatestDialog(R.id.dialog_content_yes_button); // exit the app? yes
		assertFalse(activity.isFinishing());
		clickInLatestDialog(R.id.dialog_content_yes_button); // do you like the app? yes
		clickInLatestDialog(R.id.dialog_content_no_button); // rate it? maybe later
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		clickInLatestDialog(R.id.dialog_content_yes_button);
		assertTrue(activity.isFinishing());
	}
}
