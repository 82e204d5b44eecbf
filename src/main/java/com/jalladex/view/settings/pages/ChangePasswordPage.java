/*
 * Lets the user change their password. The validate action checks the three fields on the device,
 * then hides the keyboard, shows the wait view and sends the new and current passwords to the
 * account controller. The callback moves to the UI thread to report the outcome in a dialog and
 * closes the page on success. When the view is added the keyboard opens on the current-password
 * field, and a forgot-password button opens the login page's reset dialog.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.login.LoginPage;

import app.core.ui.ViewUtils;

/** Page allowing the user to change his password. */
public class ChangePasswordPage extends SubPage {
	
	private TextView currentPasswordView;
	private TextView newPasswordView;
	private TextView confirmPasswordView;
	
	public ChangePasswordPage(MainViewManager mainView) { super(mainView); }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.CHANGE_PASSWORD; }

	@Override protected int getTitleStringResId() { return R.string.change_password; } 
	@Override public int getLayoutID() { return R.layout.subpage_user_profile_edit_password; }

	@Override
	protected void actionValidateButton(@NonNull ClickCallback clickContext) {
		// The checks run in a fixed order and stop at the first failure: new "abc" with
		// confirmation "abd" shows the mismatch message, not the too-short one.
		if (!newPasswordView.getText().toString().equals(confirmPasswordView.getText().toString())) {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
					.setMessage(R.string.passwords_do_not_match));
			return;
		}

		// A new password equal to the current one is rejected before any request is made.
		if (newPasswordView.getText().toString().equals(currentPasswordView.getText().toString())) {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
					.setMessage(R.string.passwords_identical));
			return;
		}

		// The length is in characters, so "12345" is rejected and "123456" passes.
		if (newPasswordView.getText().toString().length() < 6) {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
					.setMessage(R.string.password_too_short));
			return;
		}

		// The keyboard is hidden before the wait view appears.
		ViewUtils.hideKeyboard(controller.getActivity(), view);
		
		setWaitViewVisible(true);
		
		PutRequestCallBack<User> requestCallback = new PutRequestCallBack<User>() { 
			@Override public void requestResult(final User user, final int error, String errorMessage) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						if (user == null) {
							// The -1 code shows no dialog; any other failure is reported as an
							// incorrect password.
							if (error != -1) {
								ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
										.setMessage(R.string.incorrect_password));
							}
						} else { // Success
							ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
									.setMessage(R.string.password_successfully_changed));
							// The success dialog is shown first, then the page closes.
							closeSubPage();
						}
                        // On this path the click is completed only after the server has answered.
                        clickContext.complete();
					}
				});
				
				setWaitViewVisible(false);
			}
		};
			
		// The new password comes first, then the current one.
		controller.getAccountController().updatePassword(
				newPasswordView.getText().toString(),
				currentPasswordView.getText().toString(),
				requestCallback);
	}
	
	@Override
	public void initComponents(View rootView) {
		currentPasswordView = (TextView) rootView.findViewById(R.id.subpage_user_profile_edit_password_current_textview);
		newPasswordView = (TextView) rootView.findViewById(R.id.subpage_user_profile_edit_password_new_textview);
		confirmPasswordView = (TextView) rootView.findViewById(R.id.subpage_user_profile_edit_password_confirm_textview);
		rootView.findViewById(R.id.subpage_user_profile_edit_password_forgot_password_button)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.FORGOT_PASSWORD_BUTTON) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback clickContext) {
				// The reset dialog is filled in with the signed-in user's email.
				LoginPage.showForgotPasswordDialog(controller, null, controller.getUserEmail());
				clickContext.complete();
			}
		});

		// The wait view starts hidden so the fields can be used.
		setWaitViewVisible(false);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Waiting for viewAdded means the field is attached when the keyboard is requested for it.
		ViewUtils.showKeyboard(controller.getActivity(),
				currentPasswordView);
	}
}
