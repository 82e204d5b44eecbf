package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 39-40: notification centre, push notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest extends DApp {

	/** job 39: the notifications tab lists the unread items under a badge; opening one lowers the badge */
	@Test
	public void notificationsTabBadgeDropsWhenItemOpened() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		View tab = tab(R.id.main_view_tab_notifications);
		TextView badge = tab.findViewById(R.id.main_view_bottom_tab_counter_textview);
		// two notifications and two store announcements unread
		waitFor(() -> badge.isShown() && "4".equals(badge.getText().toString()));
		tap(tab);
		NotificationCenterPage centre = waitForTopPage(NotificationCenterPage.class);
		waitForText(centre.getView(), "Carol sent you a friend request");
		clickRow(centre.getView(), "Bob liked your post");
		waitFor(() -> "3".equals(badge.getText().toString()));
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
