/*
 * Adapts a service provider, already loaded with its verified check-ins, to the rating flow.
 * fetchContent sends no request and wraps the held object. putRating sends feedback against the
 * provider's oldest unrated verified check-in. Closing without a rating is never allowed, and push
 * notifications of type 601 for this provider's id are claimed.
 */
package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Callback;

public final class RatableServiceProviderInterface extends RatableItemInterface<CampusServiceProvider> {
	
	private final CampusServiceProvider campusServiceProvider;
	
	public RatableServiceProviderInterface(@NonNull OLLController controller, @NonNull CampusServiceProvider campusServiceProvider, @NonNull UserVerifiedCheckin userVerifiedCheckin) {
		// The starting rating comes from the check-in passed in, while the provider object is what
		// gets rated.
		super(controller, userVerifiedCheckin.user_rating_percent);
		
		this.campusServiceProvider = campusServiceProvider;
	}
	
	@Override
	public boolean canCloseWithoutRating() {
		return false;
	}
	
	@Override
	public void fetchContent(final Callback<RatableItemContent<CampusServiceProvider>> callback) {
		// Answers the callback synchronously with the instance held since construction.
		callback.result(new RatableServiceProviderContent(this.campusServiceProvider));
	}
	
	@Override
	public boolean onPushNotificationIntercepted(PushNotification notification) {
		// The null check comes before unboxing related_obj_id for comparison with the provider id.
		return notification.type == 601 && notification.related_obj_id != null && notification.related_obj_id == this.campusServiceProvider.id;
	}
	
	@Override
	public void putRating(int rating, String feedback, final Callback<RatableItemContent<CampusServiceProvider>> callback) {
		// Each rating goes to one check-in, the oldest unrated one, so repeated calls work through
		// the unrated check-ins from the oldest onward.
		UserVerifiedCheckin firstUnrateUserVerifiedCheckin = this.campusServiceProvider.getOldestUnratedUserVerifiedCheckin();
		if(firstUnrateUserVerifiedCheckin == null){
			// With no unrated check-in left, no request is sent and the unchanged provider is
			// returned as if successful.
			callback.result(new RatableServiceProviderContent(this.campusServiceProvider));
		} else{
			this.controller.getWebserviceAPISubController().putCampusServiceProviderFeedback(this.campusServiceProvider.id, firstUnrateUserVerifiedCheckin.verified_checkin_id, rating, feedback, new PutRequestCallBack<CampusServiceProvider>(){
				@Override
				protected void requestResult(@Nullable CampusServiceProvider o, int resultCode, String message) {
					if(o == null){
						// With no provider in the response, a resultCode of -1 is treated as an
						// error and gives null. Any other code returns the provider held locally,
						// not null.
						callback.result(resultCode == -1 ? null : new RatableServiceProviderContent(RatableServiceProviderInterface.this.campusServiceProvider));
					} else{
						callback.result(new RatableServiceProviderContent(o));
					}
				}
			});
		}
	}
	
	@Override
	public OLLAAppContext getAnalyticsContext() {
		return OLLAAppContext.SERVICE_PROVIDER_RATING;
	}
	
	@Override
	public int getSubmitFeedbackExtraInt() {
		// 1 marks service-provider ratings, next to 0 for events and 2 for user events.
		return 1;
	}
}
