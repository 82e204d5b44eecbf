/*
 * Change password page: the user types the current password, a new one and its confirmation. The
 * validate action checks them locally before sending the new and current passwords to the
 * webservice. While the request runs, the keyboard is hidden and the wait view shown. The answer
 * either shows a success dialog and closes the page, or shows an incorrect password dialog. A
 * forgot password button reuses the login page's reset action with the cached email address.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.LoginSubPage;

/**
 * Sub page to change password
 */
public class ChangePasswordSubPage extends AbstractSubPage {
	
	/**
	 * Compared with the raw string length, so a 5-character password such as abcde is rejected and
	 * abcdef passes.
	 */
	public static final int PASSWORD_MIN_LENGTH = 6;
	
	private TextView currentTextView;
	private TextView newTextView;
	private TextView confirmTextView;

	public ChangePasswordSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	
	
	/**
	 * The checks run in order and stop at the first failure with a dialog, without calling
	 * _callback. The request is only sent when the confirmation matches, the new password differs
	 * from the current one, and it is long enough.
	 */
	@Override
	protected void actionValidateButton(final @NonNull OLLAUIActionListenerCallback _callback) {
		// check if new and confirm fields match
		if (!this.newTextView.getText().toString().equals(this.confirmTextView.getText().toString())) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.passwords_do_not_match)
			);
			return;
		}
		
		// make sure passwords are different
		if (this.newTextView.getText().toString().equals(this.currentTextView.getText().toString())) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.passwords_identical)
			);
			return;
		}
		
		
		// make sure the new password is long enough
		if (this.newTextView.getText().toString().length() < PASSWORD_MIN_LENGTH) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(R.string.password_too_short)
			);
			return;
		}
		
		
		// Hide the keyboard
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
	
		// Make wait view visible
		this.setWaitViewVisible(true);
		
		PutRequestCallBack<User> callBack = new PutRequestCallBack<User>() {
		
			@Override
			public void requestResult(final @Nullable User _resource, final int _httpErrorCode, String _message) {
				// The dialog and page close are posted to the UI thread because they touch views
				// from inside the request callback.
				ChangePasswordSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						// A null user with -1 means no network and shows no dialog here; any other
						// failure is reported as an incorrect password, whatever the HTTP code.
						if (_resource == null) {
							// -1: no network
							if (_httpErrorCode != -1) {
								AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(ChangePasswordSubPage.this.controller.getMainActivity())
									.setMessage(R.string.incorrect_password)
								);
							}
						} else {
							AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(ChangePasswordSubPage.this.controller.getMainActivity())
								.setMessage(R.string.password_successfully_changed)
							);
							ChangePasswordSubPage.this.closeSubPage();
						}
						
						// Completion is reported after either outcome, unlike the local check
						// failures above.
						_callback.onUIActionCompleted();
					}
				});
	
				// Make wait view invisible
				ChangePasswordSubPage.this.setWaitViewVisible(false);
			
			}
		};
		
		
		// New password first, then the current one.
		this.controller.getWebserviceAPISubController().putCurrentPassword(this.newTextView.getText().toString(), this.currentTextView.getText().toString(), callBack);
	}
	
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CHANGE_PASSWORD;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit_password;
	}
	

	@Override
	protected int getTitleStringResId() {
		return R.string.change_password;
	}
	

	@Override
	public void initComponents(View _contentView) {
		this.currentTextView = (TextView) _contentView.findViewById(R.id.subpage_user_profile_edit_password_current_textview);
		this.newTextView = (TextView) _contentView.findViewById(R.id.subpage_user_profile_edit_password_new_textview);
		this.confirmTextView = (TextView) _contentView.findViewById(R.id.subpage_user_profile_edit_password_confirm_textview);
		
		View forgotPasswordButton = _contentView.findViewById(R.id.subpage_user_profile_edit_password_forgot_password_button);
		forgotPasswordButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FORGOT_PASSWORD_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				LoginSubPage.actionClickForgotPassword(ChangePasswordSubPage.this.controller, null, ChangePasswordSubPage.this.controller.getCachedUserEmailAddress());
				_callback.onUIActionCompleted();
			}
		});
	
		// Clears the wait view once the fields are bound; it is shown again only while a request
		// runs.
		this.setWaitViewVisible(false);
	}

	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Show soft keyboard
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.currentTextView);
	}

}
