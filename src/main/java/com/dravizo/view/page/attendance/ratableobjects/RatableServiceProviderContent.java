package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.utils.Utils;

/**
 * Rating content of a campus service provider: a new check-in is rated, with the service's own
 * question when it has one
 */
class RatableServiceProviderContent extends RatableItemContent<CampusServiceProvider> {

	RatableServiceProviderContent(@NonNull CampusServiceProvider provider) {
		super(provider, provider.provider_name, provider.campus_service_name, provider.img_url, provider.custom_basic_feedback_label,
				Utils.isStringNullOrEmpty(provider.custom_basic_feedback_label), null, null);
	}
}
