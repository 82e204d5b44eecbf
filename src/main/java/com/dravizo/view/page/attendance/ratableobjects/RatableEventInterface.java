/*
 * Adapts an event, identified only by id, to the rating flow. fetchContent and putRating each send
 * a webservice request and wrap the returned Event in a RatableEventContent, or pass null when the
 * request yields nothing. Push notifications of type 403 that refer to this event id are claimed
 * by onPushNotificationIntercepted.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

public final class RatableEventInterface extends RatableItemInterface<Event> {
	
	private final int eventId;
	/**
	 * Set by the caller and never updated here, even after a successful putRating.
	 */
	private final boolean eventAlreadyRated;
	
	
	public RatableEventInterface(OLLController controller, int eventId, @Nullable Integer userRatingPercent, final boolean eventAlreadyRated) {
		super(controller, userRatingPercent);
		
		this.eventId = eventId;
		this.eventAlreadyRated = eventAlreadyRated;
	}
	
	@Override
	public boolean canCloseWithoutRating() {
		// The user may only dismiss without rating if the event was already rated before this
		// interface was created.
		return this.eventAlreadyRated;
	}
	
	@Override
	public void fetchContent(final Callback<RatableItemContent<Event>> callback) {
		this.controller.getWebserviceAPISubController().getEvent(this.eventId, new GetRequestCallBack<Event>(){
			@Override
			protected void requestResult(@Nullable Event o) {
				if(o == null){
					callback.result(null);
				} else{
					callback.result(new RatableEventContent(o));
				}
			}
		});
	}
	
	@Override
	public boolean onPushNotificationIntercepted(PushNotification notification) {
		// related_obj_id is checked for null before the == test unboxes it against the int id,
		// which keeps a notification with no related id from throwing. The notification is claimed
		// only when type is 403 and the id matches.
		return notification.type == 403 && notification.related_obj_id != null && notification.related_obj_id == this.eventId;
	}
	
	@Override
	public void putRating(int rating, String feedback, final Callback<RatableItemContent<Event>> callback) {
		// A null response reaches the callback as null. Otherwise the server's updated Event
		// replaces the content.
		this.controller.getWebserviceAPISubController().putEventAssessmentFeedback(this.eventId, rating, feedback, new PutRequestCallBack<Event>(){
			@Override
			protected void requestResult(@Nullable Event o) {
				if(o == null){
					callback.result(null);
				} else{
					callback.result(new RatableEventContent(o));
				}
			}
		});
	}
	
	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.EVENT_RATING;
	}

	@Override
	public int getSubmitFeedbackExtraInt() {
		// 0 marks event ratings. The sibling classes return 1 for service providers and 2 for user
		// events.
		return 0;
	}
	
}
