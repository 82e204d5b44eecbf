/*
 * Provides the sign-in variant of the integration registration handler. It keeps the parent's flow
 * but uses its own layout and title, hides the sign-in footer, and binds a single button to
 * actionRegisterWithIntegrationButton. Failure handling catches two cases before the base dialogs.
 * A 409 with stored auth data is retried as a login through
 * performIntegratedAuthAssumingUserExists. A 403 on account_data shows a credentials error. Every
 * other failure goes to the inherited messages.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;

class RegistrationIntegrationAuthPageHandler extends RegistrationIntegrationPageHandler {

	RegistrationIntegrationAuthPageHandler(OLLController controller, MainView mainView, AbstractPage parentPage, int schoolGroupId, @Nullable School school, @NonNull AcademicAccountInfo clickedAcademicAccountInfo, @NonNull IntegrationData clickedIntegrationData) {
		super(controller, mainView, parentPage, schoolGroupId, school, clickedAcademicAccountInfo, clickedIntegrationData, false);
		// The field is forced to false here as well, which matches the false passed to super.
		this.showSignInOption = false;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_create_new_profile_int_auth;
	}

	@Override
	public int getTitleStringResId() {
		return R.string.sign_in;
	}
	
	
	@Override
	void handleAttemptCreateProfileResultFailed(@Nullable String newProfileEmail, @Nullable String field, int statusCode) {
		// The field is read once into a local so the null check and the call use the same value.
		IntegrationAuthData lastAttemptAuthData = this.lastAttemptAuthData;
		// Any 409, whatever the field, becomes a login attempt with the last auth data. Without
		// stored data it falls through to the base messages.
		if (statusCode == 409 && lastAttemptAuthData != null) {
			this.performIntegratedAuthAssumingUserExists(lastAttemptAuthData);
			return;
		}
		if (statusCode == 403 && "account_data".equals(field)) {
			AndroidUtils.showOLLDialog(
				new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.integration_error_message_credentials)
			);
			// The base handler is skipped on this path, so the wait view has to be hidden here.
			this.parentPage.setWaitViewVisible(false);
			return;
		}
		
		super.handleAttemptCreateProfileResultFailed(newProfileEmail, field, statusCode);
	}


	@Override
	public void initComponentsImpl(View contentView) {
		WebImageView intIconWebImageView = (WebImageView) contentView.findViewById(R.id.subpage_create_new_profile_int_auth_icon_imageview);
		TextView intHintTextView = (TextView) contentView.findViewById(R.id.subpage_create_new_profile_int_auth_hint_textview);
		OLLButton intAuthButton = (OLLButton) contentView.findViewById(R.id.subpage_create_new_profile_int_auth_button);
		
		// The icon, hint and button label all come from the integration data passed to the
		// constructor.
		intIconWebImageView.setImage(OLLController.getIntegrationIcon(this.registrationIntegrationData));
		intHintTextView.setText(this.registrationIntegrationData.app_register_prompt_text);
		intAuthButton.setText(this.controller.getMainActivity().getString(R.string.sign_in_with_x, this.registrationIntegrationData.integration_short_name));
		
		intAuthButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SSO) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				RegistrationIntegrationAuthPageHandler.this.actionRegisterWithIntegrationButton();
				// The UI action is reported complete as soon as
				// actionRegisterWithIntegrationButton returns.
				callback.onUIActionCompleted();
			}
		});
	}
}
