package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple3NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.integration.IntegrationSignInHeader;
import com.dravizo.view.page.login.integration.IntegrationAuth;
import com.dravizo.view.page.login.integration.IntegrationNativeViewAuthSubPage;

/**
 * Registration through a school integration: runs the integration auth, then either creates a
 * profile for the school or, with no school, logs in assuming the account exists.
 */
class RegistrationIntegrationPageHandler extends AbstractRegistrationPageHandler {
	@NonNull
	private final AcademicAccountInfo registrationAcademicAccountInfo;
	@NonNull
	final IntegrationData registrationIntegrationData;
	/**
	 * If we did an integrated auth and it failed, stores the authData used <br>
	 */
	@Nullable
	IntegrationAuthData lastAttemptAuthData = null;
	
	/**
	 * Constructor for {@link RegistrationIntegrationPageHandler}
	 */
	RegistrationIntegrationPageHandler(OLLController controller, MainView mainView, AbstractPage parentPage, int schoolGroupId, @Nullable School school, @NonNull AcademicAccountInfo registrationAcademicAccountInfo, @NonNull IntegrationData registrationIntegrationData, boolean showSignInOption) {
		super(controller, mainView, parentPage, schoolGroupId, school, showSignInOption);
		this.registrationAcademicAccountInfo = registrationAcademicAccountInfo;
		this.registrationIntegrationData = registrationIntegrationData;
	}
	
	/**
	 * Called after a successful integration auth
	 * @param authData
	 */
	private void attemptCreateProfile(@NonNull final IntegrationData integrationData, final IntegrationAuthData authData) {

		// The wait view shown here is hidden by the result handlers on every path.
		this.parentPage.setWaitViewVisible(true);
		
		// without a school no profile can be created; report it as a failure
		if (this.school == null) {
			// With no school there is no id to create a profile under, so this goes straight to
			// the failure path with a 409.
			this.handleAttemptCreateProfileResult(null, null, null, "", 409);
			return;
		}
		
		// Now register
		this.controller.getWebserviceAPISubController().postCreateProfile(
				this.school.id,
				integrationData.id,
				authData.username,
				authData.password,
				new PostRequestCallBack<User>() {
					@Override
					public void requestResult(User newUser, int httpStatus, String jsonField) {
						final User user = newUser;
						// Set before the result is handled so a successful sign-up can configure
						// and start the academic account sync; with a null user it does nothing.
						RegistrationIntegrationPageHandler.this.onSuccessfullSignInRunnable = new Runnable() {
							@Override
							public void run() {
								if(user == null) {
									// Can occur if registration failed
									return;
								}
								IntegrationAuthData syncAuthData = authData;
								// Integrations whose auth gives no username are synced with the
								// new user's email in its place.
								if (Utils.isStringNullOrEmpty(authData.username)) {
									// This is for integrations that don't have a username in the auth process
									syncAuthData = new IntegrationAuthData(user.email, authData.password);
								}
								RegistrationIntegrationPageHandler.this.registrationAcademicAccountInfo.configureAcademicAccount(syncAuthData, null);
								RegistrationIntegrationPageHandler.this.registrationAcademicAccountInfo.startAcademicAccountSync(syncAuthData);
							}
						};
						RegistrationIntegrationPageHandler.this.handleAttemptCreateProfileResult(null, null, newUser, jsonField, httpStatus);
					}
				}
		);
	}
	
	@Override
	public boolean hasValidateButton() {
		return false;
	}
	
	@Override
	public void actionValidateButton(OLLAUIActionListenerCallback callback) {}
	
	void actionRegisterWithIntegrationButton() {
		// reset these; we don't want to use potential data from the last time the user clicked on the button
		this.lastAttemptAuthData = null;
		this.onSuccessfullSignInRunnable = null;

		this.parentPage.setWaitViewVisible(true);
		
		IntegrationAuth.performIntegrationAuth(this.controller, this.registrationAcademicAccountInfo, this.registrationIntegrationData, new Callback<IntegrationAuthData>() {
			@Override
			public void result(@Nullable IntegrationAuthData authData) {
				RegistrationIntegrationPageHandler.this.lastAttemptAuthData = authData;
				// A null result means the auth produced nothing, so only the wait view is hidden.
				if (authData == null) {
					RegistrationIntegrationPageHandler.this.parentPage.setWaitViewVisible(false);
					// do nothing
				} else { 
					// A successful auth in this context means the sso server gave us some auth data that can be used to login with the aos server
					// First, we must determine if the server has an account that is associated with the auth data
					
					if(RegistrationIntegrationPageHandler.this.school == null) {
						// this is the default code, for when there is no school.
						// here, we just assume that the account does exist and set the 'aa' according to this.
						RegistrationIntegrationPageHandler.this.performIntegratedAuthAssumingUserExists(authData); // SYNC ASSUME USER EXISTS
					} else {
						RegistrationIntegrationPageHandler.this.attemptCreateProfile(RegistrationIntegrationPageHandler.this.registrationIntegrationData, authData); // SYNC ASSUME USER DOES NOT EXIST
					}
				}
			}
		});
	}

