package com.jalladex.view.login;

import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import app.action.MainController;
import app.core.ui.ViewUtils;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

/**
 * Sign in with e-mail and password at the chosen school. The page closes itself once the session
 * is connected; a failed sign-in is reported by the main view (bad credentials dialog).
 */
public class LoginPage extends SubPage {
	
	private TextView emailView;
	private TextView passwordView;
	
	public LoginPage(@NonNull MainViewManager mainView) { super(mainView); }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.LOGIN_PAGE; }
	
	@Override protected int getTitleStringResId() { return R.string.log_in; }
	@Override protected int getLayoutID() { return R.layout.subpage_login; }
	// the pages the new session opens above this one (the terms) stay when it closes itself
	@Override public boolean isApplyClosingToSubPages() { return false; }
	
	@Override
	protected void initComponents(View rootView) {
		emailView = (TextView) rootView.findViewById(R.id.subpage_login_email_edittext);
		passwordView = (TextView) rootView.findViewById(R.id.subpage_login_password_edittext);
		emailView.setText(controller.getUserEmail());
		
		rootView.findViewById(R.id.subpage_login_sign_in_button).setOnClickListener(new ActionClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback callback) {
				signIn();
				callback.complete();
			}
		});
		rootView.findViewById(R.id.subpage_login_forgot_password_button).setOnClickListener(new ActionClickListener(OLLAAppAction.FORGOT_PASSWORD_BUTTON) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback callback) {
				showForgotPasswordDialog(controller, null, emailView.getText().toString().trim());
				callback.complete();
			}
		});
		
		// Connected (2): the page is done. Disconnected (0): the attempt failed, the form is usable again.
		addSessionManagerListener(new SessionManagerListener() {
			@Override public void onSessionStateChanged() {
				byte state = controller.getUserController().getSessionState();
				if (state == 2) {
					closeSubPage();
				} else if (state == 0) {
					setWaitViewVisible(false);
				}
			}
		});
		setWaitViewVisible(false);
	}
	
	private void signIn() {
		String email = emailView.getText().toString().trim();
		String password = passwordView.getText().toString();
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage(R.string.please_enter_valid_email));
			return;
		}
		if (password.isEmpty()) {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage(R.string.invalid_email_or_password));
			return;
		}
		ViewUtils.hideKeyboard(controller.getActivity(), view);
		setWaitViewVisible(true);
		controller.getAccountController().connectWithCurrentSchool(email, password);
	}
	
	/**
	 * Asks whether to send a password reset to the given address; an invalid address is refused
	 * with a message. onReset, if given, runs once the reset is requested.
	 */
	public static void showForgotPasswordDialog(@NonNull final MainController controller, @Nullable final Runnable onReset, @Nullable final String email) {
		if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage(R.string.please_enter_valid_email));
			return;
		}
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setTitle(R.string.recover).setMessage(email)
				.setPositiveButton(R.string.action_reset).setNegativeButton(R.string.cancel)
				.setPositiveAction(new Runnable() {
					@Override public void run() {
						resetPassword(controller, email);
						if (onReset != null) onReset.run();
					}
				}));
	}
	
	/**
	 * Requests a password reset e-mail for the address; the server's answer text is shown.
	 */
	public static void resetPassword(@NonNull final MainController controller, @NonNull String email) {
		controller.getAccountController().requestPasswordReset(email, new PutRequestCallBack<PlainTextResource>() {
			@Override protected void requestResult(@Nullable final PlainTextResource result, int errorCode, String responseBody) {
				if (result == null) return;
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage(result.text));
					}
				});
			}
		});
	}
}
