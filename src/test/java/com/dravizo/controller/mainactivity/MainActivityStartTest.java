package com.dravizo.controller.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.service.OLLService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.webservice.WebService;

/** D's activity started as Android would: its service bound, the web service stand-in (seed) on the settings' port. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	private WebService webService;

	@Before
	public void setUp() throws Exception {
		this.webService = new WebService(WebService.DEFAULT_PORT);
		this.webService.start();
	}

	@After
	public void tearDown() {
		this.webService.stop();
	}

	@Test
	public void nobodySignedInShowsOnboardingOverCampusGuide() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(application, OLLService.class);
		IBinder binder = Robolectric.buildService(OLLService.class, serviceIntent).create().get().onBind(serviceIntent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(application, OLLService.class), binder);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		// the controller is built from a queue thread and the client is fetched from the web service
		TextView clientName = null;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			clientName = activity.findViewById(R.id.subpage_onboarding_home_school_name_textview);
			if (clientName != null && clientName.getText().length() > 0) {
				break;
			}
		}
		assertNotNull(activity.getController());
		assertNotNull(clientName);
		assertEquals("Campus Test Client", clientName.getText().toString());
		// shown and laid out on the screen, not pushed below it
		for (int id : new int[] {R.id.subpage_onboarding_home_school_name_textview, R.id.subpage_onboarding_home_get_started_button, R.id.subpage_onboarding_home_login_button}) {
			assertTrue(activity.findViewById(id).isShown() && activity.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
		}

		// the campus guide is the root page, onboarding on top of it
		ViewGroup pages = activity.findViewById(R.id.main_view_main_content);
		assertNotNull(pages.getChildAt(0).findViewById(R.id.page_campus_guide_listview));
		assertNotNull(pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.subpage_onboarding_home_get_started_button));
	}
}
