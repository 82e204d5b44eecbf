package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.dravizo.R;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.campusguide.GlobalSearchSubPage;
import com.dravizo.view.page.events.EventsSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** D's jobs A-B: bootstrap, guide, announcements, security */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest extends DApp {

	/** job 1: client, school and app config loaded -> the campus guide shows the school's tiles */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void bootstrapShowsGuideTiles() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		String guide = waitFor(() -> { String t = texts(top()); return t.contains("Campus Map") ? t : null; });
		assertTrue(guide, guide.contains("Events") && guide.contains("Library") && guide.contains("Stores & Deals"));
		// a tile shows its picture, not only its colour (Campus Map's is 2A7DE0)
		View map = (View) withText(top(), "Campus Map").getParent().getParent();
		waitFor(() -> shownColour(map) != 0xFF2A7DE0);
	}

	/** job 9: the "Events" tile opens the events page listing the seed's events */
	@Test
	public void eventsTileOpensEvents() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> tap("Events"));
		waitFor(() -> topPage() instanceof EventsSubPage);
		String events = waitFor(() -> { String t = texts(top()); return t.contains("Career Fair") ? t : null; });
		assertTrue(events, events.contains("Welcome Week Party"));
	}

	/** job 11: an emergency announcement -> the full-screen alert once signed in */
	@Test
	public void emergencyAnnouncementShowsAlert() throws Exception {
		start();
		click(R.id.subpage_onboarding_home_login_button);
		signIn("alice@campus.test", "alice123");
		waitFor(() -> topPage() instanceof EmergencyNotificationSubPage);
		String alert = waitFor(() -> { String t = texts(top()); return t.contains("Buy-back week") ? t : null; });
		assertTrue(alert, alert.contains("Sell your old books back to us."));
	}

	/** job 12: the guide's shield opens campus security; tapping its number calls it (call permission granted) */
	@Test
	public void securityShieldCallsSecurity() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		waitFor(() -> click(R.id.header_security_button));
		waitFor(() -> topPage() instanceof CampusSecurityV2SubPage);
		waitForTexts("Campus Security", "555-0199");
		tap("555-0199");
		Intent call = waitFor(() -> shadowOf(this.activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0199", call.getDataString());
	}

	/** job 10: the guide's search button, "library" -> the results list the matching place and link; her own e-mail finds only herself, whom the results leave out: No search results */
	@Test
	public void globalSearchListsResults() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> click(R.id.header_search_button));
		waitFor(() -> topPage() instanceof GlobalSearchSubPage);
		type("library");
		waitForTexts("Main Library", "Library");
		type("alice@campus.test");
		waitForTexts("No search results");
	}
}
