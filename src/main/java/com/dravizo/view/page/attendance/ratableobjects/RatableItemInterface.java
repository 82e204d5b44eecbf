package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.utils.Callback;

/**
 * How the rating page fetches, shows and rates one kind of item
 *
 * @param <T> the type of the rated item
 */
public abstract class RatableItemInterface<T> {

	@NonNull
	protected final OLLController controller;

	//the rating the user already gave, null or -1 if none
	@Nullable
	private final Integer userRatingPercent;

	RatableItemInterface(@NonNull OLLController controller, @Nullable Integer userRatingPercent) {
		this.controller = controller;
		this.userRatingPercent = userRatingPercent;
	}

	public abstract boolean canCloseWithoutRating();

	public abstract void fetchContent(Callback<RatableItemContent<T>> callback);

	/**
	 * @return true if the push notification was handled here
	 */
	public abstract boolean onPushNotificationIntercepted(PushNotification notification);

	public abstract void putRating(int rating, String feedback, Callback<RatableItemContent<T>> callback);

	public abstract OLLAAppContext getAnalyticsContext();

	/**
	 * @return the analytics extra int of the submit action
	 */
	public abstract int getSubmitFeedbackExtraInt();

	/**
	 * @return the rating the rating bar starts with, null when the user has not rated yet
	 */
	@Nullable
	public Integer getInitialRatingAssignment() {
		if (this.userRatingPercent == null || this.userRatingPercent.intValue() == -1) {
			return null;
		}
		return this.userRatingPercent;
	}

	/**
	 * @return true if a rating can be submitted: the user chose at least one star
	 */
	public boolean isSubmitButtonEnabled(int ratingPercent) {
		return ratingPercent > 0;
	}
}
