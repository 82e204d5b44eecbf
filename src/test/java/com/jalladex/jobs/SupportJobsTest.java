package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.oohlalamobiledsu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.webservice.WebService;

/** Jobs 44-47: deep links, rating and support, developer console, environment switch. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest extends JApp {

	/** job 44: a check-in link opened from outside while signed in checks in and shows the result page; one of another school's does so after Yes on Switch campus */
	@Test
	public void checkInDeepLinkShowsResult() throws Exception {
		startSignedIn("carol@campus.test", "carol123", true);
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("campus://app/checkin/career-fair")));
		waitForTexts("Checked in to Career Fair");
		// West's admin sets up an event with a check-in code, and a link to check in to it
		otherDevice("dan@west.test", "dan123", "POST", "event/", "{\"school_id\": 2, \"store_id\": 3, \"title\": \"West Job Fair\", \"description\": \"Jobs at West\", \"start\": " + (1797432000L + WebService.seedShift()) + ", \"end\": " + (1797439200L + WebService.seedShift()) + ", "
				+ "\"location\": \"West Hall\", \"room_data\": \"\", \"latitude\": 45.5017, \"longitude\": -73.5673, \"likes\": 0, \"dislikes\": 0, \"poster_url\": \"\", \"poster_thumb_url\": \"\", "
				+ "\"rating_scale_maximum\": 5, \"attend_verification_methods\": [3], \"_attend_code\": \"WJF-2026\"}");
		otherDevice("dan@west.test", "dan123", "POST", "campus_link/", "{\"school_id\": 2, \"name\": \"West Job Fair check-in\", \"description\": \"\", \"link_type\": 3, \"link_url\": \"in_app://check_in_campus_event\", "
				+ "\"link_params\": \"{\\\"attend_verification_data\\\": \\\"WJF-2026\\\"}\", \"img_url\": \"\", \"open_in_browser\": false, \"deep_link\": \"/checkin/west-job-fair\"}");
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("campus://app/checkin/west-job-fair")));
		waitFor(() -> tapInDialog("Yes"));
		waitForTexts("Checked in to West Job Fair");
		assertTrue(otherDevice("carol@campus.test", "carol123", "GET", "unified_attendance_log/", null).contains("West Job Fair"));
	}

	/** job 44, a harmless mistake: a link opened while signed out asks to log in first */
	@Test
	public void deepLinkSignedOutAsksToLogIn() throws Exception {
		start();
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("campus://app/checkin/career-fair")));
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("Please log in to record your attendance."));
	}

	/** job 45: the rating prompt, come due while the Notifications tab is shown, is listed there and among the announcements; "No", then "Yes" to feedback, opens a pre-filled support e-mail, and the answered prompt leaves the Notifications tab */
	@Test
	public void ratingNoThenFeedbackYesOpensSupportEmail() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitFor(() -> click(R.id.main_view_tab_notifications));
		waitForTexts("New menu");
		// a week goes by with the app in the background: the rating prompt comes due when she returns
		RuntimeEnvironment.getApplication().getSharedPreferences("UserRatingState", Context.MODE_PRIVATE).edit()
				.putLong("next_prompt_epoch_seconds", System.currentTimeMillis() / 1000 - 60).commit();
		leaveAndReturn();
		waitForTexts("Enjoying Campus? Tell us what you think.");
		click(R.id.main_view_tab_campus);
		waitFor(() -> click(R.id.header_campus_guide_announcements_button));
		waitForTexts("New menu", "Buy-back week");
		waitFor(() -> tap("Enjoying Campus? Tell us what you think."));
		waitFor(() -> tapInDialog("No"));
		waitFor(() -> tapInDialog("Yes"));
		Intent mail = waitFor(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started != null && Intent.ACTION_SEND.equals(started.getAction()) ? started : null;
		});
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("North Campus University"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Campus Test Client (1)"));
		// answered, the prompt leaves the Notifications tab (the announcements, over the tab bar, closed), also after she leaves and returns
		activity.onBackPressed();
		waitFor(() -> click(R.id.main_view_tab_notifications));
		assertFalse(waitForTexts("New menu").contains("Enjoying Campus?"));
		leaveAndReturn();
		assertFalse(waitForTexts("New menu").contains("Enjoying Campus?"));
	}

	/** job 45: at West, which has no announcement older than the pending prompt (none at all), Campus announcements lists the prompt; Yes, then Rate the app, opens the app's store page */
	@Test
	public void ratingPromptListedWithoutOlderAnnouncement() throws Exception {
		startSignedIn("dan@west.test", "dan123", true);
		// his terms changed since he accepted them: the terms page follows the sign-in
		waitFor(() -> tap("Accept"));
		// a week goes by: the rating prompt comes due when he returns
		RuntimeEnvironment.getApplication().getSharedPreferences("UserRatingState", Context.MODE_PRIVATE).edit()
				.putLong("next_prompt_epoch_seconds", System.currentTimeMillis() / 1000 - 60).commit();
		leaveAndReturn();
		waitFor(() -> click(R.id.header_campus_guide_announcements_button));
		waitFor(() -> tap("Enjoying Campus? Tell us what you think."));
		waitFor(() -> tapInDialog("Yes"));
		waitFor(() -> tapInDialog("Rate the app"));
		Intent store = waitFor(() -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
		});
		assertEquals("market://details?id=com.oohlalamobiledsu", store.getDataString());
	}

	/** job 46: a developer's settings offer the console; it opens and its log list fills */
	@Test
	public void devConsoleOpensWithLogs() throws Exception {
		startSignedIn("devon@campus.test", "devon123", true);
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> tap("Dev Console"));
		waitFor(() -> find(R.id.component_dev_console_pager));
		// the log page lists what the app logs from now on: the requests of the next return to the app
		leaveAndReturn();
		click(R.id.dev_console_header_refresh_button);
		waitFor(() -> logRows(find(R.id.component_dev_console_pager)) > 0);
	}

	/** job 47: four quick taps on the welcome page's hidden spot open a password prompt; the reviewer account (password + version code) signs in */
	@Test
	public void reviewerGhostLoginSignsIn() throws Exception {
		start();
		android.view.View ghost = waitFor(() -> top().findViewById(R.id.subpage_welcome_home_reviewer_ghost_login_button));
		for (int i = 0; i < 4; i++) {
			tapAt(ghost);
		}
		android.widget.EditText password = waitFor(() -> dialogTexts() == null ? null
				: editText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		type(password, "review");
		waitFor(() -> tapInDialog("Log in"));
		waitFor(() -> controller().getUserController().isLoggedIn());
		assertEquals("mobileappreview+android@vendor.example", controller().getUserController().getCurrentUser().email);
	}

	/** job 47: a user of a client with a sandbox school switches Settings > App environment to Test: the app shows the sandbox school, whose guide (it has no configuration of its own) is the client's; its Settings show the banner and rows, and App environment > Production leads back */
	@Test
	public void environmentSwitchToTestShowsSandboxSchool() throws Exception {
		startSignedIn("devon@campus.test", "devon123", true);
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> tap("App environment"));
		tap(this.<android.view.View>waitFor(() -> find(R.id.subpage_app_environment_rb_test)));
		click(R.id.subpage_app_environment_rb_update_button);
		waitForTexts("South Campus Institute");
		waitFor(() -> tap("Get started"));
		waitForTexts("Next");
		tap("South Campus Institute");
		tap("Next");
		waitForTexts("Sign up");
		click(R.id.header_back_button);
		waitForTexts("SCI", "Campus Map");
		click(R.id.header_settings_button);
		waitForTexts("Test environment", "About");
		tap("App environment");
		tap(this.<android.view.View>waitFor(() -> find(R.id.subpage_app_environment_rb_production)));
		click(R.id.subpage_app_environment_rb_update_button);
		waitForTexts("Campus Test Client");
	}

	private static android.widget.EditText editText(android.view.View view) {
		if (view instanceof android.widget.EditText) {
			return (android.widget.EditText) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.widget.EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** the rows of the console's log list (the list after the filter header) */
	private static int logRows(android.view.View view) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			return list.getHeaderViewsCount() > 0 && list.getAdapter() != null ? list.getAdapter().getCount() - list.getHeaderViewsCount() : 0;
		}
		int rows = 0;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			rows += logRows(((android.view.ViewGroup) view).getChildAt(i));
		}
		return rows;
	}
}
