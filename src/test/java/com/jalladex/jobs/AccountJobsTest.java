package com.jalladex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.core.model.listener.ModelListener;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.onboarding.OnboardingUserPictureSubPage;
import com.jalladex.view.onboarding.UserFavoritesPage;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.settings.ImageCropPage;
import com.jalladex.view.settings.pages.TermsOfUseAcceptancePage;
import com.oohlalamobiledsu.R;

import java.io.FileInputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** J's jobs A: account and first run */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JApp {

	/** job 1: fresh install -> Get started -> pick a school and a persona -> the campus guide shows that school's tiles under a header of its colour */
	@Test
	public void pickedSchoolBrandsTheTiles() throws Exception {
		start();
		pickSchoolAndPersona("West Campus College", "Staff");
		String tiles = waitForTexts("West Dining", "West Library");
		assertTrue(tiles, !tiles.contains("Campus Map"));
		assertEquals(0xFF2E6B30, ((ColorDrawable) find(R.id.component_header_container).getBackground()).getColor());
	}

	/** job 2: a good login -> Settings shows Edit profile and Log out */
	@Test
	public void signInShowsProfileAndLogoutInSettings() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitFor(() -> click(R.id.header_settings_button));
		waitForTexts("Edit profile", "Log out");
	}

	/** job 2, mistake: a wrong password -> "invalid email or password", nobody signed in */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		start();
		click(R.id.subpage_welcome_home_login_button);
		signIn("alice@campus.test", "wrong");
		String message = waitFor(this::dialogTexts);
		assertTrue(message, message.toLowerCase().contains("invalid email or password"));
		assertEquals(false, controller().getUserController().isLoggedIn());
	}

	/** job 2: Recover > Reset -> the server's answer shows, for a known and for an unknown e-mail */
	@Test
	public void passwordResetShowsTheAnswer() throws Exception {
		start();
		click(R.id.subpage_welcome_home_login_button);
		type(this.<TextView>waitFor(() -> find(R.id.subpage_login_email_edittext)), "bob@campus.test");
		tap("Recover");
		waitFor(() -> tapInDialog("Reset"));
		waitFor(() -> String.valueOf(dialogTexts()).contains("bob@campus.test."));
		type(this.<TextView>find(R.id.subpage_login_email_edittext), "nobody@campus.test");
		tap("Recover");
		waitFor(() -> tapInDialog("Reset"));
		waitFor(() -> String.valueOf(dialogTexts()).contains("nobody@campus.test."));
	}

	/** job 2: the sign-up form (Get started > school > Student) hides the password typed; an e-mail already taken is named in the refusal, from Done and from the header's check mark */
	@Test
	public void signUpHidesPasswordAndNamesTakenEmail() throws Exception {
		start();
		pickSchoolAndPersona("North Campus University", "Student");
		type(this.<TextView>waitFor(() -> find(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext)), "Alice");
		type(this.<TextView>find(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext), "Hale");
		type(this.<TextView>find(R.id.subpage_create_new_profile_sign_up_email_input_edittext), "alice@campus.test");
		TextView password = find(R.id.subpage_create_new_profile_sign_up_password_input_edittext);
		type(password, "secret1");
		idle();
		assertFalse(password.getLayout().getText().toString(), password.getLayout().getText().toString().contains("secret1"));
		click(R.id.subpage_create_new_profile_done_button);
		waitFor(() -> String.valueOf(dialogTexts()).contains("Registration failed for alice@campus.test."));
		// Back closes the refusal; the header's check mark submits the form again
		android.app.Dialog refusal = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		refusal.onBackPressed();
		waitFor(() -> click(R.id.header_validate_button));
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != refusal && String.valueOf(dialogTexts()).contains("Registration failed for alice@campus.test."));
	}

	/** job 2: North lets its students sign up with their school account: Get started > North > Student opens the school's sign-in; a wrong password is refused and makes no user; Settings > Sign in with the right one signs the new user in under the name the school's directory gives */
	@Test
	public void schoolAccountSignUpSignsIn() throws Exception {
		this.webService.update("integration_data", 1, "allow_registration", true);
		start();
		// the school's emergency notice was read on this device before
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("NotificationsModel", 0).edit()
				.putLong("emergencyReadEpochSeconds", System.currentTimeMillis() / 1000L).commit();
		String users = otherDevice("alice@campus.test", "alice123", "GET", "user/?school_id=1", null);
		pickSchoolAndPersona("North Campus University", "Student");
		signInToSchool("wrong");
		waitFor(() -> String.valueOf(dialogTexts()).contains("The username or password is incorrect."));
		assertEquals(users, otherDevice("alice@campus.test", "alice123", "GET", "user/?school_id=1", null));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> tap("Sign in"));
		signInToSchool("chem42");
		waitFor(() -> String.valueOf(dialogTexts()).contains("Registration successful"));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
		waitFor(() -> controller().getUserController().isLoggedIn() && click(R.id.main_view_tab_profile));
		waitForTexts("sam.patel");
		User sam = controller().getUserController().getCurrentUser();
		assertEquals("Sam Patel", sam.firstname + " " + sam.lastname);
	}

	/** s7654321 and that password on the school's sign-in */
	private void signInToSchool(String password) throws Exception {
		type(this.<TextView>waitFor(() -> find(R.id.subpage_integration_native_auth_username_edittext)), "s7654321");
		type(this.<TextView>find(R.id.subpage_integration_native_auth_password_edittext), password);
		click(R.id.subpage_integration_native_auth_sign_in_button);
	}

	/** job 5: Settings > Account email addresses > Add school email > an address > Add -> listed as a secondary e-mail */
	@Test
	public void addedSchoolEmailIsListed() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		// the guide stays blank until her school has loaded (the row does nothing without it)
		waitForTexts("Campus Map");
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> tap("Account email addresses"));
		waitFor(() -> tap("Add school email"));
		type("c.diaz@campus.test");
		waitFor(() -> tap("Add"));
		waitForTexts("Secondary emails", "c.diaz@campus.test");
	}

	/** job 6: Settings > Logout > Yes -> signed out, the welcome page shows again; another user who signs in then has the tab bar */
	@Test
	public void logoutShowsWelcome() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> tap("Log out"));
		waitFor(() -> tapInDialog("Yes"));
		waitFor(() -> find(R.id.subpage_welcome_home_get_started_button));
		assertEquals(false, controller().getUserController().isLoggedIn());
		// another user of the same school signs in (he went through the onboarding slides before)
		for (String step : new String[] {"PROFILE_PICTURE", "FAVORITES", "ALL"}) {
			controller().getUiState().edit().putBoolean("onboarding_2_" + step, true).apply();
		}
		// the school that the sign-in loads again answers before the user is known, as in 3 runs of 4 (a later answer showed the bar)
		CompletableFuture<Void> schoolLoaded = new CompletableFuture<>();
		controller().getAppComponents().addModelListener(new ModelListener() {
			@Override
			public void onPersonaChanged() {
				if (controller().getUserController().getSessionState() == 1) {
					schoolLoaded.complete(null);
				}
			}
		});
		controller().getUserController().addListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				schoolLoaded.completeOnTimeout(null, 5, TimeUnit.SECONDS).join();
			}
		});
		click(R.id.subpage_welcome_home_login_button);
		signIn("bob@campus.test", "bob123");
		waitFor(() -> controller().getUserController().isLoggedIn() && controller().getMainView().getPagesContainer().findPage(LoginPage.class) == null);
		assertTrue(activity.findViewById(R.id.main_view_tabs_container_normal).isShown());
	}

	/** job 6: Settings > Privacy -> its rows, and no "Show my groups on my profile" switch, which only D's page wires (it showed off for carol, whose groups show, and a tap sent nothing); View privacy policy opens the client's privacy address in the browser */
	@Test
	public void privacyShowsNoUnwiredGroupsSwitch() throws Exception {
		startSignedIn("carol@campus.test", "carol123", true);
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> tap("Privacy"));
		String privacy = waitForTexts("Blocked users", "Change password", "View privacy policy", "Close account");
		assertFalse(privacy, privacy.contains("Show my groups on my profile"));
		assertTrue(tap("View privacy policy"));
		Intent browser = waitFor(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18080/privacy/", browser.getDataString());
	}

	/** job 3: a new account (Get started > school > Student > sign-up form) goes through the onboarding slides, adding a photo from the gallery: her profile picture; Done lands on the campus guide */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a phone: an upload that is no picture shows none
	public void newAccountGoesThroughOnboarding() throws Exception {
		signUpAsErin(true);
		User erin = controller().getUserController().getCurrentUser();
		assertEquals("erin@campus.test", erin.email);
		assertTrue(erin.avatar_url, erin.avatar_url.startsWith("http"));
		assertEquals("", erin.cover_photo_url);
		// the Profile shows the photo as her picture
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> {
			WebRoundImageView picture = find(R.id.component_profile_display_profile_imageview);
			return picture != null && picture.getImageView().getDrawable() != null;
		});
	}

	/** job 5: a new account's e-mail address is not verified yet: her first post asks her to verify it, Resend sends the link again */
	@Test
	public void unverifiedAccountIsAskedToVerify() throws Exception {
		signUpAsErin(false);
		waitFor(() -> click(R.id.main_view_tab_feed));
		waitFor(() -> tap(activity.getString(R.string.new_post)));
		type("Hello campus");
		waitFor(() -> click(R.id.header_validate_button));
		waitForTexts(activity.getString(R.string.alert_message_account_unverified));
		waitFor(() -> tap(activity.getString(R.string.resend)));
		waitFor(() -> String.valueOf(dialogTexts()).contains("A verification link was sent to erin@campus.test."));
	}

	/** Get started > school > Student > sign-up form as Erin, then the onboarding slides (a photo picked in the gallery, or Not now); Done lands on the campus guide */
	private void signUpAsErin(boolean photo) throws Exception {
		start();
		// the school's emergency notice was read on this device before
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("NotificationsModel", 0).edit()
				.putLong("emergencyReadEpochSeconds", System.currentTimeMillis() / 1000L).commit();
		pickSchoolAndPersona("North Campus University", "Student");
		type(this.<TextView>waitFor(() -> find(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext)), "Erin");
		type(this.<TextView>find(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext), "Lee");
		type(this.<TextView>find(R.id.subpage_create_new_profile_sign_up_email_input_edittext), "erin@campus.test");
		type(this.<TextView>find(R.id.subpage_create_new_profile_sign_up_password_input_edittext), "erin123");
		click(R.id.subpage_create_new_profile_done_button);
		waitForTexts("Welcome Erin, let's get started");
		if (photo) {
			tap("Add photo");
			waitFor(() -> tapInDialog("Photo library"));
			// the gallery app hands back the photo she picks
			Uri picked = Uri.parse("content://media/external/images/media/1");
			shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/images/picture.png"));
			shadowOf(activity).receiveResult(this.<ShadowActivity.IntentForResult>waitFor(() -> shadowOf(activity).getNextStartedActivityForResult()).intent,
					Activity.RESULT_OK, new Intent().setData(picked));
			waitFor(() -> topPage() instanceof ImageCropPage && click(R.id.header_validate_button));
			waitFor(() -> topPage() instanceof OnboardingUserPictureSubPage && tap("Next"));
		} else {
			click(R.id.subpage_onboarding_user_picture_not_now_button);
		}
		waitFor(() -> topPage() instanceof UserFavoritesPage && tap("Next"));
		waitForTexts("You are all set!");
		tap("Done");
		waitFor(() -> topPage() instanceof CampusGuidePage);
	}

	/** job 4: terms changed since the user accepted them -> the terms page on return to the app, after the emergency notice there (its only way out is its held Close); after Accept it does not come back */
	@Test
	public void staleTermsAreAcceptedOnce() throws Exception {
		startSignedIn("dan@west.test", "dan123");
		otherDevice("dan@west.test", "dan123", "POST", "store_announcement/", "{\"school_id\": 2, \"store_id\": 3, \"subject\": \"Power cut\", \"message\": \"West Hall is closed.\", \"priority\": 0, \"sent_time\": "
				+ System.currentTimeMillis() / 1000L + ", \"store_logo_url\": \"https://images.campus.test/store3.png\"}");
		this.activity.getService().onStartCommand(new Intent(REService.INTENT_NAME_PUSH).putExtra("oll_intent_extra_data", "{\"type\": 301}"), 0, 1);
		waitForTexts("Power cut", this.activity.getString(R.string.close));
		backgroundAndBack();
		assertFalse(reachable(find(R.id.header_close_button)));
		holdEmergencyAlertClose();
		waitForTexts("Terms of use", "Campus app terms of use, version 2");
		// nothing is being sent before the user answers
		assertNull(find(R.id.subpage_terms_of_use_acceptance_prompt_accept_button_progressbar));
		click(R.id.subpage_terms_of_use_acceptance_prompt_accept_button);
		waitFor(() -> !(topPage() instanceof TermsOfUseAcceptancePage) && controller().getUserController().getCurrentUser().has_accepted_latest_tos);
		backgroundAndBack();
		waitForTexts("West Dining");
		assertTrue(topPage() instanceof CampusGuidePage);
	}

	/** job 4: terms changed since the user accepted them, no emergency notice -> the terms page right after signing in */
	@Test
	public void staleTermsShowAtSignIn() throws Exception {
		startSignedIn("dan@west.test", "dan123");
		waitForTexts("Terms of use", "Campus app terms of use, version 2");
		assertTrue(topPage() instanceof TermsOfUseAcceptancePage);
	}

	/** job 4: terms changed since the user accepted them, and the server fails the terms page's reload of them -> the page shows the terms it has, with no wait spinner left turning */
	@Test
	public void staleTermsShowWhenTheirReloadFails() throws Exception {
		startBeforeSignIn("dan@west.test", false);
		click(R.id.subpage_welcome_home_login_button);
		network().interceptors().add(chain -> !chain.request().urlString().contains("/client/") ? chain.proceed(chain.request())
				: new com.squareup.okhttp.Response.Builder().request(chain.request()).protocol(com.squareup.okhttp.Protocol.HTTP_1_1).code(500).message("Server Error")
						.body(com.squareup.okhttp.ResponseBody.create(com.squareup.okhttp.MediaType.parse("text/plain"), "")).build());
		signIn("dan@west.test", "dan123");
		waitForTexts("Terms of use", "Campus app terms of use, version 2");
		assertTrue(topPage() instanceof TermsOfUseAcceptancePage);
		waitFor(() -> !top().findViewById(R.id.page_wait_component).isShown());
	}

	/** job 5: Settings > Edit profile > first name > a new name > save -> the profile shows it, the account holds it */
	@Test
	public void renameUpdatesTheProfile() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitFor(() -> click(R.id.header_settings_button));
		waitFor(() -> tap("Edit profile"));
		waitFor(() -> click(R.id.subpage_user_profile_edit_first_name_button));
		type(this.<TextView>waitFor(() -> find(R.id.subpage_update_status_edittext)), "Alicia");
		click(R.id.header_validate_button);
		waitFor(() -> "Alicia".contentEquals(this.<TextView>find(R.id.subpage_user_profile_edit_first_name_button).getText()));
		assertEquals("Alicia", controller().getUserController().getCurrentUser().firstname);
	}

	/** job 7: Profile > My campus > the other school > Next > a persona > Done -> the campus guide shows the other school's tiles */
	@Test
	public void changedSchoolBrandsTheTiles() throws Exception {
		startSignedIn("alice@campus.test", "alice123", true);
		waitForTexts("Campus Map");
		waitFor(() -> click(R.id.main_view_tab_profile));
		waitFor(() -> tap("My campus"));
		waitFor(() -> tap("West Campus College"));
		click(R.id.subpage_user_school_selection_next_button);
		waitFor(() -> tap("Staff"));
		click(R.id.subpage_user_school_persona_selection_done_button);
		waitFor(() -> controller().getUserController().getCurrentUser().school_id == 2);
		waitFor(() -> topPage() instanceof com.jalladex.view.settings.pages.SchoolSelectionPage);
		activity.onBackPressed(); // My campus, over the tab bar
		waitFor(() -> click(R.id.main_view_tab_campus));
		String tiles = waitForTexts("West Dining", "West Library");
		assertTrue(tiles, !tiles.contains("Campus Map"));
	}
	/** Get started > the school > Next > the persona > Next */
	private void pickSchoolAndPersona(String school, String persona) throws Exception {
		click(R.id.subpage_welcome_home_get_started_button);
		waitFor(() -> tap(school));
		waitFor(() -> click(R.id.subpage_welcome_school_selection_next_button));
		waitFor(() -> tap(persona));
		waitFor(() -> click(R.id.subpage_welcome_school_persona_selection_next_button));
	}

	/** the user leaves the app and comes back to it */
	private void backgroundAndBack() {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
	}
}
