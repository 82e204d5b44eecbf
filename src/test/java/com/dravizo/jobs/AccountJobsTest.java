package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D's jobs A: startup and account */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends DApp {

	/** job 2: "Get started" -> pick the school among the client's schools -> pick "Student" -> the sign-up page */
	@Test
	public void onboardingPicksSchoolAndPersona() throws Exception {
		start();
		click(R.id.subpage_onboarding_home_get_started_button);
		waitForTexts("North Campus University", "West Campus College");
		tap("North Campus University");
		waitFor(() -> tap("Next"));
		waitForTexts("Student", "Faculty");
		tap("Student");
		waitFor(() -> tap("Next"));
		waitFor(() -> controller().getMainView().getPageWithClass(RegistrationSubPage.class));
		assertEquals("Student", controller().getSettingsManager().getSelectedSchoolPersona().name);
	}

	/** job 4: sign in from onboarding's "Login" -> the profile tab shows the user's name */
	@Test
	public void signInShowsNameOnProfileTab() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> click(R.id.main_view_tab_profile));
		TextView name = waitFor(() -> find(R.id.component_profile_display_name_textview));
		waitFor(() -> name.getText().length() > 0);
		assertEquals("alice", name.getText().toString());
	}

	/** job 4, mistake: a wrong password -> "Invalid email or password", nobody signed in */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		start();
		click(R.id.subpage_onboarding_home_login_button);
		signIn("alice@campus.test", "wrong");
		String message = waitFor(this::dialogTexts);
		assertTrue(message, message.contains("Invalid email or password"));
		assertEquals(null, controller().getSessionManager().getCurrentUser());
	}
}
