package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.settings.AbstractTextFieldValueEditSubPage;
import com.dravizo.view.page.userprofile.settings.EditProfileSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;
import com.dravizo.view.page.userprofile.settings.PrivacySettingsSubPage;
import com.dravizo.view.page.userprofile.settings.UserSchoolPersonaEditSubPage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 41-45: profile, settings, notification preferences, help, sandbox and developer console. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends DApp {

	/** job 41: Profile, settings, Edit profile, first name: the new name is saved and shown on the edit page; the bio emptied is written again */
	@Test
	public void renameShowsNewFirstName() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		tap(tab(R.id.main_view_tab_profile));
		ProfilePage profile = waitForTopPage(ProfilePage.class);
		tap(profile.getView().findViewById(R.id.header_settings_button));
		UserSettingsSubPage settings = waitForTopPage(UserSettingsSubPage.class);
		clickText(settings.getView(), "Edit profile");
		EditProfileSubPage edit = waitForTopPage(EditProfileSubPage.class);
		TextView firstName = edit.getView().findViewById(R.id.subpage_user_profile_edit_first_name_button);
		waitFor(() -> "Alice".equals(firstName.getText().toString()));
		tap(firstName);
		AbstractTextFieldValueEditSubPage field = waitForTopPage(AbstractTextFieldValueEditSubPage.class);
		type(((EditText) field.getView().findViewById(R.id.subpage_update_status_edittext)), "Alicia");
		tap(field.getView().findViewById(R.id.header_validate_button));
		waitForTopPage(EditProfileSubPage.class);
		waitFor(() -> "Alicia".equals(firstName.getText().toString()));
		assertEquals("Alicia", controller().getSessionManager().getCurrentUser().firstname);
		// the bio saved empty: its row shows its hint, and a tap on it writes one again
		waitFor(() -> tap("Study partners"));
		type(this.<EditText>waitFor(() -> find(R.id.subpage_update_status_edittext)), "");
		tap(find(R.id.header_validate_button));
		TextView bio = edit.getView().findViewById(R.id.subpage_user_profile_edit_bio_button);
		waitFor(() -> topPage() == edit && bio.length() == 0 && tap(bio));
		type(this.<EditText>waitFor(() -> find(R.id.subpage_update_status_edittext)), "Hiking partners");
		tap(find(R.id.header_validate_button));
		waitFor(() -> "Hiking partners".equals(bio.getText().toString()));
	}

	/** job 41: Profile › My campus › West Campus College › Next › Staff, the network lost before Update: the persona page stops waiting, open for another try */
	@Test
	public void campusChangeWithoutNetworkStopsWaiting() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		tap(tab(R.id.main_view_tab_profile));
		waitFor(() -> tap("My campus"));
		waitFor(() -> tap("West Campus College"));
		click(R.id.subpage_user_school_selection_next_button);
		waitFor(() -> tap("Staff"));
		this.webService.stop();
		click(R.id.subpage_user_school_persona_selection_update_button);
		waitFor(() -> topPage() instanceof UserSchoolPersonaEditSubPage && find(R.id.page_wait_component) == null);
	}

	/** job 42: Profile, settings, privacy, "Close account" with a reason: the account is closed and the user signed out */
	@Test
	public void closeAccountSignsOut() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		tap(tab(R.id.main_view_tab_profile));
		ProfilePage profile = waitForTopPage(ProfilePage.class);
		tap(profile.getView().findViewById(R.id.header_settings_button));
		UserSettingsSubPage settings = waitForTopPage(UserSettingsSubPage.class);
		clickText(settings.getView(), "Privacy");
		PrivacySettingsSubPage privacy = waitForTopPage(PrivacySettingsSubPage.class);
		tap(privacy.getView().findViewById(R.id.subpage_user_profile_edit_privacy_close_account));
		idle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		type((EditText) dialog.findViewById(R.id.dialog_content_edittext), "Graduated");
		clickText(dialog, "YES");
		waitFor(() -> controller().getSessionManager().getCurrentUser() == null);
		// a request refused once the account is gone may open the sign-in error over it: any dialog on screen will do
		String closed = activity.getString(R.string.account_closed);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && findText(d.getWindow().getDecorView(), closed) != null));
	}

	/** job 43: chat notifications turned off in the settings are still off when the page is reopened */
	@Test
	public void chatNotificationsStayOffAfterReopening() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		tap(tab(R.id.main_view_tab_profile));
		ProfilePage profile = waitForTopPage(ProfilePage.class);
		tap(profile.getView().findViewById(R.id.header_settings_button));
		UserSettingsSubPage settings = waitForTopPage(UserSettingsSubPage.class);
		clickText(settings.getView(), "Notifications");
		NotificationSettingsSubPage notifications = waitForTopPage(NotificationSettingsSubPage.class);
		OnOffOptionView chat = notifications.getView().findViewById(R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview);
		waitFor(() -> chat.isShown() && chat.isChecked());
		tap(chat);
		waitFor(() -> !controller().getSessionManager().getCurrentUser().chat_notify && !controller().getSessionManager().isCurrentUserModificationOnGoing());
		activity.onBackPressed();
		waitForTopPage(UserSettingsSubPage.class);
		clickText(settings.getView(), "Notifications");
		NotificationSettingsSubPage reopened = waitForTopPage(NotificationSettingsSubPage.class);
		OnOffOptionView chatAgain = reopened.getView().findViewById(R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview);
		waitFor(() -> chatAgain.isShown());
		assertFalse(chatAgain.isChecked());
	}

	/** job 43: bob turns Campus feed > Buy & Sell and Groups feed > Hiking Club off: they stay off for him on reopening and on the server, while carol's stay on */
	@Test
	public void clubAndFeedSwitchesStayEachUsers() throws Exception {
		openBobsNotificationSettings();
		for (boolean reopened : new boolean[] {false, true}) {
			for (String[] page : new String[][] {{"Campus feed notifications", "Buy & Sell"}, {"Groups feed notifications", "Hiking Club"}}) {
				waitFor(() -> topPage() instanceof NotificationSettingsSubPage && tap(page[0]));
				OnOffOptionView item = waitFor(() -> withText(top(), page[1]) == null ? null : withText(top(), page[1]).getParent());
				if (!reopened) {
					waitFor(() -> item.isChecked() && tap(page[1]));
				}
				waitFor(() -> item.isEnabled() && !item.isChecked());
				activity.onBackPressed();
			}
		}
		for (String path : new String[] {"group/4", "social_post_category/2"}) {
			assertFalse(notified("bob@campus.test", "bob123", path));
			assertTrue(notified("carol@campus.test", "carol123", path));
		}
	}

	/** bob signs in and opens Profile › settings › Notifications */
	private void openBobsNotificationSettings() throws Exception {
		startSignedIn("bob@campus.test", "bob123");
		tap(tab(R.id.main_view_tab_profile));
		tap(waitForTopPage(ProfilePage.class).getView().findViewById(R.id.header_settings_button));
		clickText(waitForTopPage(UserSettingsSubPage.class).getView(), "Notifications");
	}

	/** whether the user gets notifications of that group or campus feed category, as the server answers him (as the app reads it: on unless answered off) */
	private static boolean notified(String email, String password, String path) throws Exception {
		return com.dravizo.utils.Utils.getJSONOptionalBoolean(new org.json.JSONObject(otherDevice(email, password, "GET", path, null)), "receive_notification", true);
	}

	/** job 45: a developer opens the Dev Console from the settings, over them (nothing of them shows through; its rows and tabs are worded); its Logs tab fills with the app's logs */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen drawn as on a phone
	public void devConsoleFromSettingsListsLogs() throws Exception {
		startSignedIn("devon@campus.test", "devon123");
		tap(tab(R.id.main_view_tab_profile));
		ProfilePage profile = waitForTopPage(ProfilePage.class);
		tap(profile.getView().findViewById(R.id.header_settings_button));
		UserSettingsSubPage settings = waitForTopPage(UserSettingsSubPage.class);
		clickText(settings.getView(), "Dev Console");
		View console = activity.findViewById(R.id.component_dev_console_container);
		OLLViewPagerWrapper pager = console.findViewById(R.id.component_dev_console_pager);
		assertTrue(pager.isShown());
		// where the settings' red Log out lies, the screen shows none of its red
		Rect logOut = new Rect();
		containing(settings.getView(), "Log out").getGlobalVisibleRect(logOut);
		Bitmap screen = Bitmap.createBitmap(console.getRootView().getWidth(), console.getRootView().getHeight(), Bitmap.Config.ARGB_8888);
		console.getRootView().draw(new Canvas(screen));
		assertTrue(IntStream.range(0, logOut.width() * logOut.height()).map(i -> screen.getPixel(logOut.left + i % logOut.width(), logOut.top + i / logOut.width())).noneMatch(p -> Color.red(p) - Color.green(p) > 100));
		// each row says what it does (no blank row), and the user opens the logs by their tab
		ViewGroup rows = (ViewGroup) ((ViewGroup) pager.getInflatedPageView(0)).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			assertFalse(((TextView) (row instanceof OnOffOptionView ? ((OnOffOptionView) row).getTextView() : row)).length() == 0);
		}
		assertTrue(tap("Logs"));
		ListView logs = (ListView) pager.getInflatedPageView(1);
		// more logs come while the user moves around; refresh shows them
		activity.onBackPressed();
		waitFor(() -> {
			tap(console.findViewById(R.id.dev_console_header_refresh_button));
			idle();
			// the first row is the category filter
			return logs.getCount() > logs.getHeaderViewsCount();
		});
	}

	/** job 44: the feedback tile opens an e-mail to support filled with client and school */
	@Test
	public void feedbackTileOpensPrefilledSupportEmail() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("in_app_feedback", "");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Client: Campus Test Client (1)"));
		assertTrue(text, text.contains("School: North Campus University (1)"));
	}

	/** job 43: App notifications off hides the rows it governs (Advanced settings, the feed buttons, chat, announcements) but not Email notifications; on shows them again */
	@Test
	public void appNotificationsOffHidesItsRows() throws Exception {
		openBobsNotificationSettings();
		waitForTopPage(NotificationSettingsSubPage.class);
		int[] rows = {R.id.subpage_user_profile_notification_advanced_settings, R.id.subpage_user_profile_notification_settings_campus_feed_notifications_button,
				R.id.subpage_user_profile_notification_settings_groups_feed_notifications_button, R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview,
				R.id.subpage_user_profile_notification_settings_campus_announcements_notifications_onoffsettingsview};
		waitFor(() -> IntStream.of(rows).allMatch(id -> reachable(find(id))));
		assertTrue(tap("App notifications"));
		waitFor(() -> IntStream.of(rows).allMatch(id -> find(id) == null) && !controller().getSessionManager().getCurrentUser().global_notify);
		assertTrue(reachable(find(R.id.subpage_user_profile_notification_settings_email_notifications_onoffsettingsview)));
		assertTrue(tap("App notifications"));
		waitFor(() -> IntStream.of(rows).allMatch(id -> reachable(find(id))) && controller().getSessionManager().getCurrentUser().global_notify);
	}
}
