package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalladex.controller.service.REService;
import com.jalladex.view.events.EventDetailPage;
import com.jalladex.view.notificationcenter.NotificationCenterPage;
import com.jalladex.view.subpage.userevent.UserEventDisplayPage;
import com.oohlalamobiledsu.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.webservice.WebService;

/** Jobs 39-43: notification centre, notification settings, push, local reminders, session refresh. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest extends JApp {

	/** job 39: the tab's badge counts the unread items; "Mark all as read" clears it, on the server too */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void markAllAsReadClearsTheBadge() throws Exception {
		startAsStudentThenSignIn("alice@campus.test", "alice123");
		View tab = waitFor(() -> find(R.id.main_view_tab_notifications));
		TextView badge = tab.findViewById(R.id.main_view_bottom_tab_counter_textview);
		// two notifications, a friend request and two store announcements unread
		waitFor(() -> badge.isShown() && "5".equals(badge.getText().toString()));
		holdEmergencyAlertClose();
		tap(tab);
		waitForTexts("Bob liked your post", "Carol sent you a friend request", "New menu");
		assertTrue(topPage() instanceof NotificationCenterPage);
		// the announcement "New menu" opened is the item read, not carol's friend request or Bob's like, of its id
		assertTrue(tap("New menu\nTry our new sandwiches."));
		waitFor(() -> "4".equals(badge.getText().toString()));
		activity.onBackPressed();
		waitFor(() -> !unread("New menu"));
		assertTrue(unread("carol") && unread("Bob liked your post"));
		waitFor(() -> click(R.id.subpage_notification_center_mark_all_as_read_button));
		waitFor(() -> choose("Mark all as read"));
		waitFor(() -> !badge.isShown());
		assertEquals(1, webService.requestCount("PUT", "user_notification"));
	}

	/** job 39 on a slow network: bob opens two comment notifications added on the server (each loads the list again: its push names no item), the list computed before the PUT reaches the server; the badge drops by one once the PUT is answered and stays there, whether the PUT's answer lands first or the list's */
	@Test
	public void openedNotificationStaysReadWhileListLoads() throws Exception {
		JSONArray added = new JSONArray(otherDevice("bob@campus.test", "bob123", "POST", "user_notification/",
				"[{\"notification_type\": 2, \"display_text\": \"Carol commented on your post\", \"related_obj_id\": 2, \"extra_obj_id\": 2, \"image_list\": [], \"read_at_epoch\": -1, \"content_updated_time_epoch\": " + (1797000000L + WebService.seedShift()) + "}, "
				+ "{\"notification_type\": 2, \"display_text\": \"Dan commented on your post\", \"related_obj_id\": 2, \"extra_obj_id\": 2, \"image_list\": [], \"read_at_epoch\": -1, \"content_updated_time_epoch\": " + (1797000000L + WebService.seedShift()) + "}]"));
		startSignedIn("bob@campus.test", "bob123", true);
		View tab = waitFor(() -> find(R.id.main_view_tab_notifications));
		TextView badge = tab.findViewById(R.id.main_view_bottom_tab_counter_textview);
		// the two added and two store announcements unread
		waitFor(() -> badge.isShown() && "4".equals(badge.getText().toString()));
		tap(tab);
		waitFor(() -> topPage() instanceof NotificationCenterPage);
		openedWhileListLoads("Carol commented on your post", added.getJSONObject(0).getInt("id"), true, badge, "3");
		activity.onBackPressed();
		openedWhileListLoads("Dan commented on your post", added.getJSONObject(1).getInt("id"), false, badge, "2");
	}

	/** the row opened: its PUT (held) reaches the server once the list it loads again was computed; the PUT's answer lands before the list's (listLast) or after it; the badge reads shown from the PUT's answer on */
	private void openedWhileListLoads(String row, int id, boolean listLast, TextView badge, String shown) throws Exception {
		CompletableFuture<Void> stored = new CompletableFuture<>(), listed = new CompletableFuture<>();
		holdAnswers("user_notification/" + id, stored, 60);
		holdComputedAnswers(network(), "GET", "user_notification/", listed, 60);
		int lists = webService.requestCount("GET", "user_notification"), puts = webService.requestCount("PUT", "user_notification"), announcements = webService.requestCount("GET", "store_announcement");
		waitFor(() -> tap(row));
		waitFor(() -> webService.requestCount("GET", "user_notification") == lists + 1);
		for (CompletableFuture<Void> answer : listLast ? List.of(stored, listed) : List.of(listed, stored)) {
			answer.complete(null);
			// the PUT stored, or the list's answer in (the announcements are asked for next)
			waitFor(() -> answer == stored ? webService.requestCount("PUT", "user_notification") > puts : webService.requestCount("GET", "store_announcement") > announcements);
			Thread.sleep(500);
			idle();
			if (stored.isDone()) {
				assertEquals(row + (answer == stored ? ", the PUT's answer in" : ", the list's answer in"), shown, badge.getText().toString());
			}
		}
	}

	/** job 40: a setting bob switched off in Settings > Notifications (saved on the server) stays off when the page is opened again; alice's stays on */
	@Test
	public void switchedOffSettingStaysOff() throws Exception {
		startSignedIn("bob@campus.test", "bob123", true);
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> tap("Notifications"));
		waitForTexts("Comments on my posts", "Friend requests");
		assertTrue(toggleOf("Friend requests").isChecked());
		tap(rowOf("Friend requests", R.id.component_ui_block_list_item_toggle_clickable_view));
		waitFor(() -> !toggleOf("Friend requests").isChecked());
		activity.onBackPressed();
		waitFor(() -> tap("Notifications"));
		waitForTexts("Comments on my posts", "Friend requests");
		waitFor(() -> toggleOf("Friend requests") != null);
		assertTrue(toggleOf("Comments on my posts").isChecked());
		assertTrue(!toggleOf("Friend requests").isChecked());
		assertTrue(!friendRequestsOn("bob@campus.test", "bob123"));
		assertTrue(friendRequestsOn("alice@campus.test", "alice123"));
	}

	/** whether the user's Friend requests setting (the second of Community, the second category) is on, as the server answers him */
	private static boolean friendRequestsOn(String email, String password) throws Exception {
		return new JSONArray(otherDevice(email, password, "GET", "user_notification_setting/", null)).getJSONObject(1).getJSONArray("sub_items").getJSONObject(1).getBoolean("is_enabled");
	}

	/** job 41: a type 402 push received by the service shows in the tray; tapped, it opens the event */
	@Test
	public void tappedEventPushOpensEvent() throws Exception {
		// the school's configuration answers late (a slow network): the event opens before it
		CompletableFuture<Void> configuration = new CompletableFuture<>();
		startBeforeSignIn("alice@campus.test", true);
		holdAnswers("app_config", configuration, 20);
		click(R.id.subpage_welcome_home_login_button);
		signIn("alice@campus.test", "alice123");
		waitFor(() -> controller().getUserController().isLoggedIn());
		Intent push = new Intent(REService.INTENT_NAME_PUSH);
		push.putExtra("oll_intent_message", "Your check-in at Welcome Week Party is verified");
		push.putExtra("oll_intent_extra_data", "{\"type\": 402, \"user_id\": 1, \"related_obj_id\": 1}");
		activity.getService().onStartCommand(push, 0, 1);
		NotificationManager tray = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = waitFor(() -> shadowOf(tray).size() == 1 ? shadowOf(tray).getAllNotifications().get(0) : null);
		assertEquals("Your check-in at Welcome Week Party is verified", shadowOf(shown).getContentText().toString());
		deliver(shadowOf(shown.contentIntent).getSavedIntent());
		waitFor(() -> topPage() instanceof EventDetailPage);
		assertEquals(0, shadowOf(tray).size());
		waitForTexts("Welcome Week Party");
		configuration.complete(null);
	}

	/** job 42: a new event for tomorrow, 15 minutes before set in its editor -> an alarm then; when it rings the reminder shows, tapped it opens the event */
	@Test
	public void eventReminderRingsAndOpensTheEvent() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		newEvent();
		type("Chemistry study session");
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		pickStartDay(tomorrow);
		waitFor(() -> choose(find(R.id.subpage_user_event_reminder_spinner), "15 minutes before"));
		click(R.id.header_validate_button);
		AlarmManager alarms = (AlarmManager) activity.getService().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = waitFor(() -> shadowOf(alarms).getScheduledAlarms().stream()
				.filter(a -> "Chemistry study session".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("oll_intent_message"))).findFirst().orElse(null));
		// the editor's default start on a day picked in the schedule is 8:00
		assertEquals(tomorrow.atTime(7, 45).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtTime);
		// it rings: Android starts the service with the alarm's intent
		activity.getService().onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 1);
		NotificationManager tray = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = waitFor(() -> shadowOf(tray).size() == 1 ? shadowOf(tray).getAllNotifications().get(0) : null);
		assertEquals("Chemistry study session", shadowOf(shown).getContentText().toString());
		deliver(shadowOf(shown.contentIntent).getSavedIntent());
		waitFor(() -> topPage() instanceof UserEventDisplayPage);
		waitForTexts("Chemistry study session");
	}

	/** job 43: the school renamed on the server; back in the app, the campus guide shows the new name */
	@Test
	public void foregroundShowsServerChange() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitForTexts("NCU", "Campus Map");
		webService.update("school", 1, "short_name", "North U");
		leaveAndReturn();
		waitForTexts("North U", "Campus Map");
	}

	/** sync throttling: foregrounds while the school's personas load ask once more, not once each; a later one asks again */
	@Test
	public void foregroundsWhileLoadingAreThrottled() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		int before = settledCount("GET", "school_persona");
		// the web service holds its answers while the user comes back three times
		synchronized (webService) {
			leaveAndReturn();
			leaveAndReturn();
			leaveAndReturn();
		}
		assertEquals(before + 2, settledCount("GET", "school_persona"));
		leaveAndReturn();
		waitFor(() -> webService.requestCount("GET", "school_persona") == before + 3);
	}

	/** the count of those requests once it stayed the same for a second */
	private int settledCount(String method, String path) throws Exception {
		final int[] last = {-1};
		final long[] since = {0};
		return waitFor(() -> {
			int count = webService.requestCount(method, path);
			if (count != last[0]) {
				last[0] = count;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] >= 1000 ? count : null;
		});
	}

	/** first run: Get started, North Campus University, Student (its sign-up page: back to the tabs); then Settings > Log in */
	private void startAsStudentThenSignIn(String email, String password) throws Exception {
		start();
		click(R.id.subpage_welcome_home_get_started_button);
		waitFor(() -> tap("North Campus University"));
		waitFor(() -> click(R.id.subpage_welcome_school_selection_next_button));
		waitFor(() -> tap("Student"));
		waitFor(() -> click(R.id.subpage_welcome_school_persona_selection_next_button));
		waitFor(() -> topPage() instanceof com.jalladex.view.registration.SignUpSubPage && click(R.id.header_back_button));
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> click(R.id.subpage_user_settings_log_in_button));
		signIn(email, password);
		waitFor(() -> controller().getUserController().isLoggedIn());
	}

	/** picks the option with that text in the choice dialog on screen */
	private boolean choose(String text) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ListView options = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
				: dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView() : null;
		for (int i = 0; options != null && dialog.isShowing() && i < options.getCount(); i++) {
			if (text.contentEquals(String.valueOf(options.getItemAtPosition(i)))) {
				// a user scrolls the list to the option first
				options.setSelection(i);
				return tap(options.getChildAt(i - options.getFirstVisiblePosition()));
			}
		}
		return false;
	}

	/** whether the notification centre's row showing text shows its unread dot, drawn in blue (2960D9) */
	private boolean unread(String text) {
		return shownColour(((View) containing(top(), text).getParent()).findViewById(R.id.ui_block_user_notification_unread_dot)) == 0xFF2960D9;
	}

	/** the switch of the settings row with that title on the top page, or null */
	private android.widget.CompoundButton toggleOf(String title) {
		return rowOf(title, R.id.component_ui_block_list_item_toggle_switch);
	}

	/** the view with that id in the row of the top page showing the title, or null */
	private <V extends View> V rowOf(String title, int id) {
		for (View view = titled(top(), title); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.findViewById(id) != null) {
				return view.findViewById(id);
			}
		}
		return null;
	}

	private static View titled(View view, String title) {
		if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			View found = titled(((android.view.ViewGroup) view).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
