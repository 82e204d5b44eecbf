package com.jalladex.view.subpage.attendance.ratable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.utils.ResultCallback;

/**
 * How the rating page loads, shows and rates one kind of item.
 *
 * @param <T> the type of the rated item
 */
public abstract class RatableItem<T> {
	
	@NonNull protected final MainController host;
	
	/** The rating the user already gave, null or -1 if none. */
	@Nullable private final Integer userRatingPercent;
	
	RatableItem(@NonNull MainController host, @Nullable Integer userRatingPercent) {
		this.host = host;
		this.userRatingPercent = userRatingPercent;
	}
	
	/** True when the page may be closed without rating. */
	public abstract boolean isDismissible();
	
	public abstract void loadRatingState(@NonNull ResultCallback<RatingState<T>> callback);
	
	/** True when the notification is about this item and was handled here. */
	public abstract boolean handleNotification(@NonNull NotificationData data);
	
	/** The callback gets null when the rating could not be saved. */
	public abstract void submitRating(int ratingPercent, @Nullable String comment, @NonNull ResultCallback<RatingState<T>> callback);
	
	@NonNull
	public abstract OLLAAppContext getAnalyticsContext();
	
	/** The analytics extra of the submit action: 0 events, 1 service providers, 2 user events. */
	public abstract int getAnalyticsExtra();
	
	/** The rating the bar starts with, null when the user has not rated yet. */
	@Nullable
	public Integer getCurrentRatingPercent() {
		if (userRatingPercent == null || userRatingPercent == -1) return null;
		return userRatingPercent;
	}
	
	/** A rating can be sent once at least one star is chosen. */
	public boolean isSubmittable(int ratingPercent) {
		return ratingPercent > 0;
	}
}
