/*
 * Drives the plain email-and-password sign-up form. initComponentsImpl binds the four input fields
 * and the done button, then keeps the button enabled only while every field has text. On
 * validation it checks the fields, shows the parent page's wait view and posts a create-profile
 * request for the chosen school. The request result goes to the inherited
 * handleAttemptCreateProfileResult. initComponentsImpl must run before the other methods here,
 * since it assigns the view fields they read.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

class RegistrationNormalPageHandler extends AbstractRegistrationPageHandler {
	
	
	// normal registration
	private TextView emailEditText;
	private TextView passwordEditText;
	private TextView firstNameEditText;
	private TextView lastNameEditText;
	/**
	 * Enabled only while all four inputs hold text; updateDoneButtonEnabledState recomputes this
	 * on every edit.
	 */
	private View doneButton;
	
	
	/**
	 * Constructor
	 * @param controller
	 * @param mainView
	 * @param parentPage
	 * @param schoolGroupId
	 * @param school
	 * @param showSignInOption
	 */
	RegistrationNormalPageHandler (OLLController controller, MainView mainView, AbstractPage parentPage, int schoolGroupId, @Nullable School school, boolean showSignInOption) {
		super(controller, mainView, parentPage, schoolGroupId, school, showSignInOption);
	}
	
	
	/**
	 * Shows the wait view and posts the profile creation request
	 * @param schoolId
	 * @param email
	 * @param password
	 * @param firstName
	 * @param lastName
	 */
	private void attemptCreateProfile (int schoolId, final String email, final String password, String firstName, String lastName) {
		// The wait view goes up before the request is posted; RegistrationSubPage's override also
		// hides its validate button and the soft keyboard while the wait view is visible.
		this.parentPage.setWaitViewVisible(true);
		
		// email and password are final because the anonymous callback captures them. It hands them
		// to handleAttemptCreateProfileResult with the returned user, error string and status
		// code; the names are not passed on.
		this.controller.getWebserviceAPISubController().postCreateProfile(schoolId, email, password, firstName, lastName, new PostRequestCallBack<User>() {
			@Override
			public void requestResult (User userFromResult, int code, String error) {
				handleAttemptCreateProfileResult(email, password, userFromResult, error, code);
			}
		});
	}
	
	/**
	 * @return whether or not fields are complete
	 */
	private boolean checkFieldsComplete () {
		
		// Checks run in order and stop at the first failure, so each attempt shows at most one
		// dialog: email format first, then password length, then names.
		if (! Utils.isValidEmailString(this.emailEditText.getText().toString())) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setTitle(R.string.invalid_email_address).setMessage(R.string.please_enter_valid_email));
			return false;
		}
		// A 5-character password fails here and a 6-character one passes; the raw text length is
		// used, with no trimming.
		if (this.passwordEditText.getText().length() < 6) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.password_too_short));
			return false;
		}
		// Only exactly empty names fail; a name made only of spaces passes this check.
		if ("".equals(this.firstNameEditText.getText().toString()) || "".equals(this.lastNameEditText.getText().toString())) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.please_complete_all_fields));
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Updates the enabled state of the done button based on the current input data
	 */
	private void updateDoneButtonEnabledState () {
		boolean doneButtonEnabled = false;
		// The flag becomes true as soon as any field is null or empty, and the button is enabled
		// only if it stays false. With email, password and first name filled but last name empty,
		// the flag ends true and the button is disabled.
		doneButtonEnabled = doneButtonEnabled || Utils.isStringNullOrEmpty(this.emailEditText.getText().toString());
		doneButtonEnabled = doneButtonEnabled || Utils.isStringNullOrEmpty(this.passwordEditText.getText().toString());
		doneButtonEnabled = doneButtonEnabled || Utils.isStringNullOrEmpty(this.firstNameEditText.getText().toString());
		doneButtonEnabled = doneButtonEnabled || Utils.isStringNullOrEmpty(this.lastNameEditText.getText().toString());
		
		this.doneButton.setEnabled(! doneButtonEnabled);
	}
	
	
	
	//
	// From AbstractRegistrationPageHandler
	//
	
	@Override
	public boolean hasValidateButton () {
		// Always true, so RegistrationSubPage shows its validate button for this handler whenever
		// the wait view is hidden.
		return true;
	}
	
	
	@Override
	public void actionValidateButton (OLLAUIActionListenerCallback callback) {
		// Without a school there is no school id to post, so nothing is posted and the callback
		// is completed at once.
		if (this.school == null) {
			callback.onUIActionCompleted();
			return;
		}
		// When a check fails, a dialog has already been shown and nothing is posted. In both cases
		// the callback is completed right after, without waiting for the network result.
		if (checkFieldsComplete()) {
			final String email = this.emailEditText.getText().toString();
			attemptCreateProfile(this.school.id, email, this.passwordEditText.getText().toString(), this.firstNameEditText.getText().toString(), this.lastNameEditText.getText().toString());
		}
		callback.onUIActionCompleted();
	}
	
	
	@Override
	public int getLayoutID () {
		return R.layout.subpage_create_new_profile_generic;
	}
	
	
	@Override
	public void initComponentsImpl (View view) {
		this.emailEditText = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_email_input_edittext);
		TextView emailAllowedTextView = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_email_allowed_textview);
		// An empty suffix string hides the hint; otherwise the suffixes are formatted into the
		// only_email_domain_allowed message.
		String allowedEmailSuffixes = getAllowedEmailSuffixesString();
		if ("".equals(allowedEmailSuffixes)) {
			emailAllowedTextView.setVisibility(View.GONE);
		}
		else {
			emailAllowedTextView.setText(this.controller.getMainActivity().getString(R.string.only_email_domain_allowed, allowedEmailSuffixes));
		}
		this.passwordEditText = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_password_input_edittext);
		this.firstNameEditText = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext);
		this.lastNameEditText = (TextView) view.findViewById(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext);
		this.doneButton = view.findViewById(R.id.subpage_create_new_profile_done_button);
		
		// One watcher is shared by all four fields, so an edit in any of them re-evaluates the
		// button.
		TextWatcher textWatcher = new TextWatcherAdapter() {
			@Override
			public void afterTextChanged (Editable s) {
				updateDoneButtonEnabledState();
			}
		};
		this.emailEditText.addTextChangedListener(textWatcher);
		this.passwordEditText.addTextChangedListener(textWatcher);
		this.firstNameEditText.addTextChangedListener(textWatcher);
		this.lastNameEditText.addTextChangedListener(textWatcher);
		
		// Sets the starting state: with all fields empty, the button begins disabled.
		updateDoneButtonEnabledState();
		
		// The done button and the subpage's validate button both lead into actionValidateButton;
		// this click is also tagged with the SAVE_BUTTON analytics action.
		this.doneButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON) {
			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback onUIActionListenerCallback) {
				actionValidateButton(onUIActionListenerCallback);
			}
		});
		
		
		
		initializeSignInFooter(this.mainView, view);
	}
	
}
