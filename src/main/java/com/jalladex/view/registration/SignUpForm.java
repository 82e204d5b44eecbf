/*
 * Email-and-password sign-up form. bindViews looks up the four text fields and the Done button,
 * and keeps the button enabled only while all four are non-empty. It also shows the allowed email
 * domains as a hint. On Done, or the page's validate button, input is checked locally and the
 * first problem is shown in a dialog. Valid input becomes a create-user request whose result goes
 * to the shared handleResult. bindViews must run before onDoneClicked, since the fields are only
 * set there.
 */
package com.jalladex.view.registration;

import app.action.MainController;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;

class SignUpForm extends BaseRegistrationPage {

	/**
	 * This and the other views below are set in bindViews and are null before it runs.
	 */
	private TextView firstNameField;
	private TextView lastNameField;
	private TextView emailField;
	private TextView passwordField;
	private View doneButton;

	SignUpForm(MainController controller, MainViewManager mainView, BasePage view, int schoolId, @Nullable School school) {
		super(controller, mainView, view, schoolId, school);
	}

	/**
	 * Posts nothing without a school, and the callback is completed at once then. Otherwise the
	 * callback completes whether or not validation passed.
	 */
	void onDoneClicked(final @NonNull ClickCallback callback) {
		if (school == null) {
			callback.complete();
			return;
		}
		
		// The callback completes right after the request is posted, not when the server answers.
		if (validateInput()) {
			final String email = emailField.getText().toString();
			final String password = passwordField.getText().toString();
			submitSignUp(school.id, email, password, firstNameField.getText().toString(), lastNameField.getText().toString());
		}
		callback.complete();
	}

	private void submitSignUp(final int schoolId, final String email, final String password, final String firstName, final String lastName) {
		// Stays shown until showError hides it on failure.
		view.setWaitViewVisible(true);
		controller.getAccountController().createUserWithDetails(schoolId, firstName, lastName, email, password, new PostRequestCallBack<User>() {
			@Override
			public void requestResult(final User user, final int serverStatusCode, final String errorCode) {
				// The typed email and password are passed on, so the success path can log in with
				// them and error messages can name the email.
				handleResult(email, password, user, errorCode, serverStatusCode);
			}
		});
	}

	/**
	 * Checks in order and reports only the first failure: email format, then a password of at
	 * least 6 characters (5 fails, 6 passes), then both names non-empty. A name made only of
	 * spaces passes the empty check.
	 */
	private boolean validateInput() {
		DialogBuilder errorDialogBuilder;
		if (!Utils.isValidEmailString(emailField.getText().toString())) {
			errorDialogBuilder = new DialogBuilder(controller.getActivity()).setTitle(R.string.invalid_email_address).setMessage(R.string.please_enter_valid_email);
		} else if (passwordField.getText().length() < 6) {
			errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(R.string.password_too_short);
		} else {
			boolean hasEmptyFirstName = "".equals(firstNameField.getText().toString());
			boolean hasEmptyLastField = "".equals(lastNameField.getText().toString());

			if (hasEmptyFirstName || hasEmptyLastField) {
				errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(R.string.please_complete_all_fields);
			} else {
				return true;
			}
		}

		ViewUtils.showDialog(errorDialogBuilder);
		return false;
	}

	private void updateDoneButtonState() {
		// Checks only for empty fields; format and length are left to validateInput, so the button
		// can be enabled for input that validation then refuses.
		boolean enabled = !Utils.isStringNullOrEmpty(emailField.getText().toString()) && !Utils.isStringNullOrEmpty(passwordField.getText().toString()) && !Utils.isStringNullOrEmpty(firstNameField.getText().toString())
				&& !Utils.isStringNullOrEmpty(lastNameField.getText().toString()) ;

		doneButton.setEnabled(enabled);
	}

	public final void bindViews(View view) {
		this.view.setWaitViewVisible(false);

		this.emailField = view.findViewById(R.id.subpage_create_new_profile_sign_up_email_input_edittext);
        TextView emailAddressInfoTv = view.findViewById(R.id.subpage_create_new_profile_sign_up_email_allowed_textview);
		String allowedDomains = getAllowedEmailDomains();
		// An empty result means there is no suffix list to show, so the hint is hidden.
		if ("".equals(allowedDomains)) {
			emailAddressInfoTv.setVisibility(View.GONE);
		} else {
			emailAddressInfoTv.setText(controller.getActivity().getString(R.string.only_email_domain_allowed, allowedDomains));
		}

		passwordField = view.findViewById(R.id.subpage_create_new_profile_sign_up_password_input_edittext);
		firstNameField = view.findViewById(R.id.subpage_create_new_profile_sign_up_first_name_input_edittext);
		lastNameField = view.findViewById(R.id.subpage_create_new_profile_sign_up_last_name_input_edittext);

		doneButton = view.findViewById(R.id.subpage_create_new_profile_done_button);

		// One watcher shared by all four fields recomputes the button state after every edit.
		SimpleTextWatcher disableButtonTextWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateDoneButtonState();
			}
		};
		emailField.addTextChangedListener(disableButtonTextWatcher);
		passwordField.addTextChangedListener(disableButtonTextWatcher);
		firstNameField.addTextChangedListener(disableButtonTextWatcher);
		lastNameField.addTextChangedListener(disableButtonTextWatcher);

		// Sets the initial state before any edit, e.g. disabled for an empty form.
		updateDoneButtonState();
		
		doneButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SAVE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				onDoneClicked(callback);
			}
		});

		View loginFooterLink = view.findViewById(R.id.subpage_create_new_profile_login_footer);
		loginFooterLink.setOnClickListener(new ActionClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// The footer link goes to the integration flow, or to the login page when no
				// integration data is available.
				SignUpSubPage.openWithIntegration(mainView);
				callback.complete();
			}
		});
	}
}
