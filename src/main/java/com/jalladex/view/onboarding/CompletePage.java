/*
 * Configures the shared feature-display layout for the onboarding completion screen, reported
 * under PageCategory.ALL and the ONBOARDING_COMPLETED analytics context. It shows only a title and
 * an image, with no description, and replaces the base button label and color.
 */
package com.jalladex.view.onboarding;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import app.core.ui.ViewUtils;
import app.core.navigation.PageTypes.PageCategory;

public class CompletePage extends FeatureDisplayPage {
	
	CompletePage(final @NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@NonNull
	@Override
	PageCategory getFlowCategory() {
		return PageCategory.ALL;
	}
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_COMPLETED;
	}
	
	@StringRes
	@Override
	int getProgressTracker() {
		// Replaces the base label R.string.next with R.string.done.
		return R.string.done;
	}
	
	@ColorInt
	@Override
	int resumeContent() {
		// Replaces the theme main color from the base class, so the button background turns green
		// when it is an OLLRFBGDrawable.
		return ViewUtils.getColor(controller.getMainActivity(), R.color.green);
	}
	
	@Nullable
	@StringRes
	@Override
	Integer unregisterListeners() {
		// Returning null makes initComponents set the description view to GONE.
		return null;
	}
	
	@StringRes
	@Override
	int getTitleRes() {
		return R.string.onboarding_terminal;
	}
	
	@DrawableRes
	@Override
	int getImageRes() {
		return R.drawable.ic_all_set;
	}
	
}