	/**
	 * Called when the server has no account for the integration auth data;
	 * closes the integration auth sub page if it is on top.
	 * @param authData
	 */
	void onSSORegistrationUserNotFound(@NonNull IntegrationAuthData authData) {
		// Only the native auth sub page is closed; any other top page is left open.
		if (this.mainView.getPagesContainer().getTopPage() instanceof IntegrationNativeViewAuthSubPage) {
			// close the integration sub page now
			this.mainView.getPagesContainer().closeTopPage();
		}
	}
	
	/**
	 * Assumes the user exists
	 * @param authData
	 */
	void performIntegratedAuthAssumingUserExists(@NonNull final IntegrationAuthData authData) {
		// Without a password there is nothing to log in with; the wait view is hidden.
		if(Utils.isStringNullOrEmpty(authData.password)) {
			this.parentPage.setWaitViewVisible(false);
			return;
		}
		
		// perform login with token call to the webservice. if the user doesn't exist, the api should re-ask new integration auth data
		boolean usePasswordForUsernameField = this.registrationIntegrationData.auth_method == 1;
		boolean isServerSideSSORegistration = this.registrationIntegrationData.auth_method == 2;
		final String username = usePasswordForUsernameField ? null : authData.username;
		final String password = authData.password;
		final boolean isServerSideSSORegistrationFinal = isServerSideSSORegistration; 
		RegistrationIntegrationPageHandler.this.controller.getWebserviceAPISubController().actionLoginWithIntegrationToken(this.schoolGroupId, username, password, new CallbackNN<Tuple2<AcademicAccount,Integer>>() {
			@Override
			public void result(@NonNull Tuple2<AcademicAccount, Integer> account_status) {
				// check if the user needs to create a profile
				if (RegistrationIntegrationPageHandler.this.school == null && account_status.get2() != null && account_status.get2().intValue() == 404) {
					// keep data for the creation of the account (they are not used for anything else!)
					RegistrationIntegrationPageHandler.this.controller.getModel().getUserContent()
					.setTemporarySSORegistrationData(new Tuple3NN<>(
						RegistrationIntegrationPageHandler.this.registrationAcademicAccountInfo,
						RegistrationIntegrationPageHandler.this.registrationIntegrationData,
						authData
					));
					RegistrationIntegrationPageHandler.this.onSSORegistrationUserNotFound(authData);
					return;
				}
				
				// The server's response should always include the AcademicAccount
				if (account_status.get1() == null) {
					// show a default failure message if this is not a NETWORK issue
					if (account_status.get2() == null || account_status.get2().intValue() != -1) {
						int message_res_id = R.string.integration_error_message_server;
						int failure_statusCode = account_status.get2() == null ? -1 : account_status.get2().intValue();
						if (isServerSideSSORegistrationFinal && Utils.isObjectsEqual(failure_statusCode, 403)) {
							message_res_id = R.string.integration_error_message_credentials;
						}
						AndroidUtils.showOLLDialog(
							new AndroidUtils.OLLDialogParams(RegistrationIntegrationPageHandler.this.controller.getMainActivity())
								.setMessage(message_res_id)
						);
					}
					RegistrationIntegrationPageHandler.this.parentPage.setWaitViewVisible(false);
					return;
				}
				// Read from the field rather than the authData parameter, so it may be null or
				// from a later attempt.
				IntegrationAuthData usedAuthData = RegistrationIntegrationPageHandler.this.lastAttemptAuthData;
				
				RegistrationIntegrationPageHandler.this.registrationAcademicAccountInfo.configureAcademicAccount(null, null);
				
				// A missing username is replaced by the current user's username when a session
				// user exists.
				if (usedAuthData != null && Utils.isStringNullOrEmpty(usedAuthData.username)) {
					// This is for integrations that don't have a username in the auth process and just return an OAuth access token for regular access
					// The username might be filled later on when starting the sync
					// Use the new user info when possible
					User user = RegistrationIntegrationPageHandler.this.controller.getSessionManager().getCurrentUser();
					if (user != null) {
						usedAuthData = new IntegrationAuthData(user.username, usedAuthData.password);
					}
				}
				
				// Reached only when an account came back, so the sync starts and the wait view is
				// hidden.
				RegistrationIntegrationPageHandler.this.registrationAcademicAccountInfo.startAcademicAccountSync(usedAuthData);
			
				RegistrationIntegrationPageHandler.this.parentPage.setWaitViewVisible(false);
			}
		});
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_create_new_profile_int;
	}
	
	@Override
	public void initComponentsImpl(View contentView) {

		// initialise integration header to login
		new IntegrationSignInHeader(this.controller.getMainActivity(), contentView, this.registrationIntegrationData, true){
			@Override
			protected void signInButtonAction(OLLAUIActionListenerCallback callback) {
				RegistrationIntegrationPageHandler.this.actionRegisterWithIntegrationButton();
				callback.onUIActionCompleted();
			}
			@Override
			protected String getSignInButtonText() {
				return RegistrationIntegrationPageHandler.this.controller.getMainActivity().getString(R.string.sign_up_with_x, RegistrationIntegrationPageHandler.this.registrationIntegrationData.integration_short_name);
			}
		};
		
		// footer login button
		initializeSignInFooter(this.mainView, contentView);
	}
}
