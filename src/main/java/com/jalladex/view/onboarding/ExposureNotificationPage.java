/*
 * Fills the shared feature-display layout for the exposure-notification step of onboarding, with a
 * title, a description hint and an illustration. The button keeps the base defaults: the
 * R.string.next label and the theme main color.
 */
package com.jalladex.view.onboarding;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import app.core.navigation.PageTypes.PageCategory;

public class ExposureNotificationPage extends FeatureDisplayPage {
	
	ExposureNotificationPage(final @NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@NonNull
	@Override
	PageCategory getFlowCategory() {
		return PageCategory.HAW_EXPOSURE_NOTIFICATION;
	}
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_HAW_EXPOSURE_NOTIFICATION;
	}
	
	@Nullable
	@StringRes
	@Override
	Integer unregisterListeners() {
		// Non-null, so initComponents shows the description view with this text.
		return R.string.onboarding_stay_safe_notification_hint;
	}
	
	@StringRes
	@Override
	int getTitleRes() {
		return R.string.onboarding_stay_safe_notification;
	}
	
	@DrawableRes
	@Override
	int getImageRes() {
		return R.drawable.ic_illu_exposure;
	}
	
}
