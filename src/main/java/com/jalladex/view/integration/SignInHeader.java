/*
 * Fills the integration sign-in banner in a given root view with the integration's icon, optional
 * prompt text and a sign-in button. Subclasses supply the button text and the click handling, and
 * signInView lets the owner show or hide the banner.
 */
package com.jalladex.view.integration;

import app.action.MainController;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithScaledBackground;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.Utils;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

/**
 * The constructor calls both abstract methods' setup, so getSignInPromptText runs before a
 * subclass's own fields are set and must not rely on them.
 */
abstract class SignInHeader {
	public final View signInView;
	
	SignInHeader(final @NonNull Context context, final @NonNull View rootView, final @Nullable IntegrationData integrationData) {
		signInView = rootView.findViewById(R.id.component_integration_sign_in_header_container);
		final ViewWithScaledBackground icon = (ViewWithScaledBackground)rootView.findViewById(R.id.component_integration_sign_in_header_banner_icon);
		final TextView prompt = (TextView)rootView.findViewById(R.id.component_integration_sign_in_header_prompt_text);
		final TextView signInButton = (TextView)rootView.findViewById(R.id.component_integration_sign_in_header_sign_in_button);
		// With no integration data the banner is hidden and the button gets no text or listener.
		if (integrationData == null) {
			signInView.setVisibility(View.GONE);
			return;
		}
		
		final String promptStr = integrationData.app_credential_prompt_text;
		if (Utils.isStringNullOrEmpty(promptStr)) {
			prompt.setVisibility(View.GONE);
		} else {
			prompt.setText(promptStr);
		}
		AndroidImageLoaderUtils.loadImageIntoImageView(context, icon, MainController.getIntegrationImage(integrationData));
		
		// Button text comes from the subclass, read once during construction.
		signInButton.setText(getSignInPromptText());
		signInButton.setOnClickListener(new ActionClickListener(OLLAAppAction.INTEGRATION_SIGN_IN) {
			@Override
			public void onClickImpl(final View v, final @NonNull ClickCallback clickActionCallback) {
				onSignInClicked(clickActionCallback);
			}
		});
	}
	
	protected abstract String getSignInPromptText();
	
	protected abstract void onSignInClicked(ClickCallback clickActionCallback);
	
}
