package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.widget.RatingBar;

import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Rating change listener of an OLLTintableRatingBar: hands the new rating, in percent, to
 * onRatingPercentChangedImpl with a callback recording the given action and the percent.
 */
public abstract class OLLOnRatingPercentChangedListener implements RatingBar.OnRatingBarChangeListener {

	private final IAnalyticsAppAction action;

	public OLLOnRatingPercentChangedListener(IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		OLLTintableRatingBar bar = (OLLTintableRatingBar) ratingBar;
		int ratingPercent = bar.getRatingPercent();
		this.onRatingPercentChangedImpl(bar, ratingPercent, new OLLAUIActionListenerCallback(bar, this.action, ratingPercent));
	}

	protected abstract void onRatingPercentChangedImpl(OLLTintableRatingBar ratingBar, int ratingPercent, @NonNull OLLAUIActionListenerCallback callback);
}
