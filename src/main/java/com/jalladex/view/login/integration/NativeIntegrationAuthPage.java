/*
 * Collects a username and password for a school integration and delivers them to the subclass
 * through onCredentialsResolved. A sign-in with both fields filled passes the credentials and then
 * closes the page. Removing the view passes null unless signIn got there first. The resolved flag
 * ensures at most one hand-off reaches the subclass.
 */
package com.jalladex.view.login.integration;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import app.core.ui.ViewUtils;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Utils;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

/**
 * A form asking the user's username and password at a school integration. The credentials are
 * handed over once the form is sent, or null when the page is closed without sending.
 */
public abstract class NativeIntegrationAuthPage extends SubPage {
	
	@NonNull private final IntegrationData integrationData;
	@Nullable private final String initialUsername;
	/**
	 * False until the first hand-off; both signIn and viewRemoved set it before calling
	 * onCredentialsResolved.
	 */
	private boolean resolved = false;
	
	private TextView usernameView;
	private TextView passwordView;
	
	public NativeIntegrationAuthPage(@NonNull MainViewManager mainView, @NonNull IntegrationData integrationData) {
		this(mainView, integrationData, null);
	}
	
	/**
	 * The title is set here from the integration's short name, before any view exists; a null
	 * initialUsername leaves the username field empty.
	 */
	NativeIntegrationAuthPage(@NonNull MainViewManager mainView, @NonNull IntegrationData integrationData, @Nullable String initialUsername) {
		super(mainView);
		this.integrationData = integrationData;
		this.initialUsername = initialUsername;
		setTitleString(integrationData.integration_short_name);
	}
	
	public abstract void onCredentialsResolved(@Nullable Credentials credentials);
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.INTEGRATION_AUTH; }
	
	@Override
	protected int getLayoutID() { return R.layout.subpage_integration_native_auth; }
	
	@Override
	protected void initComponents(View view) {
		usernameView = view.findViewById(R.id.subpage_integration_native_auth_username_edittext);
		passwordView = view.findViewById(R.id.subpage_integration_native_auth_password_edittext);
		// The integration's own prompt replaces the layout's hint only when it is non-empty;
		// otherwise the layout hint stays.
		if (!Utils.isStringNullOrEmpty(integrationData.app_username_prompt)) {
			usernameView.setHint(integrationData.app_username_prompt);
		}
		usernameView.setText(initialUsername);
		view.findViewById(R.id.subpage_integration_native_auth_sign_in_button).setOnClickListener(new ActionClickListener(OLLAAppAction.INTEGRATION_SIGN_IN) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback callback) {
				signIn();
				callback.complete();
			}
		});
		setWaitViewVisible(false);
	}
	
	private void signIn() {
		String username = usernameView.getText().toString().trim();
		String password = passwordView.getText().toString();
		// The username is trimmed but the password is not, so a blank username is refused while a
		// password of spaces is accepted; a refusal leaves the page open and unresolved.
		if (username.isEmpty() || password.isEmpty()) {
			ViewUtils.showToast(controller.getActivity(), R.string.integration_error_message_credentials);
			return;
		}
		// Set before the callback and the close, so that if either leads to viewRemoved, no null
		// result follows the credentials.
		resolved = true;
		ViewUtils.hideKeyboard(controller.getActivity(), view);
		// The credentials are delivered before the page closes, so the caller has them by the time
		// the page goes away.
		onCredentialsResolved(new Credentials(username, password));
		closeSubPage();
	}
	
	@Override
	public void viewRemoved() {
		super.viewRemoved();
		// Reached on any removal without a completed sign-in, such as back navigation, and then
		// the subclass receives null.
		if (!resolved) {
			resolved = true;
			onCredentialsResolved(null);
		}
	}
}
