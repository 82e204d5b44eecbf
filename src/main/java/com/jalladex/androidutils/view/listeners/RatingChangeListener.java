package com.jalladex.androidutils.view.listeners;

import android.widget.RatingBar;

import androidx.annotation.NonNull;

import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Rating listener of an OLLTintableRatingBar: hands the rating as a percent to the handler, which
 * records the analytics action (with the percent as value) by completing its ClickCallback
 */
public abstract class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

	@NonNull
	private final IAnalyticsAppAction action;

	public RatingChangeListener(@NonNull IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		OLLTintableRatingBar tintableRatingBar = (OLLTintableRatingBar) ratingBar;
		int ratingPercent = tintableRatingBar.getRatingPercent();
		this.onRatingChangedImpl(tintableRatingBar, ratingPercent, new ClickCallback(ratingBar, this.action, ratingPercent));
	}

	protected abstract void onRatingChangedImpl(OLLTintableRatingBar ratingBar, int ratingPercent, @NonNull ClickCallback callback);
}
