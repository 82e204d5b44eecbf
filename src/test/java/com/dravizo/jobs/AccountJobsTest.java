package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** D's jobs A: startup and account */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends DApp {

	/** job 2: "Get started" -> West, its personas, Back -> North, Next before North's personas are in -> North's personas (not West's) -> pick "Student" -> the sign-up page, for North */
	@Test
	public void onboardingPicksSchoolAndPersona() throws Exception {
		start();
		click(R.id.subpage_onboarding_home_get_started_button);
		waitForTexts("North Campus University", "West Campus College");
		tap("West Campus College");
		waitFor(() -> tap("Next"));
		waitForTexts("Student", "Staff");
		this.activity.onBackPressed();
		// North's personas come over a slow network: she taps Next at once, and it waits for them
		CompletableFuture<Void> nextTapped = new CompletableFuture<>();
		holdAnswers("school_persona", nextTapped, 20);
		waitFor(() -> tap("North Campus University"));
		waitFor(() -> tap("Next"));
		waitFor(() -> find(R.id.page_wait_component) != null || containing(top(), "Student") != null);
		nextTapped.complete(null);
		waitForTexts("Student", "Faculty");
		tap("Student");
		waitFor(() -> tap("Next"));
		waitFor(() -> controller().getMainView().getPageWithClass(RegistrationSubPage.class));
		assertEquals("Student", controller().getSettingsManager().getSelectedSchoolPersona().name);
		assertEquals("North Campus University", controller().getModel().getSchoolInfo().getSchool().name);
	}

	/** job 3: onboarding's school (West, no emergency alert to close) and persona, then the sign-up form -> the new account is signed in, its name on the profile tab */
	@Test
	public void signUpCreatesAccountAndSignsIn() throws Exception {
		start();
		click(R.id.subpage_onboarding_home_get_started_button);
		waitFor(() -> tap("West Campus College"));
		waitFor(() -> tap("Next"));
		waitFor(() -> tap("Student"));
		waitFor(() -> tap("Next"));
		type(this.<TextView>waitFor(() -> find(R.id.subpage_create_new_profile_sign_up_email_input_edittext)), "erin@west.test");
		type(this.<TextView>find(R.id.subpage_create_new_profile_sign_up_password_input_edittext), "erin123");
		type(this.<TextView>find(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext), "Erin");
		type(this.<TextView>find(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext), "Stone");
		click(R.id.subpage_create_new_profile_done_button);
		waitFor(() -> controller().getSessionManager().getConnectionState() == 2 && controller().getSessionManager().getCurrentUser() != null);
		assertEquals("Erin", controller().getSessionManager().getCurrentUser().firstname);
	}

	/** job 6: signed in on the profile tab, the app killed and started again -> still signed in, on the profile tab */
	@Test
	public void relaunchKeepsSessionAndTab() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> controller().getMainView().getPagesContainer().getCurrentRootPage() instanceof ProfilePage);
		// started again with no network: what the app kept shows (the user, the tab, the guide's tiles)
		this.webService.stop();
		relaunch();
		waitFor(() -> controller().getSessionManager().getCurrentUser() != null);
		assertEquals("Alice", controller().getSessionManager().getCurrentUser().firstname);
		// once the app has tried the network and told "Network error", the profile tab is still there with the tab bar
		waitFor(() -> activity.getString(R.string.network_error_message).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(controller().getMainView().getPagesContainer().getCurrentRootPage() instanceof ProfilePage);
		assertTrue(tap(tab(R.id.main_view_tab_campus)));
		waitForTexts("Events", "Campus Map");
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

	/** job 4, mistake: a wrong password -> "Invalid email or password", nobody signed in; its Recover -> the server's answer: where the reset link went */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		start();
		click(R.id.subpage_onboarding_home_login_button);
		signIn("alice@campus.test", "wrong");
		String message = waitFor(this::dialogTexts);
		assertTrue(message, message.contains("Invalid email or password"));
		assertEquals(null, controller().getSessionManager().getCurrentUser());
		tapInDialog("RECOVER");
		waitFor(() -> dialogTexts() != null && dialogTexts().contains("A link to reset your password was sent to alice@campus.test."));
	}

	/** job 5: North lets its students sign up with their school account: Get started › North › Student › Sign up with SIS (a button, not a line of the prompt); a wrong school password is refused and makes no user, the right one signs the new user in under the name the school's directory gives */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a phone
	public void schoolAccountSignUpSignsIn() throws Exception {
		this.webService.update("integration_data", 1, "allow_registration", true);
		start();
		click(R.id.subpage_onboarding_home_get_started_button);
		waitFor(() -> tap("North Campus University"));
		waitFor(() -> tap("Next"));
		waitFor(() -> tap("Student"));
		waitFor(() -> tap("Next"));
		holdEmergencyAlertClose();
		String users = otherDevice("alice@campus.test", "alice123", "GET", "user/?school_id=1", null);
		// Sign up with SIS looks like a button: its middle shows its ground, not the page's white
		assertNotEquals(0xFFFFFFFF, shownColour(waitFor(() -> withText(top(), "Sign up with SIS"))));
		signUpWithSchoolAccount("wrong");
		waitFor(() -> String.valueOf(dialogTexts()).contains("Registration failed"));
		assertEquals(users, otherDevice("alice@campus.test", "alice123", "GET", "user/?school_id=1", null));
		waitFor(() -> tapInDialog("OK"));
		signUpWithSchoolAccount("chem42");
		waitFor(() -> tapInDialog("OK"));
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitForTexts("sam.patel");
		User sam = controller().getSessionManager().getCurrentUser();
		assertEquals("Sam Patel", sam.firstname + " " + sam.lastname);
	}

	/** Sign up with SIS, then s7654321 and that password on the school's sign-in */
	private void signUpWithSchoolAccount(String password) throws Exception {
		waitFor(() -> tap("Sign up with SIS"));
		type(this.<TextView>waitFor(() -> find(R.id.subpage_integration_native_auth_username_edittext)), "s7654321");
		type(this.<TextView>find(R.id.subpage_integration_native_auth_password_edittext), password);
		click(R.id.subpage_integration_native_auth_sign_in_button);
	}

	/** job 5: a developer puts the app in the test environment, whose school signs in with its own accounts (SSO): its credentials -> signed in as the linked user */
	@Test
	public void ssoSchoolCredentialsSignIn() throws Exception {
		startSignedIn("devon@campus.test", "devon123");
		tap(tab(R.id.main_view_tab_profile));
		tap(waitForTopPage(ProfilePage.class).getView().findViewById(R.id.header_settings_button));
		clickText(waitForTopPage(UserSettingsSubPage.class).getView(), "App environment");
		tap(this.<android.view.View>waitFor(() -> find(R.id.subpage_app_environment_rb_test)));
		click(R.id.subpage_app_environment_rb_update_button);
		waitFor(() -> controller().getSessionManager().getCurrentUser() == null && click(R.id.subpage_onboarding_home_login_button));
		// the button's word shows: its text is not in the colour of its ground (the school's branding colour)
		TextView button = waitFor(() -> find(R.id.subpage_create_new_profile_int_auth_button));
		assertNotEquals(button.getCurrentTextColor(), AppBranding.getBrandingColorForUIControl(activity));
		waitFor(() -> tap("Sign in with South ID"));
		type(this.<TextView>waitFor(() -> find(R.id.subpage_integration_native_auth_username_edittext)), "fgray");
		type(this.<TextView>find(R.id.subpage_integration_native_auth_password_edittext), "south9");
		click(R.id.subpage_integration_native_auth_sign_in_button);
		waitFor(() -> controller().getSessionManager().getConnectionState() == 2 && controller().getSessionManager().getCurrentUser() != null);
		assertEquals("frank@south.test", controller().getSessionManager().getCurrentUser().email);
	}
}
