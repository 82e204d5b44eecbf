package com.jalladex.controller.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.jalladex.controller.service.REService;
import com.squareup.okhttp.OkHttpClient;
import com.oohlalamobiledsu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.webservice.WebService;

/** J's activity started as Android would: its service bound, the web service stand-in (seed) on the settings' port. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	private WebService webService;
	private ActivityController<MainActivity> activityController;

	@Before
	public void setUp() throws Exception {
		this.webService = new WebService(WebService.DEFAULT_PORT);
		this.webService.start();
	}

	@After
	public void tearDown() {
		this.webService.stop();
		if (this.activityController != null) {
			// the next J activity's start waits for this one's onDestroy
			this.activityController.pause().stop().destroy();
		}
	}

	@Test
	public void nobodySignedInShowsWelcomeOverCampusGuide() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, REService.class);
		MainActivity activity = start(Robolectric.buildService(REService.class, serviceIntent).create().get());
		TextView schoolName = waitForSchoolName(activity);
		assertNotNull(activity.getPresenter());
		assertNotNull(schoolName);
		assertEquals("Campus Test Client", schoolName.getText().toString());
		TextView getStarted = activity.findViewById(R.id.subpage_welcome_home_get_started_button);
		TextView signIn = activity.findViewById(R.id.subpage_welcome_home_login_button);
		assertEquals("Get started", getStarted.getText().toString());
		assertEquals("Sign in", signIn.getText().toString());
		// shown and laid out on the screen, not pushed below it
		for (TextView view : new TextView[] {schoolName, getStarted, signIn}) {
			assertTrue(view.isShown() && view.getGlobalVisibleRect(new Rect()));
		}

		// the campus guide is the root page, the welcome page on top of it
		ViewGroup pages = activity.findViewById(R.id.main_view_main_content);
		assertNotNull(pages.getChildAt(0).findViewById(R.id.page_campus_guide_listview));
		assertNotNull(pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.subpage_welcome_home_get_started_button));
	}

	/** the client's answer comes only once the welcome page is drawn without it (a slow network): the page then names it */
	@Test
	public void clientAnsweredAfterTheWelcomePageShowsItsName() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		REService service = Robolectric.buildService(REService.class, new Intent(application, REService.class)).create().get();
		CompletableFuture<Void> release = new CompletableFuture<>();
		OkHttpClient network = ReflectionHelpers.getField(ReflectionHelpers.getField(service.getWebServiceCaller(), "wsCaller"), "okHttpClient");
		network.interceptors().add(chain -> {
			if (chain.request().urlString().contains("client/")) {
				release.completeOnTimeout(null, 20, TimeUnit.SECONDS).join();
			}
			return chain.proceed(chain.request());
		});
		MainActivity activity = start(service);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && activity.findViewById(R.id.subpage_welcome_home_get_started_button) == null; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		release.complete(null);
		assertEquals("Campus Test Client", waitForSchoolName(activity).getText().toString());
	}

	/** binds the service to J's activity as Android would, then creates and resumes the activity */
	private MainActivity start(REService service) {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, REService.class);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, REService.class), service.onBind(serviceIntent));
		this.activityController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		return this.activityController.get();
	}

	/** the pages are built from a queue thread and the client is fetched from the web service */
	private static TextView waitForSchoolName(MainActivity activity) throws InterruptedException {
		TextView schoolName = null;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			schoolName = activity.findViewById(R.id.subpage_welcome_home_school_name_textview);
			if (schoolName != null && schoolName.getText().length() > 0) {
				break;
			}
		}
		return schoolName;
	}
}
