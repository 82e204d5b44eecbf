/*
 * Checks the e-mail and password locally, hides the keyboard, shows the wait view and hands the
 * credentials to the webservice sub controller. The outcome comes back through a session manager
 * listener that closes the page or hides the wait view again. The two static methods form the
 * password reset flow, a confirm dialog followed by the reset request. They take the controller as
 * a parameter, so they need no LoginSubPage instance.
 */
package com.dravizo.view.page.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Sign in with e-mail and password at the current school; the page closes once the session is
 * connected, a failed sign-in is reported by the main view
 */
public class LoginSubPage extends AbstractSubPage {

	private TextView emailTextView;
	private TextView passwordTextView;

	public LoginSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.LOGIN_PAGE;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.log_in;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_login;
	}

	@Override
	protected void initComponents(View rootView) {
		this.emailTextView = (TextView) rootView.findViewById(R.id.subpage_login_email_edittext);
		this.passwordTextView = (TextView) rootView.findViewById(R.id.subpage_login_password_edittext);
		// Prefills the e-mail field from the controller's cached address.
		this.emailTextView.setText(this.controller.getCachedUserEmailAddress());

		rootView.findViewById(R.id.subpage_login_sign_in_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				signIn();
				// The click action completes as soon as the login request is sent, not when the
				// server answers; the answer arrives through the session listener below.
				callback.onUIActionCompleted();
			}
		});
		rootView.findViewById(R.id.subpage_login_forgot_password_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FORGOT_PASSWORD_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// No onReset runnable is passed here; the trimmed text of the e-mail field is the
				// address the reset dialog offers.
				actionClickForgotPassword(LoginSubPage.this.controller, null, LoginSubPage.this.emailTextView.getText().toString().trim());
				callback.onUIActionCompleted();
			}
		});

		// connected (2): the page is done; disconnected (0): the attempt failed, the form can be used again
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// Reads the state from the session manager on each change; any state other than
				// the two handled leaves the page and the wait view unchanged.
				int state = LoginSubPage.this.controller.getSessionManager().getConnectionState();
				if (state == 2) {
					closeSubPage();
				}
				else if (state == 0) {
					setWaitViewVisible(false);
				}
			}
		});
		// The page starts with the wait view hidden; signIn shows it again while a login is
		// pending.
		this.setWaitViewVisible(false);
	}

	private void signIn() {
		String email = this.emailTextView.getText().toString().trim();
		// The password is not trimmed, so spaces count as characters.
		String password = this.passwordTextView.getText().toString();
		// The address is checked first, so an invalid address with an empty password reports only
		// the address problem.
		if (!Utils.isValidEmailString(email)) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.please_enter_valid_email));
			return;
		}
		if (password.isEmpty()) {
			// An empty password gets the generic invalid e-mail or password message.
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.invalid_email_or_password));
			return;
		}
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
		// Stays visible until the session listener sees the disconnected state or closes the page
		// on connection.
		this.setWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().actionLogin(email, password);
	}

	/**
	 * Asks whether to send a password reset to the given address (an invalid address is refused
	 * with a message); onReset, if given, runs once the reset is requested
	 */
	public static void actionClickForgotPassword(@NonNull final OLLController controller, @Nullable final Runnable onReset, @Nullable final String email) {
		// A null address is refused the same way as a malformed one; for example, an empty field
		// gives the valid e-mail message and no confirm dialog.
		if (email == null || !Utils.isValidEmailString(email)) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(R.string.please_enter_valid_email));
			return;
		}
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())
				.setTitle(R.string.recover)
				.setMessage(email)
				.setYesOptionText(R.string.action_reset)
				.setNoOptionText(R.string.cancel)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						// Runs only on the yes choice; the reset request is sent before onReset
						// runs, and cancel does nothing.
						actionRecoverPasswordForEmail(controller, email);
						if (onReset != null) {
							onReset.run();
						}
					}
				}));
	}

	/**
	 * Requests a password reset e-mail for the address; the server's answer is shown
	 */
	public static void actionRecoverPasswordForEmail(@NonNull final OLLController controller, @NonNull String email) {
		controller.getWebserviceAPISubController().putAppConfigurationRequestResetPassword(email, new PutRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(@Nullable final PlainTextResource result, int resultCode, String message) {
				// With no result, the request ends without any message; on success, the server's
				// text is shown in a dialog posted to the UI thread.
				if (result == null) {
					return;
				}
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity()).setMessage(result.text));
					}
				});
			}
		});
	}
}
