/*
 * Collects a username and password for an integration and reports them once through the callback:
 * with the credentials when the form passes its check, or with null when the view is removed
 * before that. The resultGiven flag links the two paths, so removing the view after a successful
 * send does not also deliver null. The title is the integration's short name, and the username
 * field is prefilled with the given initial value.
 */
package com.dravizo.view.page.login.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * A form asking the username and password of the user at a school integration; the callback gets
 * them once the form is sent, or null if the page is closed without sending
 */
public class IntegrationNativeViewAuthSubPage extends AbstractSubPage {

	@NonNull
	private final IntegrationData integrationData;
	@Nullable
	private final String initialUsername;
	@NonNull
	private final Callback<IntegrationAuthData> callback;

	/**
	 * Set before any result is delivered; it keeps viewRemoved from calling the callback a second
	 * time.
	 */
	private boolean resultGiven = false;

	private TextView usernameTextView;
	private TextView passwordTextView;

	IntegrationNativeViewAuthSubPage(@NonNull MainView mainView, @NonNull IntegrationData integrationData, @Nullable String initialUsername,
			@NonNull Callback<IntegrationAuthData> callback) {
		super(mainView);
		this.integrationData = integrationData;
		this.initialUsername = initialUsername;
		this.callback = callback;
		this.setTitleString(integrationData.integration_short_name);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INTEGRATION_AUTH;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_integration_native_auth;
	}

	@Override
	protected void initComponents(View view) {
		this.usernameTextView = (TextView) view.findViewById(R.id.subpage_integration_native_auth_username_edittext);
		this.passwordTextView = (TextView) view.findViewById(R.id.subpage_integration_native_auth_password_edittext);
		// The integration's username prompt, when present, replaces the layout's hint; otherwise
		// the layout hint stays.
		if (!Utils.isStringNullOrEmpty(this.integrationData.app_username_prompt)) {
			this.usernameTextView.setHint(this.integrationData.app_username_prompt);
		}
		// A null initial username leaves the field empty.
		this.usernameTextView.setText(this.initialUsername);
		view.findViewById(R.id.subpage_integration_native_auth_sign_in_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SIGN_IN) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionSignIn();
				callback.onUIActionCompleted();
			}
		});
		this.setWaitViewVisible(false);
	}

	private void actionSignIn() {
		String username = this.usernameTextView.getText().toString().trim();
		String password = this.passwordTextView.getText().toString();
		// The username is trimmed but the password is not; if either is empty, a short toast is
		// shown and the page stays open, so for example a username of only spaces is refused.
		if (username.isEmpty() || password.isEmpty()) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.integration_error_message_credentials);
			return;
		}
		// Set before the callback and before closeSubPage, so a later viewRemoved sends no null.
		this.resultGiven = true;
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
		this.callback.result(new IntegrationAuthData(username, password));
		this.closeSubPage();
	}

	@Override
	public void viewRemoved() {
		// If the form was never sent, the callback gets null once, and the flag blocks a repeat if
		// this runs again.
		super.viewRemoved();
		if (!this.resultGiven) {
			this.resultGiven = true;
			this.callback.result(null);
		}
	}
}
