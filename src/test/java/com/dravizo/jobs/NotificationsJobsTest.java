package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.receiver.C2DMMessageReceiver;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.webservice.WebService;

/** Jobs 39-40: notification centre, push notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest extends DApp {

	/** job 39: the notifications tab lists the unread items under a badge; opening one lowers the badge */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void notificationsTabBadgeDropsWhenItemOpened() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		View tab = tab(R.id.main_view_tab_notifications);
		TextView badge = tab.findViewById(R.id.main_view_bottom_tab_counter_textview);
		// two notifications and two store announcements unread
		waitFor(() -> badge.isShown() && "4".equals(badge.getText().toString()));
		tap(tab);
		NotificationCenterPage centre = waitForTopPage(NotificationCenterPage.class);
		waitForText(centre.getView(), "Carol sent you a friend request");
		// an unread row shows its mark (blue, 2960D9)
		waitFor(() -> unreadMarkShown(centre.getView(), "Bob liked your post") == 0xFF2960D9);
		// the announcement "New menu" opened is the item read, not Bob's like, her notification of its id
		clickRow(centre.getView(), "New menu");
		waitFor(() -> "3".equals(badge.getText().toString()));
		String bobsLike = otherDevice("alice@campus.test", "alice123", "GET", "user_notification/1", null);
		assertTrue(bobsLike, bobsLike.contains("\"read_at_epoch\":-1"));
		activity.onBackPressed();
		clickRow(centre.getView(), "Bob liked your post");
		waitFor(() -> "2".equals(badge.getText().toString()));
		// once opened, its row shows no mark
		activity.onBackPressed();
		waitForTopPage(NotificationCenterPage.class);
		waitFor(() -> unreadMarkShown(centre.getView(), "Bob liked your post") != 0xFF2960D9);
	}

	/** the colour shown in the middle of the unread mark of the centre's row with that text */
	private int unreadMarkShown(View centre, String row) throws Exception {
		View text = waitFor(() -> findText(centre, row));
		return shownColour(((View) text.getParent()).findViewById(R.id.component_user_notification_list_element_display_unread_marker));
	}

	/** job 39 on a slow network: bob opens two comment notifications added on the server (each loads the list again: its push names no item), the list computed before the PUT reaches the server; the badge drops by one once the PUT is answered and stays there, whether the PUT's answer lands first or the list's */
	@Test
	public void openedNotificationStaysReadWhileListLoads() throws Exception {
		JSONArray added = new JSONArray(otherDevice("bob@campus.test", "bob123", "POST", "user_notification/",
				"[{\"notification_type\": 2, \"display_text\": \"Carol commented on your post\", \"related_obj_id\": 2, \"extra_obj_id\": 2, \"image_list\": [], \"read_at_epoch\": -1, \"content_updated_time_epoch\": " + (1797000000L + WebService.seedShift()) + "}, "
				+ "{\"notification_type\": 2, \"display_text\": \"Alice commented on your post\", \"related_obj_id\": 2, \"extra_obj_id\": 2, \"image_list\": [], \"read_at_epoch\": -1, \"content_updated_time_epoch\": " + (1797000000L + WebService.seedShift()) + "}]"));
		startSignedIn("bob@campus.test", "bob123");
		View tab = tab(R.id.main_view_tab_notifications);
		TextView badge = tab.findViewById(R.id.main_view_bottom_tab_counter_textview);
		// the two added and two store announcements unread
		waitFor(() -> badge.isShown() && "4".equals(badge.getText().toString()));
		tap(tab);
		View centre = waitForTopPage(NotificationCenterPage.class).getView();
		openedWhileListLoads(centre, "Carol commented on your post", added.getJSONObject(0).getInt("id"), true, badge, "3");
		activity.onBackPressed();
		openedWhileListLoads(centre, "Alice commented on your post", added.getJSONObject(1).getInt("id"), false, badge, "2");
	}

	/** the row opened: its PUT (held) reaches the server once the list it loads again was computed; the PUT's answer lands before the list's (listLast) or after it; the badge reads shown from the PUT's answer on */
	private void openedWhileListLoads(View centre, String row, int id, boolean listLast, TextView badge, String shown) throws Exception {
		CompletableFuture<Void> stored = new CompletableFuture<>(), listed = new CompletableFuture<>();
		holdAnswers("user_notification/" + id, stored, 60);
		holdComputedAnswers("GET", "user_notification/", listed, 60);
		int lists = webService.requestCount("GET", "user_notification"), puts = webService.requestCount("PUT", "user_notification"), announcements = webService.requestCount("GET", "store_announcement");
		clickRow(centre, row);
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

	/** job 40: a wall-like push (type 3) received in the background; tapping it opens the thread's comments */
	@Test
	public void tappedWallPushOpensThreadComments() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		activityController.pause();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", "Bob liked your post");
		push.putExtra("custom_data", "{\"type\":3,\"user_id\":1,\"related_obj_id\":1}");
		new C2DMMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!"com.google.android.c2dm.intent.RECEIVE".equals(started.getAction())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		service.onStartCommand(started, 0, 1);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Bob liked your post", shadowOf(shown).getContentText().toString());

		// the tap starts the service with the notification's intent
		service.onStartCommand(shadowOf(shown.contentIntent).getSavedIntent(), 0, 2);
		activityController.resume();
		FeedCommentsSubPage comments = waitForTopPage(FeedCommentsSubPage.class);
		waitForText(comments.getView(), "I have one, message me.");
		assertNotNull(findText(comments.getView(), "Anyone selling a used BIO101 textbook?"));
		assertEquals(0, shadowOf(notifications).size());
	}
}
