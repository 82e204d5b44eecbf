/*
 * Rates one user event known only by its id. loadRatingState fetches the event through the account
 * controller, and submitRating sends the rating and comment; each turns the returned event into a
 * RatingState, or hands null when no event comes back. The page always shows the default question
 * and the feedback hint, and takes its starting rating and comment from the event. Whether the
 * page can be closed unrated is fixed when the object is built.
 */
package com.jalladex.view.subpage.attendance.ratable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.utils.ResultCallback;

/**
 * Rating of a user event (a personal calendar event), addressed by its id and loaded from the web service on demand.
 */
public final class UserEventRating extends RatableItem<UserEvent> {
	
	private final int eventId;
	/**
	 * Set by the caller; it decides isDismissible.
	 */
	private final boolean alreadyRated;
	
	public UserEventRating(@NonNull MainController host, int eventId, @Nullable Integer userRatingPercent, boolean alreadyRated) {
		super(host, userRatingPercent);
		this.eventId = eventId;
		this.alreadyRated = alreadyRated;
	}
	
	/**
	 * A null question selects the page's default one, and the subtitle is the event's location.
	 * The rating and comment already stored on the event fill the bar and the field.
	 */
	private static RatingState<UserEvent> stateOf(@NonNull UserEvent event) {
		return new RatingState<>(event, event.title, event.location, event.image_url, null, true, event.user_rating_percent, event.user_feedback_text);
	}
	
	/** Closing without a rating is allowed only once the event was rated. */
	@Override public boolean isDismissible() { return alreadyRated; }
	
	@Override
	public void loadRatingState(@NonNull final ResultCallback<RatingState<UserEvent>> callback) {
		host.getAccountController().getUserEvent(eventId, new GetRequestCallBack<UserEvent>() {
			@Override protected void requestResult(@Nullable UserEvent event) {
				callback.result(event == null ? null : stateOf(event));
			}
		});
	}
	
	/** Type 404: rating request of this event. */
	@Override
	public boolean handleNotification(@NonNull NotificationData data) {
		// relatedObjId is checked for null first, because comparing it with the int id unboxes it.
		return data.type == 404 && data.relatedObjId != null && data.relatedObjId == eventId;
	}
	
	@Override
	public void submitRating(int ratingPercent, @Nullable String comment, @NonNull final ResultCallback<RatingState<UserEvent>> callback) {
		host.getAccountController().updateUserEventFeedback(eventId, ratingPercent, comment, new PutRequestCallBack<UserEvent>() {
			@Override protected void requestResult(@Nullable UserEvent event) {
				// A null event is passed on as null, which the caller reads as a rating that was
				// not saved.
				callback.result(event == null ? null : stateOf(event));
			}
		});
	}
	
	@NonNull @Override public OLLAAppContext getAnalyticsContext() { return OLLAAppContext.USER_EVENT_RATING; }
	/**
	 * 2 marks user events in the analytics of the submit action.
	 */
	@Override public int getAnalyticsExtra() { return 2; }
}
