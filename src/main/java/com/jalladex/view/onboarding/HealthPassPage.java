/*
 * Fills the shared feature-display layout for the campus pass step of onboarding, with a title, a
 * description hint and an illustration. The button uses the base label and theme color.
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

public class HealthPassPage extends FeatureDisplayPage {
	
	HealthPassPage(final @NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@NonNull
	@Override
	PageCategory getFlowCategory() {
		return PageCategory.HAW_HEALTH_PASS;
	}
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_HAW_HEALTH_PASS;
	}
	
	@Nullable
	@StringRes
	@Override
	Integer unregisterListeners() {
		// Non-null, so the description is shown below the title.
		return R.string.onboarding_campus_pass_hint;
	}
	
	@StringRes
	@Override
	int getTitleRes() {
		return R.string.onboarding_campus_pass;
	}
	
	@DrawableRes
	@Override
	int getImageRes() {
		return R.drawable.ic_illu_prescreen;
	}
}
