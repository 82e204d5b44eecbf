/*
 * Fills an already inflated banner from integration data in its constructor. It sets the icon from
 * the integration image URL or a bundled default, picks the prompt by whether this is a
 * registration, and takes the button's text and click action from the subclass. With no
 * integration data, the container is hidden and nothing else is looked up or bound. Only
 * mainContainer is kept as a field.
 */
package com.dravizo.view.page.integration;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Utils;

/**
 * The banner inviting to sign in (or sign up) with a school integration: integration icon, prompt
 * and sign in button; subclasses give the button text and action
 */
public abstract class IntegrationSignInHeader {

	@NonNull
	public final View mainContainer;

	public IntegrationSignInHeader(@NonNull Activity activity, @NonNull View rootView, @Nullable IntegrationData integrationData, boolean isRegistration) {
		this.mainContainer = rootView.findViewById(R.id.component_integration_sign_in_header_container);
		// The early return means that with null data the icon, prompt and button views are never
		// looked up.
		if (integrationData == null) {
			this.mainContainer.setVisibility(View.GONE);
			return;
		}

		ImageView iconView = (ImageView) rootView.findViewById(R.id.component_integration_sign_in_header_banner_icon);
		// A null or empty image URL falls back to the bundled integrations icon.
		if (Utils.isStringNullOrEmpty(integrationData.img_url)) {
			AndroidImageLoaderUtils.loadImageIntoImageView(activity, iconView, new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_integrations));
		}
		else {
			AndroidImageLoaderUtils.loadImageIntoImageView(activity, iconView, new AndroidImageLoaderUtils.OLLLoadableImage(integrationData.img_url));
		}

		TextView promptTextView = (TextView) rootView.findViewById(R.id.component_integration_sign_in_header_prompt_text);
		// isRegistration picks the sign-up prompt, otherwise the credential prompt; if the chosen
		// prompt is null or empty, the text view is hidden.
		String prompt = isRegistration ? integrationData.app_register_prompt_text : integrationData.app_credential_prompt_text;
		if (Utils.isStringNullOrEmpty(prompt)) {
			promptTextView.setVisibility(View.GONE);
		}
		else {
			promptTextView.setText(prompt);
		}

		TextView signInButton = (TextView) rootView.findViewById(R.id.component_integration_sign_in_header_sign_in_button);
		signInButton.setText(this.getSignInButtonText());
		signInButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_SIGN_IN) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// The callback is passed on without being completed here, so completing it is left
				// to signInButtonAction.
				signInButtonAction(callback);
			}
		});
	}

	/**
	 * Called from the constructor: must not rely on fields of the subclass
	 */
	protected abstract String getSignInButtonText();

	protected abstract void signInButtonAction(OLLAUIActionListenerCallback callback);
}
