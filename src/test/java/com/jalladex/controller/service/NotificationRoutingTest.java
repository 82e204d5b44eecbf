/*
 * Signs alice in against the web service from stubs.webservice, then hands MainController a tapped
 * push and checks that it opens a CampusWallCommentsPage. The service is created directly and its
 * binder registered on the shadow application, so MainActivity's bindService receives it while the
 * activity is built. The presenter appears asynchronously, so each wait idles the main looper
 * every 50 ms for up to 20 seconds. The push is handled only after the session state reaches 2.
 */
package com.jalladex.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import app.action.MainController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsPage;
import com.jalladex.view.subpage.BasePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.webservice.WebService;

/** The routing of a tapped push by its type: a tapped type-3 push opens the wall thread's comments. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRoutingTest {

	private WebService webService;
	/**
	 * Stays null if the test fails before the activity is built; tearDown checks for that.
	 */
	private ActivityController<MainActivity> started;

	@Before
	public void setUp() throws Exception {
		this.webService = new WebService(WebService.DEFAULT_PORT);
		this.webService.start();
	}

	@After
	public void tearDown() {
		// the next activity's start queue waits for this one's onDestroy
		if (started != null) {
			started.pause().stop().destroy();
		}
		this.webService.stop();
	}

	@Test
	public void tappedType3PushOpensThreadComments() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, REService.class);
		// onBind is called on the created service, so this binder is what the activity's bind will
		// receive.
		IBinder binder = Robolectric.buildService(REService.class, serviceIntent).create().get().onBind(serviceIntent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, REService.class), binder);
		started = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		MainActivity activity = started.get();
		for (long end = System.currentTimeMillis() + 20000; activity.getPresenter() == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		MainController controller = activity.getPresenter();
		Bundle push = new Bundle();
		push.putString("oll_intent_extra_data", "{\"type\": 3, \"related_obj_id\": 1}");

		// Both the sign-in and the push routing below run on the looper, so nothing advances
		// unless the wait loop idles it.
		controller.getAccountController().connectWithCurrentSchool("alice@campus.test", "alice123");
		for (long end = System.currentTimeMillis() + 20000; controller.getUserController().getSessionState() != 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, controller.getUserController().getSessionState());
		// The push data travels as a JSON string under the "oll_intent_extra_data" key, here type
		// 3 with related_obj_id 1.
		controller.handleNotificationAction(1, push, false);
		assertTrue(commentsShown(controller, 20000));
	}

	/**
	 * Scans the whole page list, not just its top, on each pass, so the comments page counts
	 * wherever it sits; returns false after millis ms, which fails the assertion.
	 */
	private static boolean commentsShown(MainController controller, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (BasePage page : controller.getMainView().getPagesContainer().getPagesList()) {
				if (page instanceof CampusWallCommentsPage) {
					return true;
				}
			}
		}
		return false;
	}
}
