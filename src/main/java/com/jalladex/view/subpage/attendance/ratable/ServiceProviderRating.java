package com.jalladex.view.subpage.attendance.ratable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Utils;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.utils.ResultCallback;

/**
 * Rating of a campus service provider after a verified check-in. The provider is already loaded,
 * and the page can never be closed without rating.
 */
public final class ServiceProviderRating extends RatableItem<CampusServiceProvider> {
	
	@NonNull private final CampusServiceProvider provider;
	
	public ServiceProviderRating(@NonNull MainController host, @NonNull CampusServiceProvider provider, @NonNull UserVerifiedCheckin checkin) {
		super(host, checkin.user_rating_percent);
		this.provider = provider;
	}
	
	/** The service's own question when it has one; the feedback hint only without it. */
	private static RatingState<CampusServiceProvider> stateOf(@NonNull CampusServiceProvider provider) {
		return new RatingState<>(provider, provider.provider_name, provider.campus_service_name, provider.img_url, provider.custom_basic_feedback_label,
				Utils.isStringNullOrEmpty(provider.custom_basic_feedback_label), null, null);
	}
	
	@Override public boolean isDismissible() { return false; }
	
	@Override
	public void loadRatingState(@NonNull ResultCallback<RatingState<CampusServiceProvider>> callback) {
		callback.result(stateOf(provider));
	}
	
	/** Type 601: rating request of this provider. */
	@Override
	public boolean handleNotification(@NonNull NotificationData data) {
		return data.type == 601 && data.relatedObjId != null && data.relatedObjId == provider.id;
	}
	
	/**
	 * Each rating goes to the oldest unrated verified check-in; with none left nothing is sent and
	 * the provider is returned unchanged.
	 */
	@Override
	public void submitRating(int ratingPercent, @Nullable String comment, @NonNull final ResultCallback<RatingState<CampusServiceProvider>> callback) {
		UserVerifiedCheckin checkin = provider.getOldestUnratedUserVerifiedCheckin();
		if (checkin == null) {
			callback.result(stateOf(provider));
			return;
		}
		host.getAccountController().submitServiceProviderFeedback(provider.id, checkin.verified_checkin_id, ratingPercent, comment, new PutRequestCallBack<CampusServiceProvider>() {
			@Override protected void requestResult(@Nullable CampusServiceProvider result, int resultCode, String message) {
				// Only -1 (no answer) is a failure; any other empty answer keeps the provider held here.
				if (result == null) callback.result(resultCode == -1 ? null : stateOf(provider));
				else callback.result(stateOf(result));
			}
		});
	}
	
	@NonNull @Override public OLLAAppContext getAnalyticsContext() { return OLLAAppContext.SERVICE_PROVIDER_RATING; }
	@Override public int getAnalyticsExtra() { return 1; }
}
