/*
 * Adapts a user event, identified only by id, to the rating flow, in the same way as the event
 * version but with user-event endpoints. fetchContent and putRating each send a webservice request
 * and wrap the returned UserEvent in a RatableUserEventContent, or pass null when the request
 * yields nothing. Push notifications of type 404 that refer to this user event id are claimed by
 * onPushNotificationIntercepted.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;

public final class RatableUserEventInterface extends RatableItemInterface<UserEvent> {
	
	private final int userEventId;
	/**
	 * Fixed at construction; a later successful putRating does not change it.
	 */
	private final boolean userEventAlreadyRated;
	
	
	public RatableUserEventInterface(OLLController controller, int userEventId, @Nullable Integer userRatingPercent, final boolean userEventAlreadyRated) {
		super(controller, userRatingPercent);
		
		this.userEventId = userEventId;
		this.userEventAlreadyRated = userEventAlreadyRated;
	}
	
	@Override
	public boolean canCloseWithoutRating() {
		// Dismissing without a rating is allowed only if the user event had already been rated
		// when this interface was built.
		return this.userEventAlreadyRated;
	}
	
	@Override
	public void fetchContent(final Callback<RatableItemContent<UserEvent>> callback) {
		this.controller.getWebserviceAPISubController().getUserEvent(this.userEventId, new GetRequestCallBack<UserEvent>(){
			@Override
			protected void requestResult(@Nullable UserEvent o) {
				if(o == null){
					callback.result(null);
				} else{
					callback.result(new RatableUserEventContent(o));
				}
			}
		});
	}
	
	@Override
	public boolean onPushNotificationIntercepted(PushNotification notification) {
		// Checking for null first prevents unboxing a missing related_obj_id. Both the type (404)
		// and the id must match.
		return notification.type == 404 && notification.related_obj_id != null && notification.related_obj_id == this.userEventId;
	}
	
	@Override
	public void putRating(int rating, String feedback, final Callback<RatableItemContent<UserEvent>> callback) {
		// A null response is passed on as null. Otherwise the callback gets content built from the
		// server's updated UserEvent.
		this.controller.getWebserviceAPISubController().putUserEventAssessmentFeedback(this.userEventId, rating, feedback, new PutRequestCallBack<UserEvent>(){
			@Override
			protected void requestResult(@Nullable UserEvent o) {
				if(o == null){
					callback.result(null);
				} else{
					callback.result(new RatableUserEventContent(o));
				}
			}
		});
	}
	
	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.USER_EVENT_RATING;
	}
	
	@Override
	public int getSubmitFeedbackExtraInt() {
		// 2 marks user-event ratings, next to 0 for events and 1 for service providers.
		return 2;
	}
	
}
