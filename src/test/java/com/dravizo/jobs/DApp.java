package com.dravizo.jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.webservice.WebService;

/** Base of D's job tests: the web service stand-in (seed), D's activity started with its service bound, small UI steps. */
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2000dp")
public abstract class DApp {

	protected WebService webService;
	protected MainActivity activity;
	private org.robolectric.android.controller.ActivityController<MainActivity> activityController;

	@Before
	public void startWebService() throws Exception {
		this.webService = new WebService(WebService.DEFAULT_PORT);
		this.webService.start();
	}

	@After
	public void stopWebService() {
		if (this.activityController != null) {
			this.activityController.pause().stop().destroy();
		}
		this.webService.stop();
	}

	/** starts D's activity; nobody signed in: the onboarding page is on top once the client is loaded */
	protected MainActivity start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, OLLService.class);
		IBinder binder = Robolectric.buildService(OLLService.class, serviceIntent).create().get().onBind(serviceIntent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, OLLService.class), binder);
		this.activityController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		this.activity = this.activityController.get();
		waitFor(() -> find(R.id.subpage_onboarding_home_get_started_button));
		return this.activity;
	}

	/** starts D's activity and signs in from the onboarding page's "Login" */
	protected MainActivity startSignedIn(String email, String password) throws Exception {
		start();
		waitFor(() -> click(R.id.subpage_onboarding_home_login_button));
		signIn(email, password);
		waitFor(() -> controller().getSessionManager().getConnectionState() == 2 && controller().getSessionManager().getCurrentUser() != null);
		// the seed's emergency announcement opens over the guide once signed in: the user closes it
		waitFor(() -> topPage() instanceof com.dravizo.view.page.campusguide.EmergencyNotificationSubPage);
		this.activity.onBackPressed();
		waitFor(() -> !(topPage() instanceof com.dravizo.view.page.campusguide.EmergencyNotificationSubPage));
		return this.activity;
	}

	protected void signIn(String email, String password) throws Exception {
		this.<TextView>waitFor(() -> find(R.id.subpage_login_email_edittext)).setText(email);
		this.<TextView>find(R.id.subpage_login_password_edittext).setText(password);
		click(R.id.subpage_login_sign_in_button);
	}

	protected OLLController controller() {
		return this.activity.getController();
	}

	/** the page object on top of the main view */
	protected com.dravizo.view.page.AbstractPage topPage() {
		return controller().getMainView().getPagesContainer().getTopPage();
	}

	/** the page on top of the main view */
	protected View top() {
		ViewGroup pages = this.activity.findViewById(R.id.main_view_main_content);
		return pages == null ? null : pages.getChildAt(pages.getChildCount() - 1);
	}

	/** a shown view with that id, in the top page first, else anywhere in the activity; or null */
	@SuppressWarnings("unchecked")
	protected <V extends View> V find(int id) {
		View view = shown(top(), id);
		return (V) (view != null ? view : shown(this.activity.getWindow().getDecorView(), id));
	}

	private static View shown(View root, int id) {
		if (root == null || !root.isShown()) {
			return null;
		}
		if (root.getId() == id) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = shown(((ViewGroup) root).getChildAt(i), id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** taps the shown view (of the top page first) whose text is that text, through its nearest clickable parent */
	protected boolean tap(String text) {
		View view = withText(top(), text);
		view = view != null ? view : withText(this.activity.getWindow().getDecorView(), text);
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (view.hasOnClickListeners()) {
				return view.performClick();
			}
			if (view.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				return list.performItemClick(view, position, list.getItemIdAtPosition(position));
			}
		}
		return false;
	}

	private static View withText(View root, String text) {
		if (root == null || !root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = withText(((ViewGroup) root).getChildAt(i), text);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** types into the first shown text field of the top page */
	protected void type(String text) throws Exception {
		this.<TextView>waitFor(() -> withClass(top(), android.widget.EditText.class)).setText(text);
	}

	private static View withClass(View root, Class<?> type) {
		if (root == null || !root.isShown() || type.isInstance(root)) {
			return root == null || !root.isShown() ? null : root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View view = withClass(((ViewGroup) root).getChildAt(i), type);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** waits until the top page shows all the texts; gives its texts */
	protected String waitForTexts(String... expected) throws Exception {
		return waitFor(() -> {
			String texts = texts(top());
			for (String text : expected) {
				if (!texts.contains(text)) {
					return null;
				}
			}
			return texts;
		});
	}

	/** the texts shown under a view, one a line */
	protected static String texts(View root) {
		StringBuilder texts = new StringBuilder();
		if (root != null && root.isShown()) {
			if (root instanceof TextView) {
				texts.append(((TextView) root).getText()).append('\n');
			}
			for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	protected boolean click(int id) {
		View view = find(id);
		return view != null && view.performClick();
	}

	/** the texts of the dialog on screen, or null */
	protected String dialogTexts() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
	}

	/** runs the main looper's due tasks, the clock moved on by 50 ms */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** idles the main looper until the condition gives a non-null, non-false value (20 s at most) */
	@SuppressWarnings("unchecked")
	protected <T> T waitFor(Callable<?> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			Object value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return (T) value;
			}
		}
		System.out.println("TOP " + (this.activity == null || controller() == null ? null : controller().getMainView().getPagesContainer().getPagesList() + " TEXTS " + texts(top()).replace('\n', '|')));
		fail("timed out");
		return null;
	}
}
