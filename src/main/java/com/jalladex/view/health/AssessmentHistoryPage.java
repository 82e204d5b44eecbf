/*
 * Health-area form-responses page: it gives the base response listing its analytics context,
 * picker and page title strings, a fixed request argument id of 1 and no option id.
 */
package com.jalladex.view.health;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.form.AbstractFormResponsesPage;

public class AssessmentHistoryPage extends AbstractFormResponsesPage {
	
	AssessmentHistoryPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.HEALTH_HISTORY_LISTING;
	}
	
	@Override
	protected @StringRes int getFormPickerTitleResId() {
		return R.string.all_history;
	}
	
	@Override
	protected @StringRes int getPageTitleResId() {
		return R.string.assessment_history;
	}
	
	/**
	 * Every instance returns the constant 1 here, while the option id below is always null.
	 */
	@Override
	protected @Nullable Integer getRequestArgId() {
		return 1;
	}
	
	@Nullable
	@Override
	protected Integer getRequestOptionId() {
		return null;
	}
	
}
