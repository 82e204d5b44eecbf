/*
 * Drives sign-in through the real LoginPage against the web service: first with a wrong password,
 * then with alice123, checking getSessionState and isLoggedIn after each. The session states seen
 * are 0 after the refusal and 2 after acceptance, with 1 expected in between. start binds a
 * created REService to MainActivity and idles the main looper until the presenter exists; signIn
 * registers a session listener, fills the email and password fields, clicks the button, and polls
 * the looper every 50 ms for up to 20 seconds. The first call's listener stays registered during
 * the second; each writes only to its own array.
 */
package com.jalladex.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import app.action.MainController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.view.login.LoginPage;
import com.oohlalamobiledsu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.webservice.WebService;

/** The session states UserController carries, driven from the app's sign-in page. */
@RunWith(RobolectricTestRunner.class)
public class UserControllerSessionTest {

	private WebService webService;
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
	public void refusedSignInStaysDisconnectedAcceptedOneConnects() throws Exception {
		// If the presenter is still null after start's 20 s wait, the next line throws a
		// NullPointerException.
		MainActivity activity = start();
		UserController users = activity.getPresenter().getUserController();
		// The byte is widened to int for the state comparison in signIn, so (byte) 0 matches a
		// state of 0.
		signIn(activity, "wrong-password", (byte) 0);
		assertEquals(0, users.getSessionState());
		assertFalse(users.isLoggedIn());
		signIn(activity, "alice123", (byte) 2);
		assertEquals(2, users.getSessionState());
		assertTrue(users.isLoggedIn());
	}

	/** Starts the activity as Android would: its service bound, the looper idled until the controller is built. */
	private MainActivity start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, REService.class);
		IBinder binder = Robolectric.buildService(REService.class, serviceIntent).create().get().onBind(serviceIntent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, REService.class), binder);
		started = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		MainActivity activity = started.get();
		for (long end = System.currentTimeMillis() + 20000; activity.getPresenter() == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** Signs in through the login page and waits for the given state once connecting was seen. */
	private void signIn(MainActivity activity, String password, byte expected) throws Exception {
		MainController controller = activity.getPresenter();
		final UserController users = controller.getUserController();
		// A one-element array, because the anonymous listener cannot assign a captured local
		// variable.
		final boolean[] connecting = {false};
		users.addListener(new SessionManagerListener() {
			@Override public void onSessionStateChanged() {
				// The |= latches: once state 1 is seen the flag stays true while the state moves
				// on to 0 or 2.
				connecting[0] |= users.getSessionState() == 1;
			}
		});
		controller.getMainView().showPage(new LoginPage(controller.getMainView()));
		// Idled once so the login page's views are in place before findViewById looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) activity.findViewById(R.id.subpage_login_email_edittext)).setText("alice@campus.test");
		((TextView) activity.findViewById(R.id.subpage_login_password_edittext)).setText(password);
		activity.findViewById(R.id.subpage_login_sign_in_button).performClick();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			// The flag is required as well: if the state already equaled expected before the
			// request ran, for example 0 for the refused attempt, the loop would stop at once.
			if (connecting[0] && users.getSessionState() == expected) {
				break;
			}
		}
		// A timeout leaves the loop silently; this fails only if state 1 was never seen, and the
		// caller's assertEquals checks the final state.
		assertTrue(connecting[0]);
	}
}
