/*
 * Fills the shared feature-display layout for the safety summary step of onboarding, with a title,
 * a description hint and an illustration. The button keeps the base label and theme color.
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

public class SafetySummaryPage extends FeatureDisplayPage {
	
	SafetySummaryPage(final @NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@NonNull
	@Override
	PageCategory getFlowCategory() {
		return PageCategory.HAW_SUMMARY;
	}
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_HAW_SUMMARY;
	}
	
	@Nullable
	@StringRes
	@Override
	Integer unregisterListeners() {
		// Non-null, so the description view is made visible with this hint.
		return R.string.onboarding_safety_summary_hint;
	}
	
	@StringRes
	@Override
	int getTitleRes() {
		return R.string.onboarding_safety_summary;
	}
	
	@DrawableRes
	@Override
	int getImageRes() {
		return R.drawable.ic_illu_health;
	}
	
}
