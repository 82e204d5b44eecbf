package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;

import com.dravizo.controller.receiver.OnAlarmEventReceiver;

import com.dravizo.view.page.integration.IntegrationConfigSubPage;
import com.dravizo.view.page.schedule.SISOnboardingSubPage;
import com.dravizo.view.page.students.MyFinancesSubPage;
import com.dravizo.view.page.students.MyGradesSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 23-27: schedule sync, reminders, school account, grades and finances. */
@RunWith(RobolectricTestRunner.class)
public class AcademicsJobsTest extends DApp {

	/** job 24: a synced event with a 1-minute reminder sets an alarm; when it fires the reminder is notified */
	@Test
	public void reminderAlarmShowsNotificationBeforeEvent() throws Exception {
		// her Lab report due is still to come, whatever the day (an event already past sets no reminder alarm): it starts in a day
		long start = System.currentTimeMillis() / 1000L + 86400;
		webService.update("user_event", 3, "start", start);
		webService.update("user_event", 3, "end", start + 3600);
		startSignedIn("alice@campus.test", "alice123");
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		long reminderTime = start * 1000L - 60000L;
		try {
			waitFor(() -> findAlarm(alarms, reminderTime) != null);
		}
		catch (AssertionError e) {
			StringBuilder set = new StringBuilder();
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
				set.append(alarm.getTriggerAtMs()).append(' ');
			}
			throw new AssertionError("alarms: " + set);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = findAlarm(alarms, reminderTime);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		new OnAlarmEventReceiver().onReceive(activity.getApplicationContext(), shadowOf(alarm.operation).getSavedIntent());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("Lab report due", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
	}

	private static ShadowAlarmManager.ScheduledAlarm findAlarm(AlarmManager alarms, long time) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() == time) {
				return alarm;
			}
		}
		return null;
	}

	/** job 27: the grades tile lists the user's grade per course and his GPAs of the term; the finances tile shows the balance; bob, in alice's BIO101, sees the course without her grade, and no GPA */
	@Test
	public void gradesAndFinancesTilesShowGradesAndBalance() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("my_grades", "");
		MyGradesSubPage grades = waitForTopPage(MyGradesSubPage.class);
		waitForText(grades.getView(), "A-");
		assertNotNull(findText(grades.getView(), "B+"));
		assertNotNull(findText(grades.getView(), "3.6"));
		assertNotNull(findText(grades.getView(), "3.5"));
		openTile("my_finances", "");
		MyFinancesSubPage finances = waitForTopPage(MyFinancesSubPage.class);
		waitForText(finances.getView(), "$ 152.40");
		assertNotNull(findText(finances.getView(), "$ 20.00"));
		// alice goes back, logs out from the settings and bob signs in on the phone
		this.activity.onBackPressed();
		waitFor(() -> tap(tab(R.id.main_view_tab_profile)));
		tap(waitForTopPage(ProfilePage.class).getView().findViewById(R.id.header_settings_button));
		clickText(waitForTopPage(UserSettingsSubPage.class).getView(), "Log out");
		waitFor(() -> tapInDialog("YES"));
		waitFor(() -> click(R.id.subpage_onboarding_home_login_button));
		signIn("bob@campus.test", "bob123");
		waitFor(() -> topPage() instanceof com.dravizo.view.page.campusguide.EmergencyNotificationSubPage);
		holdEmergencyAlertClose();
		openTile("my_grades", "");
		MyGradesSubPage bobs = waitForTopPage(MyGradesSubPage.class);
		waitForText(bobs.getView(), "BIO101");
		assertNull(findText(bobs.getView(), "A-"));
		assertNull(findText(bobs.getView(), "3.5"));
	}

	/** job 27: a course graded without a grading mode (MAT101, edited on the server) shows its grade without an empty Grading mode row; BIO101 keeps its Grading mode: Letter */
	@Test
	public void gradesOfCourseWithoutGradingModeShowNoModeRow() throws Exception {
		webService.update("school_course", 2, "extra_info", List.of(Map.of("school_term_id", 1, "_final_grades", Map.of("1", "B+"))));
		startSignedIn("alice@campus.test", "alice123");
		openTile("my_grades", "");
		MyGradesSubPage grades = waitForTopPage(MyGradesSubPage.class);
		waitForText(grades.getView(), "B+");
		assertNotNull(findText(grades.getView(), "Grading mode: Letter"));
		assertFalse(texts(grades.getView()), texts(grades.getView()).contains("Grading mode: \n"));
	}

	/** job 27: devon, with no finance record, sees Profile › Finances' empty-state picture and its message below it on the screen */
	@Test
	public void financesWithoutRecordShowPictureAndMessage() throws Exception {
		startSignedIn("devon@campus.test", "devon123");
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("Finances"));
		waitFor(() -> topPage() instanceof MyFinancesSubPage && reachable(find(R.id.component_feed_listview_empty_state_list_footer_icon)));
		assertTrue(reachable(containing(top(), "Financial information is not available.")));
	}

	/** job 25: with no school account, Home › Today's schedule › View all offers to connect it (its title and Connect on the screen); Connect opens the school-account page, where Connect with SIS and the school credentials link the account; Sync data syncs it: last sync shown, the term's courses on Home */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void schoolAccountLinkedAndSyncedBringsCourses() throws Exception {
		startSignedIn("carol@campus.test", "carol123");
		waitFor(() -> click(R.id.main_view_tab_home));
		waitFor(() -> { TextView section = findText(top(), "Today's schedule"); return section != null && tap(((View) section.getParent()).findViewById(R.id.component_ui_block_list_section_title_action_text_button)); });
		View connect = waitFor(() -> topPage() instanceof SISOnboardingSubPage && reachable(find(R.id.subpage_sis_onboarding_title)) ? find(R.id.subpage_sis_onboarding_cta_button) : null);
		// Connect looks like a button, not like the title above it: its middle shows its ground, not the page's white
		assertNotEquals(0xFFFFFFFF, shownColour(connect));
		waitFor(() -> tap(connect));
		View signIn = waitFor(() -> topPage() instanceof IntegrationConfigSubPage && reachable(find(R.id.component_integration_sign_in_header_prompt_text)) ? find(R.id.component_integration_sign_in_header_sign_in_button) : null);
		// Connect with SIS looks like a button, not like a second line of the prompt above it
		assertNotEquals(0xFFFFFFFF, shownColour(signIn));
		waitFor(() -> tap("Connect with SIS"));
		waitFor(() -> tapInDialog("YES, CONTINUE"));
		signInToSchool("s7654321", "chem42");
		waitForTexts("Account", "s7654321");
		waitFor(() -> tap("Sync data"));
		waitFor(() -> tapInDialog("YES, CONTINUE"));
		signInToSchool(null, "chem42");
		waitForTexts("Courses sync\nLast synced: ");
		// the school account's page and the schedule, over the tab bar, closed
		this.activity.onBackPressed();
		this.activity.onBackPressed();
		waitFor(() -> click(R.id.main_view_tab_home));
		waitForTexts("Introduction to Biology", "Calculus I");
	}

	/** the school's sign-in form: the username (unless prefilled), the password, Sign in */
	private void signInToSchool(String username, String password) throws Exception {
		TextView usernameField = waitFor(() -> find(R.id.subpage_integration_native_auth_username_edittext));
		if (username != null) {
			type(usernameField, username);
		}
		type(this.<TextView>find(R.id.subpage_integration_native_auth_password_edittext), password);
		click(R.id.subpage_integration_native_auth_sign_in_button);
	}
}
