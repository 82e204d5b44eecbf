/*
 * Provides the shared base for registration page variants. Subclasses supply the layout, the
 * validate button and their own view setup. This class fills the terms-of-service text once an app
 * configuration exists, sets up the sign-in footer, and turns a profile-creation result into a
 * dialog followed by a login. initComponents must be given the inflated content view: it registers
 * a model listener and also tries the configuration at once, and the appConfigLoaded flag keeps
 * the text setup from repeating. On success, onSuccessfullSignInRunnable, which a subclass sets
 * before the result is handled, runs once and is then cleared.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

abstract class AbstractRegistrationPageHandler {
	
	@NonNull
	final OLLController controller;
	@NonNull
	final MainView mainView;
	@NonNull
	final AbstractPage parentPage;
	/**
	 * Passed on to the new registration sub page that the integration-timeout dialog opens.
	 */
	final int schoolGroupId;
	@Nullable
	final School school;
	
	/**
	 * Set to true only after the terms text has been applied. Both the model listener and the
	 * UI-thread run check it, so later configuration changes do not rebuild the text.
	 */
	private boolean appConfigLoaded = false;
	
	/**
	 * Runs only on the success path, after the login call is issued, and is then reset to null. A
	 * failed result leaves it in place.
	 */
	Runnable onSuccessfullSignInRunnable = null;
	/**
	 * Not final, so a subclass can override it after the super constructor returns. It decides
	 * whether the footer gets a click handler or is hidden.
	 */
	boolean showSignInOption;
	
	/**
	 * Constructor for {@link AbstractRegistrationPageHandler}
	 */
	AbstractRegistrationPageHandler(OLLController controller, MainView mainView, AbstractPage parentPage, int schoolGroupId, @Nullable School school, boolean showSignInOption) {
		this.controller = controller;
		this.mainView = mainView;
		this.parentPage = parentPage;
		this.schoolGroupId = schoolGroupId;
		this.school = school;
		this.showSignInOption = showSignInOption;
	}


	/**
	 * @return the layout id
	 */
	public abstract int getLayoutID();
	
	/**
	 * @return a string representing all the allowed email suffixes, split by ", ".
	 * If the server didn't provide any allowed suffixes or if no school is defined, "" is returned.
	 */
	String getAllowedEmailSuffixesString() {
		// Suffixes ["a.edu", "b.edu"] give "a.edu, b.edu", and a single suffix gives no separator.
		// A null school, a null list or an empty list gives "".
		StringBuilder suffixesBuilder = new StringBuilder();
		if (this.school != null && this.school.allowed_email_suffixes != null && !this.school.allowed_email_suffixes.isEmpty()) {
			suffixesBuilder.append(this.school.allowed_email_suffixes.get(0));
			for (int i = 1; i < this.school.allowed_email_suffixes.size(); i++) {
				suffixesBuilder.append(", ");
				suffixesBuilder.append(this.school.allowed_email_suffixes.get(i));
			}
		}
		return suffixesBuilder.toString();
	}
	

	/**
	 * @return the title string resource id
	 */
	public int getTitleStringResId() {
		return R.string.sign_up;
	}
	
	/**
	 * @return true if this page has its own button to create the profile.
	 */
	public abstract boolean hasValidateButton();
	
	/**
	 * This method will be called once when this page handler is attempting to create a new profile.
	 * @param callback
	 */
	public abstract void actionValidateButton(OLLAUIActionListenerCallback callback);
	
	/**
	 * A non-null user counts as success whatever statusCode is. Only when the user is null do
	 * field and statusCode choose the failure message.
	 */
	void handleAttemptCreateProfileResult(@Nullable String newProfileEmail, @Nullable String newProfilePassword, User user, String field, int statusCode) {
		if (user != null) {
			this.handleAttemptCreateProfileResultSucceeded(user, newProfileEmail, newProfilePassword);
		} else {
			this.handleAttemptCreateProfileResultFailed(newProfileEmail, field, statusCode);
		}
	}
	
	
	/**
	 * Method called when the creation of the new profile has failed
	 * @param newProfileEmail
	 * @param field
	 * @param statusCode
	 */
	void handleAttemptCreateProfileResultFailed(@Nullable String newProfileEmail, @Nullable String field, int statusCode) {
		AndroidUtils.OLLDialogParams dialogParams;
		// The literal is on the left of equals, so a null field reaches the generic message in the
		// last else instead of throwing.
		if ("age".equals(field)) {
			dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.registration_failed_age);
		} else if ("email".equals(field)) {
			// A 403 on the email field lists the accepted domains. If the school has none, the
			// message is formatted with "".
			if (statusCode == 403) {
				String emailSuffixesStr = this.getAllowedEmailSuffixesString();
				dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(this.controller.getMainActivity().getString(R.string.invalid_email_domain, emailSuffixesStr));
			} else if (statusCode == 409) {
				// an email is allowed to be null for cases like SSO login
				if (Utils.isStringNullOrEmpty(newProfileEmail)) {
					dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(this.controller.getMainActivity().getString(R.string.registration_failed_with_no_email));					
				} else {
					dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(this.controller.getMainActivity().getString(R.string.registration_failed_with_email, newProfileEmail));
				}
			} else {
				// any other status: generic failure message
				dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(this.controller.getMainActivity().getString(R.string.registration_failed_generic_message, OLLAppConstants.getSupportEmail(this.controller.getMainActivity())));
			}

		} else if ("sandbox_permission".equals(field) && statusCode == 403) {
			dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(this.controller.getMainActivity().getString(R.string.invalid_email_sandbox));
		} else if ("integration".equals(field) && statusCode == 504) {
			// The same runnable is set as the yes, no and cancel action. Any way of closing the
			// dialog therefore reopens the registration sub page with integration options ignored.
			Runnable action = new Runnable() {
				@Override
				public void run() {
					AbstractRegistrationPageHandler.this.mainView.openPage(new RegistrationSubPage(AbstractRegistrationPageHandler.this.mainView, AbstractRegistrationPageHandler.this.schoolGroupId, AbstractRegistrationPageHandler.this.school, new RegistrationSubPage.RegistrationPageOptions().setIgnoreIntegrationOptions(true)));
				}
			};
			
			dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.registration_failed_integration_error_message)
				.setYesOptionText(R.string.ok)
				.setYesActionRunnable(action)
				.setNoActionRunnable(action)
				.setCancelActionRunnable(action);
			
		} else {
			dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(this.controller.getMainActivity().getString(R.string.registration_failed_generic_message, OLLAppConstants.getSupportEmail(this.controller.getMainActivity())));
		}
		// Every branch ends here, so each failure shows exactly one dialog and hides the wait
		// view.
		AndroidUtils.showOLLDialog(dialogParams);
		this.parentPage.setWaitViewVisible(false);
	}
	
	
	/**
	 * Method called when the creation of the new profile has succeeded
	 * @param user
	 * @param newProfileEmail
	 * @param newProfilePassword
	 */
	private void handleAttemptCreateProfileResultSucceeded(@NonNull User user, @Nullable String newProfileEmail, @Nullable String newProfilePassword) {
		String email = newProfileEmail;
		String password = newProfilePassword;
		boolean hasTempPassword = false;
		// When the server returns a temporary password, the login uses the server's email and that
		// password instead of the values entered, and goes through actionLoginMD5.
		if (!Utils.isStringNullOrEmpty(user.temp_password)) {
			hasTempPassword = true;
			email = user.email;
			password = user.temp_password;
		}
		
		AndroidUtils.OLLDialogParams dialogParams;
		// Status 1 gets the plain success message. Any other status names the email, which without
		// a temporary password is newProfileEmail and may be null.
		if (user.status == 1) {
			dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(this.controller.getMainActivity().getString(R.string.registration_successful));
		} else {
			dialogParams = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(this.controller.getMainActivity().getString(R.string.registration_successful_with_email, email));
		}
		AndroidUtils.showOLLDialog(dialogParams);

		if (hasTempPassword) {
			this.controller.getWebserviceAPISubController().actionLoginMD5(email, password);
		} else {
			this.controller.getWebserviceAPISubController().actionLogin(email, password);
		}
		// The runnable is cleared after running so that a later result on the same handler does
		// not run it again.
		if (this.onSuccessfullSignInRunnable != null) {
			this.onSuccessfullSignInRunnable.run();
			this.onSuccessfullSignInRunnable = null;
		}
	}
	

	public final void initComponents(View contentView) {
		
		final TextView tosTextView = (TextView) contentView.findViewById(R.id.subpage_create_new_profile_privacy_disclaimer_textview);
		// The listener covers a configuration that arrives later. The direct call below covers one
		// that is already loaded. Either path returns early once appConfigLoaded is set.
		this.parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				if (AbstractRegistrationPageHandler.this.appConfigLoaded) {
					return;
				}
				AbstractRegistrationPageHandler.this.initWithAppConfiguration(tosTextView);
			}
		});
		
		this.initWithAppConfiguration(tosTextView);

		// Subclass view setup runs after the terms text wiring has been attempted, whether or not
		// the configuration was present.
		this.initComponentsImpl(contentView);
	}
	
	protected abstract void initComponentsImpl(View contentView);
	
	
	private void initWithAppConfiguration(final TextView tosTextView) {
		// The work is posted with runOnUiThread, so the flag check and the TextView updates happen
		// on the UI thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AbstractRegistrationPageHandler.this.initWithAppConfigurationRun(tosTextView);
			}
		});
	}

	@UiThread
	private void initWithAppConfigurationRun(TextView tosTextView) {
		if(AbstractRegistrationPageHandler.this.appConfigLoaded) {
			return;
		}
		// A killed page is skipped without setting the flag.
		if(this.parentPage.isKilled()) {
			return;
		}
		AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		// With no configuration yet, the method returns before setting the flag or hiding the wait
		// view, so the next appConfigurationChanged tries again.
		if (appConfiguration == null) {
			return;
		}
		
		
		// set the text of the tos
		if (Utils.isStringNullOrEmpty(appConfiguration.tos_str)) {
			tosTextView.setText(this.controller.getMainActivity().getString(R.string.privacy_disclaimer, OLLAppConstants.getPrivacyPolicyURL(this.controller.getMainActivity())));
            
		} else {
			// Automatic link detection is turned off so the links come only from the HTML.
			// LinkMovementMethod makes those links respond to taps.
			tosTextView.setAutoLinkMask(0);
			tosTextView.setText(AndroidUtils.fromHtml(appConfiguration.getTosHTMLText()));
			tosTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		//hide wait
		this.parentPage.setWaitViewVisible(false);
		
		// confirm loading
		AbstractRegistrationPageHandler.this.appConfigLoaded = true;
	}
	
	void initializeSignInFooter(final MainView mainView, View contentView) {
		// When the option is off, the footer is hidden, and only if the layout contains it. The
		// click path assumes the view exists.
		if(this.showSignInOption) {
			contentView.findViewById(R.id.subpage_create_new_profile_login_footer).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					RegistrationSubPage.actionStartSignIn(mainView);
					callback.onUIActionCompleted();
				}
			});
		} else {
			View footer = contentView.findViewById(R.id.subpage_create_new_profile_login_footer);
			if(footer != null) {
				footer.setVisibility(View.GONE);
			}
		}
	}
}
