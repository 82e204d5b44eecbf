package com.jalladex.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import app.action.MainController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.REService;
import com.jalladex.view.subpage.BasePage;
import com.oohlalamobiledsu.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.webservice.WebService;

/** Base of J's job tests: the web service stand-in (seed), J's activity started with its service bound, small UI steps. */
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2000dp")
public abstract class JApp extends launch.AppSteps {

	protected WebService webService;
	protected MainActivity activity;
	private ActivityController<MainActivity> activityController;

	@Before
	public void startWebService() throws Exception {
		this.webService = new WebService(WebService.DEFAULT_PORT);
		this.webService.start();
	}

	@After
	public void stopWebService() {
		// the next J activity's start waits for this one's onDestroy
		if (this.activityController != null) {
			this.activityController.pause().stop().destroy();
		}
		this.webService.stop();
	}

	/** starts J's activity; nobody signed in: the welcome page is on top once the client is loaded */
	protected MainActivity start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, REService.class);
		IBinder binder = Robolectric.buildService(REService.class, serviceIntent).create().get().onBind(serviceIntent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, REService.class), binder);
		this.activityController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		this.activity = this.activityController.get();
		waitFor(() -> find(R.id.subpage_welcome_home_login_button));
		return this.activity;
	}

	/** starts J's activity and signs in from the welcome page's "Sign in" */
	protected MainActivity startSignedIn(String email, String password) throws Exception {
		start();
		click(R.id.subpage_welcome_home_login_button);
		signIn(email, password);
		waitFor(() -> controller().getUserController().isLoggedIn());
		return this.activity;
	}

	protected void signIn(String email, String password) throws Exception {
		this.<TextView>waitFor(() -> find(R.id.subpage_login_email_edittext)).setText(email);
		this.<TextView>find(R.id.subpage_login_password_edittext).setText(password);
		click(R.id.subpage_login_sign_in_button);
	}

	protected MainController controller() {
		return this.activity.getPresenter();
	}

	/** the page object on top of the main view */
	protected BasePage topPage() {
		return controller().getMainView().getPagesContainer().getTopPage();
	}

	@Override
	protected android.app.Activity activity() {
		return this.activity;
	}

	@Override
	protected Object pages() {
		return this.activity == null || controller() == null ? null : controller().getMainView().getPagesContainer().getPagesList();
	}

	/** an intent delivered to the running activity (onNewIntent), as Android does for a tapped notification or a link */
	protected void deliver(Intent intent) {
		this.activityController.newIntent(intent);
	}

	/** the user leaves the app (home button) and comes back to it */
	protected void leaveAndReturn() {
		this.activityController.pause().stop().restart().start().resume();
	}
}
