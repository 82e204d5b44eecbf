/*
 * Rates one event within the rating flow of RatableItem. loadRatingState fetches the event by id
 * and submitRating sends the rating and the optional comment. Both turn the server's event into a
 * RatingState through stateOf, and a failed request reaches the callback as null.
 * handleNotification matches notifications by their type and the event id.
 */
package com.jalladex.view.subpage.attendance.ratable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.utils.ResultCallback;

/**
 * Rating of a school event, addressed by its id and loaded from the web service on demand.
 */
public final class EventRating extends RatableItem<Event> {
	
	/**
	 * The only link to the event; the event itself is loaded fresh on each call.
	 */
	private final int eventId;
	/**
	 * Fixed at construction and returned by isDismissible.
	 */
	private final boolean alreadyRated;
	
	/**
	 * The user's earlier rating percent, which may be null, goes to the base class.
	 */
	public EventRating(@NonNull MainController host, int eventId, @Nullable Integer userRatingPercent, boolean alreadyRated) {
		super(host, userRatingPercent);
		this.eventId = eventId;
		this.alreadyRated = alreadyRated;
	}
	
	private static RatingState<Event> stateOf(@NonNull Event event) {
		// Title, store name, thumbnail and the user's current rating and feedback come from the
		// event; the null and true arguments are passed as they are.
		return new RatingState<>(event, event.title, event.store_name, event.getHostThumbImageUrl(), null, true, event.user_rating_percent, event.user_feedback_text);
	}
	
	/** Closing without a rating is allowed only once the event was rated. */
	@Override public boolean isDismissible() { return alreadyRated; }
	
	@Override
	public void loadRatingState(@NonNull final ResultCallback<RatingState<Event>> callback) {
		// Each call makes a new request, so the state reflects the server at that time.
		host.getAccountController().getEvent(eventId, new GetRequestCallBack<Event>() {
			@Override protected void requestResult(@Nullable Event event) {
				callback.result(event == null ? null : stateOf(event));
			}
		});
	}
	
	/** Type 403: rating request of this event. */
	@Override
	public boolean handleNotification(@NonNull NotificationData data) {
		// relatedObjId is checked for null before it is compared with the int, because that
		// comparison unboxes it. For example, type 403 with relatedObjId 55 matches an EventRating
		// for event 55.
		return data.type == 403 && data.relatedObjId != null && data.relatedObjId == eventId;
	}
	
	@Override
	public void submitRating(int ratingPercent, @Nullable String comment, @NonNull final ResultCallback<RatingState<Event>> callback) {
		// The server answers with the updated event, which becomes the new state.
		host.getAccountController().submitEventBasicFeedback(eventId, ratingPercent, comment, new PutRequestCallBack<Event>() {
			@Override protected void requestResult(@Nullable Event event) {
				callback.result(event == null ? null : stateOf(event));
			}
		});
	}
	
	@NonNull @Override public OLLAAppContext getAnalyticsContext() { return OLLAAppContext.EVENT_RATING; }
	/**
	 * This rating adds no extra analytics value.
	 */
	@Override public int getAnalyticsExtra() { return 0; }
}
